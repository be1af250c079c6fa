/*
 * List adapter that shows Shop rows followed by one trailing "more" row, which comes from the
 * MoreView passed in. setShop replaces the list and addShop appends to it; both then refresh the
 * list. getView fills each shop row from a recycled or newly inflated layout, using a view holder
 * stored as the view's tag. Subclasses must be created to supply what BaseAdap leaves abstract, as
 * ActCollections does with getContext.
 */
package com.kj99.solritec.act.adap;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solritec.core.utils.a.StringUtils;
import cn.solritec.jiyang.R;

import com.kj99.solritec.bean.Shop;
import com.kj99.solritec.bean.ShopPrice;
import com.kj99.core.jiekou.MoreView;
import com.kj99.core.ui.BaseAdap;

import java.util.ArrayList;

public abstract class AdapShop extends BaseAdap  {
	private ArrayList<Shop> shops;
	private MoreView moreView;
	private ViewHandler vh;
	public AdapShop(MoreView moreView) {
		this.moreView=moreView;
	}
	public void setShop(ArrayList<Shop> shops) {
		this.shops=shops;
		notifyDataSetChanged();
	}
	
	public void addShop(ArrayList<Shop> shops) {
		if (this.shops!=null) {
			// This appends into the list object already held, so a list given earlier to setShop
			// grows as well.
			this.shops.addAll(shops);			
		}else {
			this.shops=shops;
		}

		notifyDataSetChanged();
	}
	
	@Override
	public  int getCount() {
		// The extra slot is the more row. A null list gives a count of 1 with only that row, and 3
		// shops give a count of 4.
		return shops==null?1:shops.size()+1;
	}

	@Override
	public Object getItem(int position) {
		// Positions before the last map to shops. The more row's position returns null, and click
		// handlers check for that null to ignore it.
		return position<getCount()-1?shops.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=null;
		// The last position always renders the more row, whether or not there are shops.
		if (position==getCount()-1) {
			view=moreView.moreView();			
		}else {
			Shop shop=shops.get(position);
			// A recycled view is reused only if it contains the shop-name view. A view from
			// another layout gets a freshly inflated item layout with a new holder set as its tag.
			if (convertView==null||convertView.findViewById(R.id.jiyang_list_item_tv_shop_name)==null) {
				view=inflate(R.layout.a_act_jiyang_main_list_item);
				vh=new ViewHandler();
				vh.nameTv=this.findTextViewById(R.id.jiyang_list_item_tv_shop_name, view);
				vh.avatarIv=this.findImageViewById(R.id.jiyang_list_item_iv_avatar, view);
				vh.renzhengIv=this.findImageViewById(R.id.renzhengIv, view);
				vh.locationTv=this.findTextViewById(R.id.jiyang_list_item_tv_location, view);
				vh.distanceTv=this.findTextViewById(R.id.jiyang_list_item_tv_distance,view);
				vh.priceTv=this.findTextViewById(R.id.jiyang_list_item_tv_price, view);
				vh.catIv=this.findTextViewById(R.id.jiyang_list_item_iv_cat, view);
				vh.dogIv=this.findTextViewById(R.id.jiyang_list_item_iv_dog, view);
				view.setTag(vh);
			}else {
				vh=(ViewHandler) convertView.getTag();
				view=convertView;
			}
			
			setText(vh.nameTv, shop.getShopName());

			// Any non-zero hezuo value shows the renzheng icon.
			if (shop.getHezuo()!=0) {
				viewShow(vh.renzhengIv);
			}else {
				viewGone(vh.renzhengIv);
			}
			setImageViewBg(vh.avatarIv, shop.getShopLogo(), R.drawable.default_avatar_pet);				
			setText(vh.locationTv, shop.getDistrict()+" "+shop.getShopAddr());				
			double dis=shop.getDis();
			// A distance of zero or less hides the distance label, though its text is still set.
			vh.distanceTv.setVisibility(dis<=0?View.GONE:View.VISIBLE);
			setText(vh.distanceTv,	StringUtils.getDisString(dis));				
			ShopPrice price=shop.getShopPrice();
			// A shop without a ShopPrice gets an empty price text, so a recycled row does not keep
			// the previous shop's price.
			if (price!=null) {
				setText(vh.priceTv, price.getRange());
			}else {
				setText(vh.priceTv,"");
			}
			String shopType=shop.getShopType();
			// Both icons can show at once: a type containing both "cat" and "dog" makes both
			// visible.
			vh.catIv.setVisibility(shopType.contains("cat")?View.VISIBLE:View.GONE);	
			vh.dogIv.setVisibility(shopType.contains("dog")?View.VISIBLE:View.GONE);	
				
		}
		return view;
		
	}

	private class ViewHandler {
		public ImageView avatarIv;
		public ImageView renzhengIv;
		TextView nameTv;
		public TextView catIv;
		public TextView dogIv;
		public TextView priceTv;
		public TextView locationTv;
		public TextView distanceTv;


	}
}
