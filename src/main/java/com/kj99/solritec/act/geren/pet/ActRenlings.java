/*
 * Shows a paged list of pets from PetAPI.getHelpList with the "owner" type, in two tabs: nearby,
 * paged by distance, and newest, paged by id. Nothing is wired to the list until LocManager
 * delivers a location to callBack, which builds the adapter, the load-more footer and the click
 * and refresh listeners. getPets sends the request for the current tab and cursor. tsHelpList
 * parses the reply, replaces or extends pets, and passes the page to updateLastId, which moves the
 * cursor and sets hasMore. Switching tabs or pulling to refresh resets both cursors, so the next
 * reply starts a fresh list.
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
import org.json.JSONObject;

/**
 * 人领养
 */
public class ActRenlings extends BaseAct implements HeadListView.OnRefreshListener,
		LocManager.LocCallBack {

	@InjectView(R.id.hlv)
	private HeadListView hlv;
	/**
	 * Rows shown by AdapPet; null until the first successful reply, and while null the adapter
	 * shows only the footer.
	 */
	private ArrayList<LingyangPet> pets;
	private AdapPet petAdap;
	private MoreView moreView;
	/**
	 * Paging cursors: lastId for the newest tab and lastDis for the nearby tab. A negative value
	 * marks a fresh start, so the next reply replaces pets instead of appending to it.
	 */
	private long lastId = -1;
	private boolean hasMore = true;
	/**
	 * Location from callBack; the nearby query sends it whole and the newest query takes only its
	 * city.
	 */
	private BgLocation location;
	private double lastDis;
	@InjectView(R.id.nearBt)
	private Button nearBt;
	@InjectView(R.id.newBt)
	private Button newBt;
	private Button[] bts;
	private int filterType = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.a_act_renlings);

		bts = new Button[] { nearBt, newBt };

		LocManager.getInstance(getContext()).startLocation(this);
	}

	@Override
	public void callBack(BgLocation bdLoc) {
		this.location = bdLoc;

		// Footer row at the end of the list. Its moreItem hook asks for the next page through
		// getPets, and getHasMore reports whether the last reply brought any pets.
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
		this.hlv.setAdapter(petAdap);
		this.hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LingyangPet pet = (LingyangPet) hlv.getItemAtPosition(position);
				// getItem returns null for the footer row, so tapping the footer opens nothing.
				if (pet != null) {
					Intent intent = new Intent(getContext(),
							ActRenlingDetail.class);
					intent.putExtra("lingyang_pet", pet);
					openActForResult(intent, 20);

				}
			}
		});
		this.hlv.setonRefreshListener(this);
	}

	public void clickReturn(View view) {
		closeAct();
	}

	@Override
	public void onRefresh() {
		lastId = -1;
		lastDis = -1;
		getPets();
	}

	private void getPets() {
		PetAPI petAPI = new PetAPI(getContext());
		// The nearby query sends the location and the distance cursor. The newest query sends a
		// city, with a fixed name when no location is known, and the id cursor.
		switch (filterType) {
		case 0:// 附近的爱宠
			petAPI.getHelpList("owner", location, lastDis,
					getHttpCallBack());
			break;
		case 1:// 最新 的爱宠
			petAPI.getHelpList(
					"owner",
					location == null ? "北京" : location.getCity(), lastId,
					getHttpCallBack());
			break;
		default:
			break;
		}
	}

	@HttpMethod(37)
	protected void tsHelpList(HttpTask httpTask) {
		String json = httpTask.getJson();
		try {

			JSONObject jo = new JSONObject(json);
			if (super.backResult(jo)) {
				JSONArray ja = this.backDataArray(jo);
				ArrayList<LingyangPet> ps = JsonUtils.jsonArrayToBeans(
						LingyangPet.class, ja);
				// The first page, or any page after a refresh, replaces the list. Later pages
				// append to it. The cursor is the distance in the near tab and the id in the other.
				if (this.pets == null || (filterType == 0 ? lastDis < 0 : lastId < 0)) {
					this.pets = ps;

					// In the newest tab the id of the first pet on a fresh page goes to CachePets.
					// A failure there is reported but does not stop the list update.
					if (filterType == 1 && ps != null && ps.size() > 0) {
						try {
							CachePets cacheP = new CachePets(getContext());
							cacheP.cacheRenlingPetsFirstId(ps.get(0).getId());
						} catch (Exception e) {
							this.exception(e);
						}
					}

				} else {
					try {
						this.pets.addAll(ps);
					} catch (Exception e) {
						this.exception(e);
					}
				}

				updateLastId(ps);
				// A reply before the first location callback has no adapter yet; callBack shows it.
				if (petAdap != null) {
					petAdap.notifyDataSetChanged();
				}
			} else {
				// A failed reply stops paging. The footer reports no more items until a later
				// successful reply sets hasMore again.
				hasMore = false;
				if (petAdap != null) {
					petAdap.notifyDataSetChanged();
				}
			}

		} catch (Exception e) {
			this.exception(httpTask, e);
		}
		// Ends the pull-to-refresh state after every reply, whether it succeeded, failed or could
		// not be parsed.
		hlv.onRefreshComplete();
	}

	private void updateLastId(ArrayList<LingyangPet> ps) {
		// An empty or missing page ends paging; otherwise the cursor moves to the last pet. For
		// example, a newest page with ids 30, 20, 10 sets lastId to 10, which the next getPets
		// sends.
		hasMore = ps != null && ps.size() > 0;
		if (hasMore) {
			switch (filterType) {
			case 0:// 附近的爱宠
				lastDis = ps.get(ps.size() - 1).getDis();
				break;
			case 1:// 最新 的爱宠
			case 2:
				lastId = ps.get(ps.size() - 1).getId();
				break;
			default:
				break;
			}
		}
	}

	private class AdapPet extends BaseAdap {
		@Override
		public Context getContext() {
			return getApplicationContext();
		}

		@Override
		public int getCount() {
			// One extra position holds the footer row.
			return pets == null ? 1 : pets.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return (position < getCount() - 1) ? pets.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		ViewHolder vh;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v;
			if (position == this.getCount() - 1) {
				v = moreView.moreView();
			} else {
				LingyangPet pet = pets.get(position);

				// A recycled view is reused only if it carries a ViewHolder tag; otherwise a new
				// row is inflated and tagged.
				if (convertView == null || convertView.getTag() == null) {
					v = this.inflate(R.layout.a_act_lingyang_list_item);

					vh = new ViewHolder();
					vh.logoIv = this.findImageViewById(R.id.logoIv, v);
					vh.titleTv = this.findTextViewById(R.id.titleTv, v);
					vh.locTv = this.findTextViewById(R.id.locTv, v);
					vh.timeTv = this.findTextViewById(R.id.timeTv, v);
					vh.zanLl = this.findLinearLayoutById(R.id.zanLl, v);
					v.setTag(vh);
				} else {
					v = convertView;
					vh = (ViewHolder) v.getTag();
				}

				this.viewGone(vh.zanLl);
				this.setImageViewBg(vh.logoIv, pet.getPetAvatar(),
						R.drawable.default_avatar_pet);
				this.setText(vh.titleTv, pet.getTitle());
				this.setText(vh.locTv, pet.getCity() + pet.getLocation());
				// addTime is multiplied by 1000, so it is read as seconds and formatted from
				// milliseconds.
				this.setText(vh.timeTv, DateUtils.getFormatStr(
						"yyyy-MM-dd HH:mm:ss", pet.getAddTime() * 1000L));
			}
			return v;
		}
	}

	public class ViewHolder {
		public ImageView logoIv;
		public TextView locTv;
		public LinearLayout zanLl;
		public TextView timeTv;
		public TextView titleTv;
	}

	public void clickNear(View v) {
		clickTag(0);
	}

	public void clickNew(View v) {
		clickTag(1);
	}

	private void clickTag(int index) {
		// Clicking the active tab does nothing. A new tab highlights only the button whose index
		// equals filterType and reloads from the first page.
		if (index != filterType) {
			filterType = index;
			for (int i = 0; i < bts.length; i++) {
				Button button = bts[i];

				if (i == filterType) {
					button.setTextColor(getResources().getColor(R.color.base_orange));
					button.setBackgroundResource(R.drawable.bg_tag);
				} else {
					button.setTextColor(getResources().getColor(
							R.color.tag_text_unpress));
					button.setBackgroundColor(getResources()
							.getColor(R.color.tag_bg));

				}
			}
			onRefresh();
		}
	}

	public void clickAdd(View v) {
		MeManager meManager = MeManager.getInstance(getContext());
		// Publishing needs a signed-in user; otherwise the login screen opens instead.
		if (meManager.hasMe()) {
			this.openActForResult(ActFindPetPublish.class, 17);
		} else {
			openAct(ActLogin.class);
		}
	}
}
