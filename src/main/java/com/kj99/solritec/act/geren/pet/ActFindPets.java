/*
 * Shows a paged list of pets, with one tab sorted by distance and one sorted by recency, and opens
 * a pet's detail screen when a row is tapped. Nothing is built until LocManager delivers a
 * location to callBack, which creates the adapter and the load-more footer. Loading starts when a
 * pull-to-refresh calls onRefresh or the footer calls moreItem; both go through getPets.
 * tsHelpList either replaces or appends the list, then updateLastId stores the cursor for the next
 * page. The pets, lastId, lastDis, hasMore and filterType fields are shared by all of these steps,
 * and clickTag resets them when the tab changes.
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
import com.kj99.solritec.bean.LingyangAlbum;
import com.kj99.solritec.bean.LingyangPet;
import com.kj99.solritec.cache.CachePets;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ActFindPets extends BaseAct implements HeadListView.OnRefreshListener, LocManager.LocCallBack {
	
	/**
	 * Caches the row's child views on the row through setTag, so a recycled row skips the
	 * findViewById lookups.
	 */
	public class ViewHolder {
		public ImageView logoIv;
		public TextView titleTv;
		public TextView locTv;
		public LinearLayout zanLl;
		public TextView timeTv;
	}
	
	/**
	 * Shows one row per pet plus a final footer row from moreView. For example, 3 pets give a
	 * count of 4: position 3 returns the footer, and getItem(3) returns null.
	 */
	private class AdapPet extends BaseAdap {
		
		/**
		 * Overwritten on every getView call and only used within that call.
		 */
		private ViewHolder vh;

		@Override
		public Context getContext() {
			return getApplicationContext();
		}

		@Override
		public int getCount() {
			return pets == null ? 1 : pets.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// The footer position returns null, and so does position 0 when pets is null, so a
			// click handler can skip these rows.
			return position < getCount() - 1 ? pets.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// The footer is taken from moreView each time and never from convertView.
			if (position == getCount() - 1) {
				view = moreView.moreView();
			} else {
				LingyangPet pet = pets.get(position);
				// A recycled row leaves view null here; the view is then set from convertView
				// after the row is filled.
				if (convertView != null && convertView.getTag() != null) {
					vh = (ViewHolder) convertView.getTag();
				} else {
					view = inflate(R.layout.a_act_lingyang_list_item);
					vh = new ViewHolder();
					vh.logoIv = findImageViewById(R.id.logoIv, view);
					vh.titleTv = findTextViewById(R.id.titleTv, view);
					vh.locTv = findTextViewById(R.id.locTv, view);
					vh.timeTv = findTextViewById(R.id.timeTv, view);
					vh.zanLl = findLinearLayoutById(R.id.zanLl, view);
					view.setTag(vh);
				}
				viewGone(vh.zanLl);
				LingyangAlbum album = pet.getPicData().isEmpty() ? null : pet.getPicData().get(0);
				setImageViewBg(vh.logoIv, pet.getPetAvatar(), R.drawable.default_avatar_pet);
				setText(vh.titleTv, pet.getTitle());
				setText(vh.locTv, pet.getCity() + pet.getLocation());
				// addTime is in seconds and is multiplied by 1000 because the formatter takes
				// milliseconds.
				setText(vh.timeTv, DateUtils.getFormatStr("yyyy-MM-dd HH:mm:ss", pet.getAddTime()*1000L));
				view = view == null ? convertView : view;
			}
			return view;
		}
		
	}
	
	@InjectView(R.id.hlv)
	private HeadListView hlv;
	private AdapPet petAdap;
	private MoreView moreView;
	private ArrayList<LingyangPet> pets;
	private BgLocation location;
	/**
	 * Id cursor for tab 1, where -1 means no cursor, so the next response replaces the list
	 * instead of appending to it.
	 */
	private long lastId = -1;
	private boolean hasMore = true;
	/**
	 * 0 is the near tab and 1 is the new tab; the value is also an index into bts.
	 */
	private int filterType = 0;
	private Button[] bts;
	@InjectView(R.id.nearBt)
	private Button nearBt;
	@InjectView(R.id.newBt)
	private Button newBt;
	/**
	 * Distance cursor for tab 0; onRefresh sets it to -1 so that the next response starts a new
	 * list.
	 */
	private double lastDis;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_act_find_pets);
		// The array order must match the filterType values, because clickTag highlights
		// bts[filterType].
		bts = new Button[] {nearBt, newBt};
		LocManager.getInstance(getContext()).startLocation(this);
	}
	
	@Override
	public void callBack(BgLocation loc) {
		// The stored location is used by every later getPets call.
		this.location = loc;
		moreView = new BgMoreView(){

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
			}};
		
		petAdap = new AdapPet();
		
		hlv.setAdapter(petAdap);
		
		hlv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer row gives null here, so tapping it opens nothing.
				final LingyangPet pet = (LingyangPet) hlv.getItemAtPosition(position);
				if (pet != null) {
					Intent intent = new Intent(getContext(), ActFindPetDetail.class);
					intent.putExtra("lingyang_pet", pet);
					// Passes the pet as a serialized extra with request code 20.
					openActForResult(intent, 20);
				}
			}});
		
		hlv.setonRefreshListener(this);
	}
	
	public void clickReturn(View v) {
		closeAct();
	}

	@Override
	public void onRefresh() {
		// Clearing both cursors makes tsHelpList replace the list instead of appending to it.
		lastId = -1;
		lastDis = -1D;
		getPets();
	}
	
	private void getPets() {
		PetAPI petAPI = new PetAPI(getContext());
		// Tab 0 pages by the last distance and tab 1 pages by the last id; any other filterType
		// sends no request.
		switch (filterType) {
		case 0:
			petAPI.getHelpList("pet", location, lastDis, getHttpCallBack());
			break;
		case 1:
			// Sends a fixed city name when no location has arrived yet.
			petAPI.getHelpList("pet", location == null ? "北京" : location.getCity(), lastId, getHttpCallBack());
			break;
		default:
			break;
		}
	}

	@HttpMethod(37)
	protected void tsHelpList(HttpTask task) {
		String json = task.getJson();
		try {
			JSONObject jo = new JSONObject(json);
			if (backResult(jo)) {
				JSONArray ja = backDataArray(jo);
				ArrayList<LingyangPet> pets = JsonUtils.jsonArrayToBeans(LingyangPet.class, ja);
				// Appends only when paging from an existing list; otherwise the response replaces
				// the list. The cursor is the distance in the near tab and the id in the other.
				if (this.pets != null && (filterType == 0 ? lastDis >= 0 : lastId >= 0)) {
					try {
						this.pets.addAll(pets);
					} catch (Exception e) {
						exception(e);
					}
				} else {
					this.pets = pets;
					if (filterType == 1) {
						try {
							if (pets != null && pets.size() > 0)
								new CachePets(getContext()).cacheFindPetsFirstId(pets.get(0).getId());
						} catch (Exception e) {
							exception(e);
						}
					}
				}
				// Receives only the new page, so the cursor comes from that page's last pet.
				updateLastId(pets);
				petAdap.notifyDataSetChanged();
			} else {
				hasMore = false;
				petAdap.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			exception(task, e);
		}
		// Runs after both success and a JSON error, so the pull-to-refresh indicator always stops.
		hlv.onRefreshComplete();
	}

	private void updateLastId(ArrayList<LingyangPet> pets) {
		// A null or empty list ends paging; otherwise the last pet becomes the next page's cursor:
		// its distance for tab 0, its id for tabs 1 and 2.
		hasMore = pets != null && pets.size() > 0;
		if (hasMore) {
			switch (filterType) {
			case 0:
				lastDis = pets.get(pets.size()-1).getDis();
				break;
			case 1:
			case 2:
				lastId = pets.get(pets.size()-1).getId();
				break;

			default:
				break;
			}
		}
	}

	public void clickNear(View v) {
		clickTag(0);
	}
	
	public void clickNew(View v) {
		clickTag(1);
	}

	private void clickTag(int flag) {
		// Tapping the tab that is already selected does nothing, so the list is not reloaded.
		if (flag == filterType) return;
		filterType = flag;
		for (int i = 0; i < bts.length; i++) {
			Button button = bts[i];
			if (i == filterType) {
				button.setTextColor(getResources().getColor(R.color.base_orange));
				button.setBackgroundResource(R.drawable.bg_tag);
			} else {
				button.setTextColor(getResources().getColor(R.color.tag_text_unpress));
				button.setBackgroundColor(getResources().getColor(R.color.tag_bg));
			}
		}
		// For example, clickNew while on tab 0 sets filterType to 1, highlights bts[1] and reloads
		// from an empty cursor.
		onRefresh();
	}
	
	public void clickAdd(View v) {
		// Logged-in users open the publish screen with request code 17; other users are sent to
		// login.
		if (MeManager.getInstance(getContext()).hasMe())
			openActForResult(ActRenlingPublish.class, 17);
		else 
			openAct(ActLogin.class);
	}

}
