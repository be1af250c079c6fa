/*
 * Sends the typed feedback, with the app's version name, to the server and reports the result.
 * clickSend stops on empty text with a toast; otherwise it hides the keyboard and posts. The
 * handler tagged 55 closes the screen only on success.
 */
package com.kj99.solritec.act.more;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.solritec.core.utils.StrUtils;
import cn.solritec.jiyang.R;

import com.kj99.solritec.api.InfoAPI;
import com.kj99.core.annotation.HttpMethod;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.config.AppConfigs;
import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.ui.BaseAct;

import org.json.JSONObject;

public class ActFeedBack extends BaseAct {
	
	@InjectView(R.id.feedbackEt) private EditText feedbackEt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_act_feedback);
	}

	public void clickReturn(View view) {
		closeAct();
	}
	
	public void clickSend(View view){
		String feedBack = feedbackEt.getText().toString();
		if(StrUtils.isEmpty(feedBack)){
			toast("还没有写您的意见~");
		} else{
			inputHidden(feedbackEt);
			new InfoAPI(getContext()).feedBack(feedBack,AppConfigs.getVersionName(getContext()), getHttpCallBack());
		}
	}
	
	@HttpMethod(55)
	protected void tsFeedBack(HttpTask task){
		String json = task.getJson();
		try {
			JSONObject jo = new JSONObject(json);
			if(backResult(jo)){
				toast("我们会认真对待每一份反馈意见。感谢您的参与");
				closeAct();
			} else{
				// A false result and a parse error both show the same failure toast and leave the
				// screen open, so the typed text stays for another try.
				toast("发送失败了。请稍后在发送");
			}
		} catch (Exception e) {
			exception(task, e);
			toast("发送失败了。请稍后在发送");
		}
	}

}
