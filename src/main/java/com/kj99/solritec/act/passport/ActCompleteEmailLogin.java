package com.kj99.solritec.act.passport;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.solritec.core.utils.StrUtils;
import cn.solritec.jiyang.R;

import com.kj99.solritec.api.UserAPI;
import com.kj99.core.annotation.HttpMethod;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.ui.BaseAct;

import org.json.JSONObject;

/**
 * Add an email: the server sends a mail to bind the address (SendBindEmail). The address is
 * bound only when that mail is answered, so the Me is not changed here.
 */
public class ActCompleteEmailLogin extends BaseAct {
	@InjectView(R.id.emailEt)
	private EditText emailEt;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_complete_email_login);
	}

	public void clickReturn(View v) {
		closeAct();
	}

	public void clickSend(View v) {
		String email = emailEt.getText().toString();
		if (StrUtils.isEmpty(email)) {
			toast("请输入邮箱");
		} else {
			inputHidden(emailEt);
			new UserAPI(getContext()).sendBindEmail(email, getHttpCallBack());
		}
	}

	@HttpMethod(60)
	protected void tsSendBindEmail(HttpTask task) {
		String json = task.getJson();
		try {
			JSONObject jo = new JSONObject(json);
			if (backResult(jo)) {
				toast("验证邮件已发送，请查收");
				closeActForResultOk();
			} else {
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			toast("发送失败了");
			exception(task, e);
		}
	}
}
