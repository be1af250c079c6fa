/*
 * Shows the signed-in user's pets as a paged list, with cached pets shown first and further pages
 * fetched from the server as the list footer asks for more. The lastId cursor and hasMore flag are
 * shared by the footer, the request method getPets and the response handler tsPets. A
 * pull-to-refresh or a pet added elsewhere resets the cursor to -1, so the next response replaces
 * the list instead of extending it. Returning from a pet's detail screen reloads only that pet
 * from the single-pet cache.
 */
package com.kj99.solritec.act.geren.pet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solritec.core.utils.a.DateUtils;
import cn.solritec.jiyang.R;

import com.kj99.solritec.api.UserAPI;
import com.kj99.solritec.bean.Pet;
import com.kj99.solritec.cache.CachePet;
import com.kj99.solritec.cache.CachePets;
import com.kj99.solritec.manager.MeManager;
import com.kj99.solritec.view.HeadListView;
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

public class ActPets extends BaseAct implements HeadListView.OnRefreshListener{
	@InjectView(R.id.petsHlv)private HeadListView petsHlv;
	private AdapPet petAdap;
	/**
	 * Paging cursor: the id of the last pet loaded, or -1 to ask for the first page.
	 */
	private long lastId=-1L;
	private MoreView moreView;
	private boolean hasMore=true;
	/**
	 * Shared between the activity and the adapter; it may stay null when no user is signed in and
	 * no response has arrived yet.
	 */
	private ArrayList<Pet> pets;
	private MeManager meManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_act_pets);

		meManager=MeManager.getInstance(getContext());
		if(meManager.hasMe()){
			// Fills the list from the cache before any request, so the cursor below continues
			// after the cached pets.
			pets=new CachePets(getContext()).getPets(meManager.getMe().getId());
			lastId=collectionNoItem(pets)? -1L :pets.get(pets.size()-1).getId();
		}
		// The list footer reports hasMore and calls getPets when it needs the next page.
		moreView=new BgMoreView() {
			@Override
			public boolean getHasMore() {
				return hasMore;
			}

			@Override
			public void moreItem() {
				getPets();
			}

			@Override
			public Context getContext() {
				return getApplicationContext();
			}
		};
		petAdap=new AdapPet();
		petsHlv.setAdapter(petAdap);
		petsHlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				Pet pet=(Pet) petsHlv.getItemAtPosition(position);
				// The footer row has no pet, because getItem returns null for it.
				if(pet==null){
					return ;
				}
				Intent intent=new Intent(getContext(),ActPetDetail.class);
				intent.putExtra("pet_id", pet.getId());
				// Sent as position-1; onActivityResult later uses this value directly as an index
				// into pets.
				intent.putExtra("pet_index", position-1);
				openActForResult(intent, 20);
			}
		});
		petsHlv.setonRefreshListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//添加宠物
		if(resultCode==resultOk() && requestCode==17 ){
			onRefresh();
		}
		//宠物详情返回，刷新该宠物
		else if(resultCode==resultOk() && requestCode==20 ){
			// The index comes back through the result intent and points at the entry in pets to
			// update in place.
			int petIndex =data.getIntExtra("pet_index", -1);
			Pet pet=pets.get(petIndex);
			// Copies the cached pet's data into the existing list object, so the adapter shows it
			// without a new request.
			pet.copy(new CachePet(getContext()).getPet(pet.getId()));
			petAdap.notifyDataSetChanged();
		}
	}

	public void clickReturn(View view){
		closeAct();
	}

	public void clickAdd(View view){
		openActForResult(ActAddPet.class, 17);
	}

	@Override
	public void onRefresh() {
		// A negative cursor makes tsPets replace the list rather than append to it.
		lastId=-1L;
		getPets();
	}

	private void getPets() {
		new UserAPI(getContext()).getPets(lastId,getHttpCallBack());
	}

	/**
	 * Handles the pets response: on success the page becomes the list or is appended to it, the
	 * full list is cached for the signed-in user, and the cursor moves on. A failed result only
	 * stops paging.
	 */
	@HttpMethod(17)
	protected void tsPets(HttpTask task) {
		String json=task.getJson();
		try {
			JSONObject jo=new JSONObject(json);
			if(backResult(jo)){
				ArrayList<Pet> pets=JsonUtils.jsonArrayToBeans(Pet.class, backDataArray(jo));
				// A null list or a reset cursor means this is the first page, so the page replaces
				// whatever was shown.
				if(this.pets==null || lastId<0){
					this.pets=pets;
				}else{
					try {
						this.pets.addAll(pets);
					} catch (Exception e) {
						exception(e);
					}
				}
				if(meManager.hasMe()){
					new CachePets(getContext()).cachePets(this.pets, meManager.getMe().getId());
				}
				// Uses the new page, not the merged list, so an empty page clears hasMore even
				// when earlier pets exist.
				updateLastId(pets);
				petAdap.notifyDataSetChanged();
			}else{
				hasMore=false;
				petAdap.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			exception(task, e);
		}
		// Runs after success, failure and parse errors alike, so the refresh indicator always
		// stops.
		petsHlv.onRefreshComplete();
	}

	private void updateLastId(ArrayList<Pet> pets) {
		// An empty page ends paging.
		hasMore= pets!=null && !pets.isEmpty();
		if(hasMore){
			// For example, a page holding ids 50, 48 and 47 sets lastId to 47 for the next
			// request.
			lastId=pets.get(pets.size()-1).getId();
		}
	}

	private class AdapPet extends BaseAdap{
		@Override
		public Context getContext() {
			return getApplicationContext();
		}
		@Override
		public int getCount() {
			// One extra row is always counted for the "more" footer, so a null list still shows
			// one row.
			return pets==null?1 :pets.size()+1;
		}
		@Override
		public Object getItem(int position) {
			// The last position is the footer and returns null.
			return position<getCount()-1?pets.get(position):null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * Shared by every getView call; it holds the holder of whichever row was bound last.
		 */
		private ViewHolder vh;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(position==getCount()-1){
				// The footer view comes from moreView and is never bound to a pet.
				return moreView.moreView();
			}else{
				final Pet pet=pets.get(position);
				// A recycled view without a ViewHolder tag is inflated anew instead of being
				// reused for a pet row.
				if(convertView==null || convertView.getTag()==null){
					convertView=inflate(R.layout.a_act_pets_list_item);
					vh=new ViewHolder();
					vh.avatarIv=findImageViewById(R.id.avatarIv, convertView);
					vh.petNameTv=findTextViewById(R.id.petNameTv, convertView);
					vh.daysTv=findTextViewById(R.id.daysTv, convertView);
					vh.likeNumTv=findTextViewById(R.id.likeNumTv, convertView);
					convertView.setTag(vh);
				}else{
					vh=(ViewHolder) convertView.getTag();
				}
				setImageViewBg(vh.avatarIv,pet.getPetAvatar(),R.drawable.default_avatar_pet);
				setText(vh.petNameTv,pet.getPetName());
				setText(vh.daysTv,DateUtils.getDaysToBirth(pet.getPetBirthday()));
				setText(vh.likeNumTv,pet.getLikeNum());
				return convertView;
			}
		}
	}
	public class ViewHolder {
		public ImageView avatarIv;
		public TextView petNameTv;
		public TextView daysTv;
		public TextView likeNumTv;
	}
}
