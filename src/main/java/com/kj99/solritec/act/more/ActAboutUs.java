/*
 * Shows the about-us text as HTML, first from the copy cached under "aboutus" in the "more"
 * preferences and then from the server. onCreate renders the cache and starts the request. The
 * handler tagged 59 swaps in the new text and writes it back, so the next visit opens with it.
 */
package com.kj99.solritec.act.more;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import cn.solritec.jiyang.R;

import com.kj99.solritec.api.InfoAPI;
import com.kj99.core.annotation.HttpMethod;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.ui.BaseAct;

import org.json.JSONObject;

public class ActAboutUs extends BaseAct {
	
	@InjectView(R.id.aboutTv) private TextView aboutTv;
	
	private SharedPreferences sp;
	private String aboutUs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_act_about_us);
		sp = getSharedPreferences("more", MODE_PRIVATE);
		aboutUs = sp.getString("aboutus", "");
		aboutTv.setText(Html.fromHtml(aboutUs));
		new InfoAPI(getContext()).more(getHttpCallBack());
	}
	
	@HttpMethod(59)
	protected void tsActionMore(HttpTask task){
		String json = task.getJson();
		try {
			JSONObject jo = new JSONObject(json);
			if(backResult(jo)){
				// Reads the field from the first element of the returned data; if it is missing,
				// the getter throws and the catch hands the task to exception().
				aboutUs = backDataArray(jo).getJSONObject(0).getString("aboutus");
				aboutTv.setText(Html.fromHtml(aboutUs));
				sp.edit().putString("aboutus", aboutUs).commit();
			}
		} catch (Exception e) {
			exception(task, e);
		}
	}

	public void clickReturn(View view) {
		closeAct();
	}

}
