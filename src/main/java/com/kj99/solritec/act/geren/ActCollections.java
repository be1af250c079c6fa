/*
 * Screen with two tabs of the signed-in user's collections, shops and lingyang pets, each in a
 * pull-to-refresh list whose last row loads the next page. At start each list is filled from
 * CacheCollections, and the last item's id becomes that list's paging cursor. A refresh resets the
 * cursor to -1 and requests again. The response handlers then either replace and cache the list or
 * append to it, and move the cursor and the has-more flag. The tab buttons toggle which list is
 * visible and restyle themselves.
 */
package com.kj99.solritec.act.geren;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.solritec.core.utils.a.DateUtils;
import cn.solritec.jiyang.R;

import com.kj99.solritec.act.adap.AdapShop;
import com.kj99.solritec.act.geren.pet.ActLingyangDetail;
import com.kj99.solritec.act.jiyang.ActShopDetailNew;
import com.kj99.solritec.api.UserAPI;
import com.kj99.solritec.bean.LingyangPet;
import com.kj99.solritec.bean.Shop;
import com.kj99.solritec.cache.CacheCollections;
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

public class ActCollections extends BaseAct {
	@InjectView(R.id.shopsHlv) private HeadListView shopsHlv;
	@InjectView(R.id.shopBt) private Button shopBt;
	@InjectView(R.id.lingyangBt) private Button lingyangBt;
	@InjectView(R.id.lingyangsHlv) private HeadListView lingyangsHlv;
	private AdapShop shopAdap;
	private LingyangAdap lingyangAdap;

	private ArrayList<Shop> shops;
	private ArrayList<LingyangPet> pets;

	/**
	 * Paging cursor holding the id of the last loaded item, sent with the next request. A value of
	 * -1 asks for the first page, whose response replaces the list instead of appending.
	 */
	private long shopLastId=-1;
	private long lingyangLastId=-1;
	/**
	 * Read by each more row through getHasMore. Set false when a response fails or returns no
	 * items.
	 */
	private boolean shopHasMore=true;
	private boolean lingyangHasMore=true;
	
