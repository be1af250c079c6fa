/*
 * Shows a paginated list of pets near the device's location. On creation a location is requested,
 * and its callback either closes the screen on failure or wires the adapter, a load-more footer
 * and the pull-to-refresh listener. Each page request sends the distance of the last pet already
 * received. The HTTP handler tagged 34 then either replaces or appends the list, depending on
 * whether that distance is negative. Tapping a pet opens a detail screen, and its result reloads
 * that pet from the cache.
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

import cn.solritec.jiyang.R;

import com.kj99.solritec.api.PetAPI;
import com.kj99.solritec.bean.BgLocation;
import com.kj99.solritec.bean.Pet;
import com.kj99.solritec.cache.CachePet;
import com.kj99.solritec.manager.LocManager;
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
import org.json.JSONObject;

public class ActNeighborhoods extends BaseAct implements HeadListView.OnRefreshListener, LocManager.LocCallBack {
	@InjectView(R.id.hlv)
	private HeadListView hlv;
	@SuppressWarnings("unused")
	private MeManager meManager;
	private AdapPet petAdap;
	/**
	 * A negative value marks the first page. onRefresh resets it so the next response replaces the
	 * list instead of appending to it.
	 */
	private double lastDis = -1;
	private ArrayList<Pet> pets;
	private MoreView moreView;
	/**
	 * Read by the footer view to decide whether scrolling to the end should load another page.
	 */
	private boolean hasMore = true;
	private BgLocation location;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_act_neighborhoods);
		// The adapter, footer and listeners stay null until callBack runs, so the list shows
		// nothing before a location arrives.
		LocManager.getInstance(getContext()).startLocation(this);
	}

	@Override
	public void callBack(BgLocation location) {
		this.location = location;
		if (location == null) {
			toast("定位失败");
			closeAct();
		} else {
			moreView = new BgMoreView() {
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
			petAdap = new AdapPet();
			hlv.setAdapter(petAdap);
			hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long id) {
					Pet pet = (Pet) hlv.getItemAtPosition(position);
					if (pet != null) {
						Intent intent = new Intent(getContext(), ActNeighborhoodDetail.class);
						intent.putExtra("pet_id", pet.getId());
						// The index stored for the result is one less than the list position.
						// onActivityResult uses it directly as an index into pets.
						intent.putExtra("pet_index", position - 1);
						openActForResult(intent, 20);
					}
				}
			});
			hlv.setonRefreshListener(this);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 17 triggers a full reload. Request code 20 comes back from the detail
		// screen opened on item click.
		if (resultCode == resultOk() && requestCode == 17) {
			onRefresh();
		} else if (resultCode == resultOk() && requestCode == 20) {// 查看详情的回馈
			int petIndex = data.getIntExtra("pet_index", -1);
			// The pet object is updated in place from CachePet, so the adapter shows the new
			// fields without rebuilding the list.
			Pet pet = pets.get(petIndex);
			pet.copy(new CachePet(getContext()).getPet(pet.getId()));
			petAdap.notifyDataSetChanged();
		}
	}

	public void clickReturn(View view) {
		closeAct();
	}

	@Override
	public void onRefresh() {
		lastDis = -1;
		getPets();
	}
	
	private void getPets(){
		new PetAPI(getContext()).getNeighborhoods(location, lastDis, getHttpCallBack());
	}
	
	@HttpMethod(34)
	protected void tsNeighborhoods(HttpTask task) {
		String json = task.getJson();
		try {
			JSONObject jo = new JSONObject(json);
			if (backResult(jo)) {
				JSONArray ja = backDataArray(jo);
				ArrayList<Pet> pets = JsonUtils.jsonArrayToBeans(Pet.class, ja);
				for (Pet pet : pets) {
					log("------>pet:" + pet);
				}
				// Replaces the list when there is none yet or after a refresh; otherwise the page
				// is appended as the next one.
				if (this.pets == null || lastDis < 0) {
					this.pets = pets;
				} else {
					try {
						this.pets.addAll(pets);
					} catch (Exception e) {
						exception(e);
					}
				}
				// For a page with distances 0.5, 1.2 and 3.4, lastDis becomes 3.4 for the next
				// request. An empty page sets hasMore to false and leaves lastDis unchanged.
				updateLastDis(pets);
				petAdap.notifyDataSetChanged();
			} else {
				// A failed result stops further paging until the next refresh.
				hasMore = false;
				petAdap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			exception(task, e);
		}
		// Runs after both success and caught exceptions, so the refresh indicator always stops.
		hlv.onRefreshComplete();
	}
	
	private void updateLastDis(ArrayList<Pet> pets) {
		hasMore = (pets != null && !pets.isEmpty());
		if (hasMore) {
			lastDis = pets.get(pets.size() - 1).getDis();
		}
	}

	@SuppressWarnings("unused")
	public class ViewHolder {
		public ImageView avatarIv;
		public TextView petNameTv, birthdayTv, likeNumTv, daysTv;
	}

	private class AdapPet extends BaseAdap {
		private ViewHolder vh;

		@Override
		public Context getContext() {
			return getApplicationContext();
		}

		@Override
		public int getCount() {
			// One extra row is the load-more footer. With no list the count is 1; with 3 pets it
			// is 4, and position 3 is the footer.
			return pets == null ? 1 : pets.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// The footer position returns null, which the item click handler ignores.
			return (position < getCount() - 1 ? pets.get(position) : null);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (position == getCount() - 1) {
				convertView = moreView.moreView();
			} else {
				Pet pet = pets.get(position);
				// A recycled footer view has no ViewHolder tag, so the missing tag forces a fresh
				// pet row to be inflated.
				if (convertView == null || convertView.getTag() == null) {
					convertView = inflate(R.layout.a_act_neighborhoods_list_item);
					vh = new ViewHolder();
					vh.avatarIv = findImageViewById(R.id.avatarIv, convertView);
					vh.petNameTv = findTextViewById(R.id.petNameTv, convertView);
					vh.birthdayTv = findTextViewById(R.id.birthdayTv, convertView);
					vh.likeNumTv = findTextViewById(R.id.likeNumTv, convertView);
					convertView.setTag(vh);
				} else {
					vh = (ViewHolder) convertView.getTag();
				}
				setImageViewBg(vh.avatarIv, pet.getPetAvatar(), R.drawable.default_avatar_pet);
				setText(vh.petNameTv, pet.getPetName());
				setText(vh.birthdayTv, pet.getPetBirthday());
				setText(vh.likeNumTv, pet.getLikeNum());
			}
			return convertView;
		}
	}

}
