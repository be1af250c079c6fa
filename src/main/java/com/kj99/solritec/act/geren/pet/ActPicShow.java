/*
 * Shows a list of Album images, passed in the "image_urls" extra, as swipeable pages. Each page is
 * sized from the image's stored width and height so the aspect ratio is kept, and each page is
 * tagged with its position so destroyItem can find it again.
 */
package com.kj99.solritec.act.geren.pet;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.solritec.jiyang.R;

import com.kj99.solritec.bean.Album;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.ui.BaseAct;

import java.util.ArrayList;

public class ActPicShow extends BaseAct {
	@InjectView(R.id.picVp)private ViewPager picVp;
	private ImageAdap adap;
	private ArrayList<Album> albums;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_pic_show);
		// May be null, in which case the pager has zero pages.
		albums=(ArrayList<Album>) getIntent().getSerializableExtra("image_urls");
		adap=new ImageAdap();
		picVp.setAdapter(adap);
	}
	private class ImageAdap extends PagerAdapter{
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		@Override
		public int getCount() {
			return albums==null ? 0: albums.size();
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view=inflate(R.layout.a_act_pic_show_item);
			ImageView picIv=findImageViewById(R.id.picIv, view);
			Album album=albums.get(position);
			// Removes the "420_7" part of the source URL before loading.
			String url=album.getSrc().replace("420_7", "");
			int width=album.getWidth();
			int height=album.getHeight();
			int adw=640;
			// Height scaled to a fixed 640-unit width: a 1280×960 image gives 960×640/1280 = 480.
			int adh=(height*adw)/width;
			log("adh:"+adh);
			ViewGroup.MarginLayoutParams lp=(ViewGroup.MarginLayoutParams) picIv.getLayoutParams();
			lp.width=adjustSize(adw);
			lp.height=adjustSize(adh);
			picIv.setLayoutParams(lp);
			setImageViewBg(picIv, url,R.drawable.default_avatar_pet);
			// The position tag is what destroyItem searches for when the page is removed.
			view.setTag(position);
			container.addView(view);
			return view;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(container.findViewWithTag(position));
		}
	}
}
