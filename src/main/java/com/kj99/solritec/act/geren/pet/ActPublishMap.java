package com.kj99.solritec.act.geren.pet;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.solritec.jiyang.R;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.kj99.solritec.bean.BgLocation;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.ui.BaseAct;

/**
 * Address of a post. The publish screens open it for request 25 with "loc" (their last fix, null
 * when there is none yet) and read "loc" back on OK.
 */
public class ActPublishMap extends BaseAct {

	@InjectView(R.id.baiduMv)
	private MapView baiduMv;
	@InjectView(R.id.locEt)
	private EditText locEt;

	private BgLocation loc;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_publish_map);
		loc = (BgLocation) getIntent().getSerializableExtra("loc");
		if (loc != null) {
			baiduMv.setCenter(new GeoPoint((int) (loc.getLatitude() * 1E6), (int) (loc.getLongitude() * 1E6)));
			setText(locEt, loc.getAddStr());
		}
	}

	/**
	 * The callers read the returned loc at once, so there is no OK without one.
	 */
	public void clickSubmit(View view) {
		if (loc == null) {
			toast("还没有定位到您的位置");
			return;
		}
		BgLocation back = new BgLocation();
		back.setProvince(loc.getProvince());
		back.setCity(loc.getCity());
		back.setDistrict(loc.getDistrict());
		back.setLatitude(loc.getLatitude());
		back.setLongitude(loc.getLongitude());
		back.setAddStr(locEt.getText().toString());
		inputHidden(locEt);
		Intent intent = new Intent();
		intent.putExtra("loc", back);
		closeActForResultOk(intent);
	}

	public void clickReturn(View view) {
		closeAct();
	}
}
