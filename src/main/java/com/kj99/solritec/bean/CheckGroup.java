/*
 * Gives the view at one chosen index a "checked" look and every other view an "unchecked" look,
 * using image resources (ImageView constructor, check) or text colors (TextView constructor,
 * checkTv). Both paths share the views array and checkIndex.
 */
package com.kj99.solritec.bean;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.kj99.core.bean.BaseBean;
import com.kj99.core.image.ImageUtils;

/**
 * 组件切换管理类
 *
 */
public class CheckGroup extends BaseBean {
	/**
	 * -1 means nothing is checked; both constructors skip the first styling pass for any negative
	 * index.
	 */
	private int checkIndex=-1;
	private int checkResId;
	private int unCheckResId;
	private int checkColor;
	private int unCheckColor;
	private View[] ivs;
	
	public CheckGroup(int checkIndex,int checkResId,int unCheckResId,ImageView ...ivs){
		this.checkResId=checkResId;
		this.unCheckResId=unCheckResId;
		this.checkIndex=checkIndex;
		this.ivs=ivs;
		if(checkIndex>=0)check(checkIndex);
	}
	public CheckGroup(int checkIndex,int checkColor,int unCheckColor,TextView ...tvs){
		this.checkColor=checkColor;
		this.unCheckColor=unCheckColor;
		this.checkIndex=checkIndex;
		this.ivs=tvs;
		if(checkIndex>=0)checkTv(checkIndex);
	}
	/**
	 * 设定选定的文字颜色
	 * @param index
	 */
	public void checkTv(int index) {
		this.checkIndex=index;
		// Every element is cast to TextView, so only call this on a group built with the TextView
		// constructor. An out-of-range index is still stored and leaves every view unchecked.
		for(int i=0;i<ivs.length;i++){
			TextView tv=(TextView) ivs[i];
			tv.setTextColor(i==checkIndex?checkColor:unCheckColor);
		}
	}
	/**
	 * 设定选定的图片
	 * @param index
	 */
	public void check(int index) {
		this.checkIndex=index;
		// For example, with three views, check(1) gives view 1 checkResId and views 0 and 2
		// unCheckResId.
		for(int i=0;i<ivs.length;i++){
			ImageView iv=(ImageView) ivs[i];
			ImageUtils.setImageViewBg(iv,i==checkIndex?checkResId:unCheckResId);
		}
	}
	public int getCheckIndex() {
		return checkIndex;
	}

}
