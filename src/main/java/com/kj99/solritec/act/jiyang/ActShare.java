/*
 * Shows a share screen whose title comes from the shareType extra and whose text, prefilled from
 * shareContent, is capped at 140 by a weighted count. Sending dispatches on shareType. For Weibo,
 * a background thread downloads or reuses a cached copy of imageUrl and uploads it with the text
 * and weibo_token through WeiboAPI; the reply reaches tsWeiboUpload. For QQ zone, a parameter
 * bundle goes to the Tencent SDK, and the two WeChat types do nothing on send. The progress dialog
 * opened for Weibo is shared between the upload thread and tsWeiboUpload, and either one dismisses
 * it.
 */
package com.kj99.solritec.act.jiyang;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.solritec.core.utils.Md5Utils;
import cn.solritec.core.utils.StrUtils;
import cn.solritec.jiyang.R;

import com.kj99.solritec.api.WeiboAPI;
import com.kj99.core.annotation.HttpMethod;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.http.net.DealHttp;
import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.ui.BaseAct;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class ActShare extends BaseAct {
    /**
     * Limit on getTextCount's weighted length, not on the number of characters.
     */
    private static final int   MAX_TEXT_COUNT = 140;

    public static final int    SHARE_WEIXIN   = 0;
    public static final int    SHARE_WEIBO    = 1;
    public static final int    SHARE_QQZONE   = 2;
    public static final int    SHARE_WEIXIN_ZONE   = 3;

    @InjectView(R.id.titleTv)
    private TextView           titleTv;
    @InjectView(R.id.textCountTv)
    private TextView           textCountTv;
    @InjectView(R.id.contentEt)
    private EditText           contentEt;
    private String             content;
    private String             imageUrl;
    private String             token;
    private int                shareType;
    private AlertDialog        dialog;
    private Tencent            tencent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_act_share);
        Intent intent = getIntent();
        content = intent.getStringExtra("shareContent");
        imageUrl = intent.getStringExtra("imageUrl");
        token = intent.getStringExtra("weibo_token");
        log("imageUrl:" + imageUrl);
        shareType = intent.getIntExtra("shareType", SHARE_WEIXIN);
        String title = "分享";
        switch (shareType) {
            case SHARE_WEIXIN:
                title += "到微信好友";
                break;
            case SHARE_WEIBO:
                title += "到微博";
                break;
            case SHARE_QQZONE:
                title += "到QQ空间";
                break;
            case SHARE_WEIXIN_ZONE:
                title += "到微信朋友圈";
                break;
            default:
                break;
        }
        setText(titleTv, title);
        // The watcher is attached before the text is filled in, so the prefilled content is
        // already measured and the counter label is set.
        contentEt.addTextChangedListener(new MyTextWatcher());
        contentEt.setText(content);
        // Read back from the field because the watcher may have rejected an over-long prefill; the
        // caret then goes to the end.
        content = contentEt.getText().toString();
        contentEt.setSelection(content.length());
    }

    public class MyTextWatcher implements TextWatcher {

        /**
         * Copy of the text taken before each edit, used to undo an edit that goes over the limit.
         */
        private CharSequence old;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String string = s.toString();
            float textCount = getTextCount(string);
            if (textCount > MAX_TEXT_COUNT) {
                // Restoring old runs this watcher again with text that fits, and the caret goes
                // back to where the rejected edit began.
                textCount = getTextCount(old.toString());
                contentEt.setText(old);
                contentEt.setSelection(start);
            }
            setText(textCountTv, (int) textCount + "/" + MAX_TEXT_COUNT);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            old = s.subSequence(0, s.length());
        }

        @Override
        public void afterTextChanged(Editable arg0) {

        }

    }

    public static float getTextCount(String text) {
        // With a UTF-8 default charset a CJK character takes three bytes, so each one adds two
        // extra bytes and counts as one here. The integer division happens before the value is
        // widened to float.
        float chineseCount = (text.getBytes().length - text.length()) / 2;
        // Other characters count as half: "ab中" has 5 bytes and length 3, giving 1 + (3 - 1) / 2 =
        // 2.0.
        return chineseCount + (text.length() - chineseCount) / 2.0f;
    }

    public void clickReturn(View view) {
        closeAct();
    }


    public void clickSend(View view) {
        content = contentEt.getText().toString();
        if (StrUtils.isEmpty(content)) {
            toast("不写点什么吗");
            return;
        }

        // Only Weibo and QQ zone have a send path; the WeChat types fall through to default.
        switch (shareType) {
            case SHARE_WEIBO:
                sendShareWeibo();
                break;
            case SHARE_QQZONE:
                shareQQzone();
                break;
            default:
                break;
        }
    }

    private void shareQQzone() {
        final Bundle params = new Bundle();
        // On this path shareType is SHARE_QQZONE, so req_type carries 2.
        params.putInt("req_type", shareType);// 类型
        params.putString("title", "title");// 标 题
        params.putString("summary", "summary");// 摘要
        params.putString("targetUrl", "http://www.shop.example");// 目标URL
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(imageUrl);
        params.putStringArrayList("imageUrl", imageUrls);
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getContext());
        new Thread(new Runnable() {

            @Override
            public void run() {
                tencent.shareToQzone(getActivity(), params, new IUiListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onComplete(Object response) {
                    }

                    @Override
                    public void onError(UiError e) {

                    }
                });
            }
        }).start();
    }

    private void sendShareWeibo() {
        // The dialog stays up until tsWeiboUpload, or a failure to send, dismisses it.
        dialog = getAlertDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The cache name is the MD5 of imageUrl plus ".0" inside getImageFileDir, so a
                    // picture already stored there under that name is uploaded without
                    // downloading.
                    File file = new File(getImageFileDir() + "/" + Md5Utils.MD5(imageUrl)
                            + ".0");
                    if (file == null || !file.exists()) {
                        // the image dir exists only once BitmapUtils has cached a picture
                        file.getParentFile().mkdirs();
                        // written under another name first, so a cut download is never reused
                        File part = new File(file.getPath() + ".part");
                        // The URL goes through DealHttp.toBackend before the stream is opened, and
                        // both streams are closed in finally blocks even if the copy fails.
                        InputStream is = new URL(DealHttp.toBackend(imageUrl)).openStream();
                        try {
                            BufferedOutputStream bos = new BufferedOutputStream(
                                    new FileOutputStream(part));
                            try {
                                int count;
                                byte[] buffer = new byte[1024];
                                while ((count = is.read(buffer)) != -1) {
                                    bos.write(buffer, 0, count);
                                }
                            } finally {
                                bos.close();
                            }
                        } finally {
                            is.close();
                        }
                        part.renameTo(file);
                    }
                    // Called on this background thread with the cached or freshly downloaded file.
                    new WeiboAPI(getContext()).uploadStatus(token, file, content,
                            getHttpCallBack());
                } catch (Exception e) {
                    // Any failure in the download or in setting up the request lands here and
                    // dismisses the dialog.
                    exception(e);
                    toast("分享失败");
                    dialogCancel(dialog);
                }
            }
        }).start();
    }

    @HttpMethod(43)
    protected void tsWeiboUpload(HttpTask task) {
        String json = task.getJson();
        try {
            JSONObject jo = new JSONObject(json);
            // A reply carrying an error_code key counts as a failure, and the screen stays open so
            // the user can send again.
            if (jo.has("error_code")) {
                toast("分享失败");
            } else {
                toast("分享成功");
                closeAct();
            }
        } catch (Exception e) {
            exception(task, e);
            toast("分享失败");
        }
        // Runs on every outcome, including an unparsable reply.
        dialogCancel(dialog);
    }
}
