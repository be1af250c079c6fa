/*
 * Shows a paged list of LingyangPet items in three modes (nearby by distance, "new" and "hot" by
 * id) with a "more" footer row at the end. Location lookup starts in onCreate, and only its
 * callback builds the footer, adapter and listeners, so the list stays empty until a location
 * arrives. getPets picks the request from filterType and a paging cursor, and tsLingyangPets
 * either replaces or appends the list and then moves the cursor. Likes are remembered per pet id
 * in CachePet, and the detail screen can send back a new like count by list index.
 */
package com.kj99.solritec.act.geren.pet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.solritec.core.utils.a.DateUtils;
import cn.solritec.jiyang.R;

import com.kj99.solritec.act.passport.ActLogin;
import com.kj99.solritec.api.PetAPI;
import com.kj99.solritec.bean.BgLocation;
import com.kj99.solritec.bean.LingyangPet;
import com.kj99.solritec.cache.CachePet;
import com.kj99.solritec.cache.CachePets;
import com.kj99.solritec.manager.LocManager;
import com.kj99.solritec.manager.MeManager;
import com.kj99.solritec.view.HeadListView;
import com.kj99.core.annotation.ClickMethod;
import com.kj99.core.annotation.HttpMethod;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.jiekou.MoreView;
import com.kj99.core.jiekou.sub.BgMoreView;
import com.kj99.core.json.utils.JsonUtils;
import com.kj99.core.ui.BaseAct;
import com.kj99.core.ui.BaseAdap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActLingyangs extends BaseAct implements HeadListView.OnRefreshListener, LocManager.LocCallBack {
	@InjectView(R.id.hlv)
	private HeadListView hlv;
	private MoreView moreView;
	private BgLocation location;
	@InjectView(R.id.nearBt)		private Button nearBt;
	@InjectView(R.id.newBt)			private Button newBt;
	@InjectView(R.id.topBt)			private Button topBt;
	private Button[] bts;
	/**
	 * Id cursor for modes 1 and 2; a negative value makes the next reply replace the list instead
	 * of appending.
	 */
	private long lastId=-1; 
	private boolean hasMore = true;
	/**
	 * Distance cursor for nearby mode (0): the last item's distance, or negative after onRefresh
	 * to start over.
	 */
	private double lastDis;
	private AdapPet petAdap;
	private ArrayList<LingyangPet> pets;
	/**
	 * 0 is nearby, 1 is new and 2 is hot; it also indexes bts.
	 */
	private int filterType = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_act_lingyangs);
		// The order must match the filterType values so clickTag highlights the right button.
		bts = new Button[]{nearBt, newBt, topBt};
		LocManager.getInstance(getContext()).startLocation(this);
	}
	
	@Override
	public void callBack(BgLocation location) {
		this.location = location;
		// The footer asks getPets for the next page through moreItem and stops offering more once
		// hasMore turns false.
		moreView = new BgMoreView(){@Override
		public Context getContext() {
			return getApplicationContext();
		}

		@Override
		public boolean getHasMore() {
			return hasMore;
		}

		@Override
		public void moreItem() {
			getPets();
		}};
		petAdap = new AdapPet();
		hlv.setAdapter(petAdap);
		hlv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LingyangPet pet = (LingyangPet)hlv.getItemAtPosition(position);
				if(pet != null){
					Intent intent = new Intent(getContext(), ActLingyangDetail.class);
					intent.putExtra("lingyang_pet", pet);
					// list position includes the header row
					intent.putExtra("pet_index", position - 1);
					// Request code 20 is matched in onActivityResult to copy back the like count.
					openActForResult(intent, 20);
				}
			}});
		hlv.setonRefreshListener(this);
	}
	
	public void clickReturn(View view){
		closeAct();
	}

	@Override
	public void onRefresh() {
		hlv.showHeader();
		// Resetting both cursors makes tsLingyangPets replace the list rather than append to it.
		lastId = -1;
		lastDis = -1;
		getPets();
	}
	
	private void getPets(){
		PetAPI petAPI = new PetAPI(getContext());
		switch(filterType){
			case 1:
			case 2:
				// Without a location, a fixed city name is sent; mode 1 sorts by "new", mode 2 by
				// "hot", and both page by lastId.
				petAPI.getLingyangPets((location == null) ? "北京" : location.getCity()
									  , filterType == 1 ? "new" : "hot"
									  , lastId
									  , getHttpCallBack()); 
				break;
			case 0:
				// Nearby mode sends the location itself, which may still be null, and pages by
				// distance.
				petAPI.getLingyangPets(location, lastDis, getHttpCallBack());
				break;
		}
		
	}
	
	@HttpMethod(35)
	protected void tsLingyangPets(HttpTask task){
		String json = task.getJson();
		try {
			JSONObject jo = new JSONObject(json);
			if(backResult(jo)){
				JSONArray ja = backDataArray(jo);
				ArrayList<LingyangPet> pets = JsonUtils.jsonArrayToBeans(LingyangPet.class, ja);
				// For example, after onRefresh in mode 1, lastId is -1, so the new page replaces
				// the list; on later pages lastId holds an item id and the page is appended.
				if(this.pets == null || (filterType == 0 ? lastDis < 0 : lastId < 0)){
					this.pets = pets;
					if(filterType == 1){
						if(pets != null && pets.size() > 0){
							try{
								// Only the first page in "new" mode records its first item's id.
								new CachePets(getContext()).cacheLingyangPetsFirstId(pets.get(0).getId());
							}catch(Exception e){
								exception(e);
							}
						}
					}
				}else{
					try{
						// If the parsed page is null, addAll throws and the catch only logs it,
						// leaving the list unchanged.
						this.pets.addAll(pets);
					}catch(Exception e){ exception(e); }
					
				}
				updateLastId(pets);
				// A reply before the first location callback has no adapter yet; callBack shows it.
				if(petAdap != null) petAdap.notifyDataSetChanged();
			}else{
				hasMore = false;
				if(petAdap != null) petAdap.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			exception(task, e);
		}
		
		hlv.onRefreshComplete();
	}


	private void updateLastId(ArrayList<LingyangPet> pets) {
		// Paging continues whenever the page has items, and the next request starts from the
		// last item's id or distance.
		hasMore = pets != null && pets.size() > 0;
		if(hasMore){
			switch(filterType){
				case 1:
				case 2:
					// For example, a page with ids 50, 49 and 48 sets lastId to 48 for the next
					// request.
					lastId = pets.get(pets.size() - 1).getId();
					break;
				case 0:
					lastDis = pets.get(pets.size() - 1).getDis();
					break;
			}
		}
	}
	
	@ClickMethod(R.id.zanLl)
	protected void clickZan(View view){
		LingyangPet pet = (LingyangPet) view.getTag();
		log(pet.toString());
		CachePet cachePet = getCachePet();
		long id = pet.getId();
		boolean isZan = cachePet.getLingyangZan(id);
		if(isZan){
			toast("已经赞过了");
		}else{
			toast("赞+1");
			new PetAPI(getContext()).likeLingyangPet(id, getHttpCallBack());
			cachePet.cacheLingyangZanTime(id);
			pet.setLikeNum(pet.getLikeNum() + 1);
			// Looks up the icon and count inside the clicked row's like area, not in the whole
			// screen.
			ImageView zanIv = findImageViewById(R.id.zanIv, view);
			setImageViewBg(zanIv, R.drawable.icon_zan_press);
			TextView zanTv = findTextViewById(R.id.likeNumTv, view);
			log(pet.toString());
			if(zanTv != null){
				setText(zanTv, pet.getLikeNum());
			}
		}
	}
	/**
	 * Created on first use by getCachePet.
	 */
	private CachePet cachePet;

	private CachePet getCachePet() {
		if(cachePet == null){
			cachePet = new CachePet(getContext());
		}
		return cachePet;
	}
	
	/**
	 * Tapping the current mode does nothing; otherwise the chosen button is highlighted, the rest
	 * are reset, and the list reloads.
	 */
	private void clickTag(int index){
		if(index != filterType){
			filterType = index;
			for (int i=0; i<bts.length; i++) {
				Button button = bts[i];
				if(i == filterType){
					button.setTextColor(getResources().getColor(R.color.base_orange));
					button.setBackgroundResource(R.drawable.bg_tag);
				}else{
					button.setTextColor(getResources().getColor(R.color.tag_text_unpress));
					button.setBackgroundColor(getResources().getColor(R.color.tag_bg));
				}
			}
			onRefresh();
		}
	}
	
	public void clickNear(View view){
		clickTag(0);
	}
	
	public void clickNew(View view){
		clickTag(1);
	}
	
	public void clickTop(View view){
		clickTag(2);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 17 comes from clickAdd's publish screen, and a successful publish reloads the list.
		if(resultCode == resultOk() && requestCode == 17){
			onRefresh();
		}else if(resultCode == resultOk() && requestCode == 20){
			// The index is the one saved at item click, after removing the header row; a like
			// count is applied only when it is above zero, so -1 for a missing extra changes
			// nothing.
			int petIndex = data.getIntExtra("pet_index", -1);
			int likeNum = data.getIntExtra("like_num", -1);
			LingyangPet pet = pets.get(petIndex);
			if(likeNum > 0) pet.setLikeNum(likeNum);
			petAdap.notifyDataSetChanged();
		}
	}
	
	public void clickAdd(View view){
		if(MeManager.getInstance(getContext()).hasMe()){
			openActForResult(ActLingyangPublish.class, 17);
		}else{
			clickLogin(view);
		}
	}
	
	public void clickLogin(View view){
		openActForResult(ActLogin.class, 10);
	}
	
	private class AdapPet extends BaseAdap{
		@Override
		public Context getContext() {
			return getApplicationContext();
		}

		// one extra row at the end for the "more" footer
		@Override
		public int getCount() {
			return pets == null ? 1 : pets.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// The footer position returns null, so the item click handler ignores it.
			return position < getCount() - 1 ? pets.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// The last row is always the footer, even when pets is null.
			if(position == getCount() - 1){
				view = moreView.moreView();
			}else{
				LingyangPet pet = pets.get(position);
				view = inflate(R.layout.a_act_lingyang_list_item);
				TextView titleTv = findTextViewById(R.id.titleTv, view);
				setText(titleTv, pet.getTitle());
				TextView likeNumTv = findTextViewById(R.id.likeNumTv, view);
				setText(likeNumTv, pet.getLikeNum());
				LinearLayout zanLl = findLinearLayoutById(R.id.zanLl, view);
				// clickZan reads this tag to find the pet.
				zanLl.setTag(pet);
				setClick(zanLl);
				TextView timeTv = findTextViewById(R.id.timeTv, view);
				// addTime is in seconds and is multiplied by 1000 for milliseconds, so 1 becomes
				// 1000.
				setText(timeTv, DateUtils.getFormatStr("yyyy-MM-dd HH:mm:ss", pet.getAddTime() * 1000L));
				TextView locTv = findTextViewById(R.id.locTv, view);
				setText(locTv, pet.getAddr() + pet.getLocation());
				ImageView logoIv = findImageViewById(R.id.logoIv, view);
				String petAvatar = pet.getPetAvatar();
				setImageViewBg(logoIv, petAvatar, R.drawable.default_avatar_pet);
			}
			return view;
		}
		private ViewHolder vh;
	}
	
	public class ViewHolder{
		public ImageView picIv;
		public TextView titleTv;
		public TextView zanTv;
		public LinearLayout zanLl;
		public TextView locationTv;
		public ImageView zanIv;
	}

}
