package com.kj99.solritec.act.passport;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.solritec.core.utils.StrUtils;
import cn.solritec.jiyang.R;

import com.kj99.solritec.api.PassportAPI;
import com.kj99.solritec.bean.passport.Me;
import com.kj99.solritec.manager.MeManager;
import com.kj99.core.annotation.ClickMethod;
import com.kj99.core.annotation.HttpMethod;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.json.utils.JsonUtils;
import com.kj99.core.ui.BaseAct;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class ActRegister extends BaseAct {
    @InjectView(R.id.phoneEt)
    private EditText phoneEt;
    @InjectView(R.id.codeEt)
    private EditText codeEt;
    @InjectView(R.id.codeBt)
    private Button codeBt;
    @InjectView(R.id.phonePswEt)
    private EditText phonePswEt;

    private SmsContentObserver smsContentObserver;
    private static final String SMS_URI_ALL = "content://sms/";

    private int filterType;
    private static final int READ_SECOUND = 0;
    private static final int READ_SECOUND_COMPLETE = 1;
    private static final int READ_CODE = 2;

    private boolean isCode;
    private int num = 60;
    private static final int MAX_NUM = 60;

    private AlertDialog dialog;

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case READ_SECOUND:
                    setText(codeBt, num + "秒");
                    break;
                case READ_SECOUND_COMPLETE:
                    isCode = false;
                    num = MAX_NUM;
                    setText(codeBt, "发送验证码");
                    break;
                case READ_CODE:
                    // fill in the code from an incoming verification SMS
                    String body = (String) msg.obj;
                    if (body != null && body.contains("示例应用")) {
                        String code = getCode(body);
                        int length = code.length();
                        codeEt.setText(code);
                        codeEt.setSelection(length);
                    }
                    break;
            }
        }
    };

    public class SmsContentObserver extends ContentObserver {
        public SmsContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            Message message = new Message();
            message.what = READ_CODE;
            message.obj = getSmsInPhone();
            handler.sendMessage(message);
        }

        // body of the newest unread SMS, or "" if none
        public String getSmsInPhone() {
            try {
                ContentResolver cr = getContentResolver();
                String[] projection = new String[]{"body"};
                Uri uri = Uri.parse(SMS_URI_ALL);
                String selection = "read = ?";
                String[] selectionArgs = new String[]{"0"};
                String sortOrder = "date desc";
                Cursor cur = cr.query(uri, projection, selection, selectionArgs,
                        sortOrder);
                try {
                    if (cur.moveToFirst()) {
                        return cur.getString(cur.getColumnIndex("body"));
                    }
                } finally {
                    cur.close();
                }
            } catch (Exception ex) {
                exception(ex);
            }
            return "";
        }
    }


    public String getCode(String str) {
        String code = "";
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            code = matcher.group();
        }
        return code;
    }

    @Override
    public void onCreateAct(Bundle savedInstanceState) {
        super.onCreateAct(savedInstanceState);
        setContentView(R.layout.a_act_register);
        smsContentObserver = new SmsContentObserver(handler);
        getContentResolver().registerContentObserver(Uri.parse(SMS_URI_ALL), true, smsContentObserver);
    }

    @Override
    public void onDestroyAct() {
        super.onDestroyAct();
        getContentResolver().unregisterContentObserver(smsContentObserver);
    }

    @ClickMethod(R.id.returnBt)
    protected void clickReturn(View v) {
        closeAct();
    }

    public void clickCode(View v) {
        inputHidden(phoneEt);
        if (!isCode) {
            String mobile = phoneEt.getText().toString();
            if (mobile != null && mobile.length() == 11) {
                boolean ischeck = true;
                try {
                    Long.parseLong(mobile);
                } catch (Exception e) {
                    ischeck = false;
                }
                if (ischeck) {
                    isCode = true;
                    // countdown shown on the button until a new code may be requested
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (true) {
                                num--;
                                if (num < 0) {
                                    handler.sendEmptyMessage(READ_SECOUND_COMPLETE);
                                    break;
                                }
                                handler.sendEmptyMessage(READ_SECOUND);

                                try {
                                    Thread.sleep(1000);
                                } catch (Exception e) {
                                    exception(e);
                                }
                            }
                        }
                    }).start();
                    new PassportAPI(getContext()).sendPhoneCode(mobile, null, getHttpCallBack());
                } else {
                    toast("请输入正确的手机号!");
                }
            } else {
                toast("请输入正确的手机号!");
            }
        }
    }

    @HttpMethod(66)
    protected void tsSendPhoneCode(HttpTask task) {
        String sendPhoneCodeJson = task.getJson();
        try {
            JSONObject jo = new JSONObject(sendPhoneCodeJson);
            if (!backResult(jo)) {
                toast(backMessage(jo));
            }
        } catch (Exception e) {
            exception(e);
        }
    }

    public void clickPhoneRegister(View v) {
        String mobile = phoneEt.getText().toString();
        if (mobile != null && mobile.length() == 11) {
            boolean ischeck = true;
            try {
                Long.parseLong(mobile);
            } catch (Exception e) {
                ischeck = false;
            }
            if (ischeck) {
                String code = codeEt.getText().toString();
                if (StrUtils.isEmpty(code)) {
                    toast("请输入验证码");
                } else {
                    String psw = phonePswEt.getText().toString();
                    if (StrUtils.isEmpty(psw)) {
                        toast("请输入密码");
                    } else {
                        new PassportAPI(getContext()).register(mobile, code, psw, getHttpCallBack());
                    }
                }
            } else {
                toast("请输入正确的手机号!");
            }
        } else {
            toast("请输入正确的手机号!");
        }
    }

    @HttpMethod(10)
    protected void tsRegisterStepOne(HttpTask task) {
        String registerStepOneJson = task.getJson();
        try {
            JSONObject jo = new JSONObject(registerStepOneJson);
            if (backResult(jo)) {
                Me me = JsonUtils.jsonObjectToBean(Me.class, backDataArray(jo).getJSONObject(0));
                MeManager.getInstance(getContext()).setMe(me);
                closeActForResultOk();
            } else {
                toast(backMessage(jo));
            }
        } catch (Exception e) {
            exception(task, e);
        }
        dialogCancel(dialog);
    }
}
