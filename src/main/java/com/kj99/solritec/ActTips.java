/*
 * Guide screen opened by ActWelcome after a version change. A ViewPager built in code is added to
 * tipsLl at adjustSize(640) by adjustSize(888) and shows three asset images. Only the last page
 * wires the enter button, which opens ActMain and closes this screen.
 */
package com.kj99.solritec;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.solritec.jiyang.R;

import com.kj99.core.annotation.ClickMethod;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.ui.BaseAct;

public class ActTips extends BaseAct {

	@InjectView(R.id.tipsLl)
	private LinearLayout tipsLl;
	private ViewPager viewPager;
	private ImageAdapter adapter;
	
	private String[] tipsPathes = {"assets/tips_one.png","assets/tips_two.png","assets/tips_three.png"};
	
	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		
		setContentView(R.layout.a_act_tips);
		
		viewPager = new ViewPager(this);
		LinearLayout.LayoutParams ivLp = new LinearLayout.LayoutParams(adjustSize(640),adjustSize(888));
		tipsLl.addView(viewPager,ivLp);
		
		adapter = new ImageAdapter();
		viewPager.setAdapter(adapter);
		
	}
	

	public class ImageAdapter extends PagerAdapter{

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			// Fixed at 3 to match the three tipsPathes entries, so positions run from 0 to 2.
			return 3;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = inflate(R.layout.a_act_tips_item);
			ImageView picIv = findImageViewById(R.id.picIv, view);
			setImageViewBg(picIv, tipsPathes[position], R.drawable.default_avatar_pet);

			// 最后一页显示进入按钮
			if(position==2){
				setClick(R.id.inIv, view);
			}
			
			// Tagging the view with its position lets destroyItem find it with
			// findViewWithTag(position), rather than using the object argument.
			view.setTag(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(container.findViewWithTag(position));
		}
		
	}
	
	@ClickMethod(R.id.inIv)
	protected void clickIn(View view){
		openAct(ActMain.class);
		closeAct();
	}
	
	
}
