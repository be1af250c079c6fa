package com.kj99.solritec.act.jiyang;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.solritec.core.utils.StrUtils;
import cn.solritec.jiyang.R;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.kj99.solritec.bean.Shop;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.ui.BaseAct;

/**
 * Shows one point on the map. Callers pass a "shop" of which only lat and lon are sure (the order
 * detail and the post details pass a bare Shop); its name labels the pin when it has one.
 */
public class ActShopMap extends BaseAct {

	@InjectView(R.id.baiduMv)
	private MapView baiduMv;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_shop_map);
		Shop shop = (Shop) getIntent().getSerializableExtra("shop");
		GeoPoint point = new GeoPoint((int) (shop.getLat() * 1E6), (int) (shop.getLon() * 1E6));
		baiduMv.setCenter(point);

		View pin = inflate(R.layout.a_act_jiyang_main_map_shop_location);
		TextView shopNameTv = findTextViewById(R.id.shopNameTv, pin);
		if (StrUtils.isNotBlank(shop.getShopName())) {
			setText(shopNameTv, shop.getShopName());
		} else {
			viewGone(shopNameTv);
		}
		baiduMv.addView(pin, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, point));
	}

	public void clickReturn(View view) {
		closeAct();
	}
}