	private MeManager meManager;
	private MoreView lingyangMoreView;
	private Button[] bts;
	/**
	 * Index into bts of the selected tab: 0 for shops, 1 for lingyang. It starts at 0, matching
	 * the shop tab.
	 */
	int  filterType=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_act_collections);
		// This order fixes the tab indexes that clickTag compares with filterType.
		this.bts=new Button[]{shopBt,lingyangBt};
		
		meManager=MeManager.getInstance(getContext());
		if (meManager.hasMe()) {
			// Show cached collections until the first refresh arrives
			CacheCollections cc=new CacheCollections(getContext());
			long uid=meManager.getMe().getId();
			this.shops=cc.getShopCollections(uid);
			// With cached shops whose ids are 12, 40 and 57, the cursor starts at 57, so the first
			// more load fetches after the cached page and appends to it.
			shopLastId=
			collectionNoItem(shops)?-1:shops.get(shops.size()-1).getShopId();
			
			this.pets=cc.getLingyangCollections(uid);
			lingyangLastId=collectionNoItem(pets)?-1:pets.get(pets.size()-1).getId();
		}
		
		// The shop more row requests the next page through getShopCollections, using the current
		// shopLastId.
		shopAdap=new AdapShop(new BgMoreView() {
			
			@Override
			public void moreItem() {
				getShopCollections();
			}
			
			@Override
			public boolean getHasMore() {
				return shopHasMore;
			}
			
			@Override
			public Context getContext() {
				return ActCollections.this.getApplicationContext();
			}

		}) {
			
			@Override
			public Context getContext() {
				return ActCollections.this.getApplicationContext();
			}
			
		};
		shopsHlv.setAdapter(shopAdap);
		// shops stays null when no user is signed in, and the adapter then shows only the more
		// row.
		shopAdap.setShop(shops);
		
		shopsHlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View itemView, int position,
					long id) {
				Shop shop=(Shop) shopsHlv.getItemAtPosition(position);
				if (shop!=null) {
					Intent intent=new Intent(getContext(),ActShopDetailNew.class);
					intent.putExtra("shop", shop);
					openAct(intent);
				}
				
			}
		});
		
		shopsHlv.setonRefreshListener(new HeadListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				shopsRefresh();
			}
		});
		
		lingyangMoreView=new BgMoreView() {
			
			@Override
			public boolean getHasMore() {
				return lingyangHasMore;
			}
			
			@Override
			public void moreItem() {
				getLingyangCollections();
				
			}
			
			@Override
			public Context getContext() {
				return ActCollections.this.getApplicationContext();
			}
		};	
		lingyangAdap=new LingyangAdap();
		lingyangsHlv.setAdapter(lingyangAdap);
		
		lingyangsHlv.setonRefreshListener(new HeadListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				lingyangsRefresh();
			}
		});
		
		lingyangsHlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView, View itemView, int pos,
					long id) {
				LingyangPet pet=(LingyangPet) lingyangsHlv.getItemAtPosition(pos);
				if (pet!=null) {
					Intent intent=new Intent(getContext(),ActLingyangDetail.class);
					intent.putExtra("lingyang_pet", pet);
					intent.putExtra("pet_index", pos-1);
					openActForResult(intent, 20);
				}			
			}
		});
		
	}

	

	/**
	 * Resetting the cursor to -1 makes tsLingyangs replace the list and recache it rather than
	 * append.
	 */
	private void lingyangsRefresh() {
		lingyangLastId=-1;
		getLingyangCollections();
		
	}



	/**
	 * Resetting to -1 makes tsShops replace and recache the shop list.
	 */
	private void shopsRefresh() {
		shopLastId=-1;
		getShopCollections();
		
	}





	public void clickReturn(View v) {
		closeAct();
	}
	
	private void getShopCollections() {
		new UserAPI(getContext()).getShopCollections(shopLastId, getHttpCallBack());
	}
	private void getLingyangCollections() {
		new UserAPI(getContext())
			.getLingyangCollections(lingyangLastId, getHttpCallBack());
		
	}
	
	
	@HttpMethod(18)
	protected void tsShops(HttpTask task) {
		String json=task.getJson();
		try {
			JSONObject obj=new JSONObject(json);
			if (backResult(obj)) {
				JSONArray ja=backDataArray(obj);
				ArrayList<Shop> list=JsonUtils.jsonArrayToBeans(Shop.class, ja);
				// Only a replaced first page is written to the cache, so pages appended later are
				// not cached.
				if(shops!=null&&shopLastId>=0){
					try {
						shops.addAll(list);
					} catch (Exception e) {
						exception(e);
					}		
				}else {
					shops=list;
					if (meManager.hasMe()) {
						new CacheCollections(getContext())
							.cacheShopCollections(shops, meManager.getMe().getId());
					}
				}
			
				// The cursor moves to the last id of this page. An empty page leaves the cursor
				// where it is and sets shopHasMore to false.
				updateShopLastId(list);
				shopAdap.setShop(shops);
			}else {
				// A failed result only clears the flag and redraws, so the more row can read the
				// new getHasMore value.
				shopHasMore=false;
				shopAdap.notifyDataSetChanged();
			}
			
		} catch (JSONException e) {
			exception(task, e);
		}
		// The refresh header is closed on every path, including a JSON parse error.
		shopsHlv.onRefreshComplete();
	}
	
	/**
	 * Same flow as tsShops, for pets. LingyangAdap reads pets directly, so the single
	 * notifyDataSetChanged after either branch shows a replaced list too.
	 */
	@HttpMethod(47)
	protected void tsLingyangs(HttpTask task) {
		String json=task.getJson();
		try {
			JSONObject obj=new JSONObject(json);
			if (backResult(obj)) {
				JSONArray ja=backDataArray(obj);
				ArrayList<LingyangPet> list=JsonUtils.jsonArrayToBeans(LingyangPet.class, ja);
				if (pets!=null&&lingyangLastId>=0) {
					try {
						pets.addAll(list);
					} catch (Exception e) {
						exception(e);
					}
				}else {
					pets=list;
					if (meManager.hasMe()) {
						new CacheCollections(getContext())
							.cacheLingyangCollections(pets, meManager.getMe().getId());
					}
					
				}
				
				updateLingyangLastId(list);
				
			}else {				
				lingyangHasMore=false;
			}
			lingyangAdap.notifyDataSetChanged();
		} catch (JSONException e) {
			exception(task, e);
		}
		lingyangsHlv.onRefreshComplete();
	}
	
	private void updateShopLastId(ArrayList<Shop> list) {
		// More pages are assumed while the parsed list has items.
		shopHasMore=(list!=null&&list.size()>0);
		if (shopHasMore) {
			shopLastId=list.get(list.size()-1).getShopId();
		}
	}
	private void updateLingyangLastId(ArrayList<LingyangPet> list) {
		// Same rule as for shops: a page ending with pet id 9 sets the cursor to 9, and an empty
		// page leaves it and clears lingyangHasMore.
		lingyangHasMore=(list!=null&&list.size()>0);
		if (lingyangHasMore) {
			lingyangLastId=list.get(list.size()-1).getId();
		}
	}
	public void clickShops(View v) {
		viewShow(shopsHlv);
		viewGone(lingyangsHlv);
		clickTag(0);
	}
	public void clickLingyangs(View v) {
		viewShow(lingyangsHlv);
		viewGone(shopsHlv);
		clickTag(1);
	}
	
	private void clickTag(int id) {
		// Clicking the selected tab again skips the restyle. The list visibility set by the caller
		// still applies.
		if (id==filterType) {
			return;
		}
		filterType=id;
		for (int i = 0; i < bts.length; i++) {
			Button bt=bts[i];
			if (i==filterType) {
				bt.setTextColor(getResources().getColor(R.color.base_orange));
				bt.setBackgroundResource(R.drawable.bg_tag);
			}else {
				bt.setTextColor(getResources().getColor(R.color.tag_text_unpress));
				bt.setBackgroundColor(getResources().getColor(R.color.tag_bg));
			}
		}
	}
	/**
	 * Adapter over the activity's pets field, so replacing pets takes effect on the next
	 * notifyDataSetChanged without any setter.
	 */
	class LingyangAdap extends BaseAdap {

		@Override
		public Context getContext() {
			return ActCollections.this.getApplicationContext();
		}

		@Override
		public int getCount() {
			// One extra position for the more row: with 2 pets, positions 0 and 1 are pets and 2
			// is the more row.
			return (pets==null?0:pets.size())+1;
		}

		@Override
		public Object getItem(int position) {
			return position<getCount()-1?pets.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v=null;
			if (position==getCount()-1) {
				v=lingyangMoreView.moreView();
			}else {
				LingyangPet pet=pets.get(position);
				// A new row is inflated on every call; convertView is not reused here.
				v=inflate(R.layout.a_act_lingyang_list_item);
				TextView titleTv=findTextViewById(R.id.titleTv, v);
				setText(titleTv, pet.getTitle());
				TextView likeNumTv=findTextViewById(R.id.likeNumTv, v);
				setText(likeNumTv, pet.getLikeNum());
				TextView timeTv=findTextViewById(R.id.timeTv, v);
				// addTime is multiplied by 1000, so it is taken as seconds and passed to the
				// formatter as milliseconds.
				setText(timeTv, DateUtils.getFormatStr("yyyy-MM-dd HH:mm:ss", pet.getAddTime()*1000L));
				TextView locTv=findTextViewById(R.id.locTv, v);
				setText(locTv, pet.getAddr()+pet.getLocation());
				ImageView logoIv=findImageViewById(R.id.logoIv, v);
				setImageViewBg(logoIv, pet.getPetAvatar(), R.drawable.default_avatar_pet);
			}
			return v;
		}
		
	}
}
