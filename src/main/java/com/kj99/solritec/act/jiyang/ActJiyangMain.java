/*
 * Drives a paged shop list from one search state, jpd, which the keyword box, the near button and
 * the city panel each change before calling search(). search() stores jpd and restarts paging; the
 * adapter's footer then calls getShops, which picks a request by search type, and tsShops replaces
 * or extends the list and moves the cursors. The map queries stored shop positions for its visible
 * rectangle and draws them in onDbCallBack; a tapped pin fetches its shop and opens the detail
 * screen.
 */
package com.kj99.solritec.act.jiyang;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.solritec.core.utils.StrUtils;
import cn.solritec.jiyang.R;

import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.kj99.solritec.ActMainPage;
import com.kj99.solritec.act.adap.AdapShop;
import com.kj99.solritec.api.ShopAPI;
import com.kj99.solritec.bean.BgLocation;
import com.kj99.solritec.bean.JiyangPageDate;
import com.kj99.solritec.bean.Shop;
import com.kj99.solritec.bean.ShopLoc;
import com.kj99.solritec.data.DataShopLoc;
import com.kj99.solritec.manager.JiyangManager;
import com.kj99.solritec.manager.LocManager;
import com.kj99.solritec.manager.LocationManager;
import com.kj99.solritec.manager.ShopMapManager;
import com.kj99.solritec.view.HeadListView;
import com.kj99.core.annotation.ClickMethod;
import com.kj99.core.annotation.HttpMethod;
import com.kj99.core.annotation.InjectView;
import com.kj99.core.http.bean.HttpParam;
import com.kj99.core.http.bean.HttpTask;
import com.kj99.core.jiekou.sub.BgMoreView;
import com.kj99.core.json.utils.JsonUtils;
import com.kj99.core.ui.BaseAdap;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Tab "ONE": shops near the located position, in a city / district / neighbourhood, or by
 * keyword, as a list or as pins on the map. The search lives in JiyangManager's JiyangPageDate.
 */
public class ActJiyangMain extends ActMainPage implements HeadListView.OnRefreshListener {

	/** JiyangPageDate.searchType values: near (ActMain's locating sets 0), city/district (defaultSetting sets 1), keyword. */
	private static final int SEARCH_NEAR = 0;
	private static final int SEARCH_DISTRICT = 1;
	private static final int SEARCH_KEYWORD = 2;

	@InjectView(R.id.jiyang_ib_show_type)		private Button showTypeIb;
	@InjectView(R.id.jiyang_tv_location_name)	private TextView locationNameTv;
	@InjectView(R.id.jiyang_et_keyword)			private EditText keywordEt;
	@InjectView(R.id.jiyang_mv_baidu)			private MapView baiduMv;
	@InjectView(R.id.jiyang_hlv)				private HeadListView hlv;
	@InjectView(R.id.jiyang_ll_city_select)		private LinearLayout citySelectLl;
	@InjectView(R.id.jiyang_lv_district)		private ListView districtLv;
	@InjectView(R.id.jiyang_lv_neighborhood)	private ListView neighborhoodLv;
	@InjectView(R.id.jiyang_iv_location_black_shadow) private View shadowIv;

	/**
	 * Changed in place by every picker and stored through cacheJiyangPageDate on each search, so a
	 * recreated screen resumes it.
	 */
	private JiyangPageDate jpd;
	/**
	 * Null until the first good reply, which tsShops then always treats as a first page.
	 */
	private ArrayList<Shop> shops;
	private AdapShop shopAdap;
	/**
	 * -1 until a page has come back: the next reply then replaces the list. Near pages by the last
	 * shop's dis, the other searches by its id.
	 */
	private long lastId = -1;
	private double lastDis = -1;
	/**
	 * Cleared by an empty page or a failed reply; set again only by search(), not by
	 * pull-to-refresh.
	 */
	private boolean hasMore = true;
	/** A request is out; the footer does not ask again until it is answered. */
	private boolean loading = false;

	/** City panel: the districts of jpd's city and, beside them, the list of the district picked. */
	private String[] districts;
	private String[][] neighborhoods;
	/**
	 * Open cities when slot 0 is picked, else neighborhoods[districtIndex]; neighborhoods is
	 * indexed like districts.
	 */
	private String[] rightItems;
	/**
	 * Also tells pickNeighborhood whether a right-hand tap picked a city or a neighbourhood.
	 */
	private int districtIndex;
	private DistrictAdap districtAdap;
	private NeighborhoodAdap neighborhoodAdap;

	/**
	 * Shown by clickPin, cancelled by tsShopDetail.
	 */
	private AlertDialog dialog;

	@Override
	public void onCreateAct(Bundle savedInstanceState) {
		super.onCreateAct(savedInstanceState);
		setContentView(R.layout.a_act_jiyang);
		jpd = JiyangManager.getInstance(getContext()).getJiyangPageDate();
		// A default state, stored only once search() runs.
		if (jpd == null) {
			jpd = new JiyangPageDate();
			jpd.defaultSetting();
		}
		setLocationName();
		// Only a keyword search puts its word back in the box.
		if (jpd.getSearchType() == SEARCH_KEYWORD) {
			setText(keywordEt, jpd.getKeyWord());
		}

		// The footer row asks for the next page when it is drawn, which also loads the first one.
		shopAdap = new AdapShop(new BgMoreView() {

			@Override
			public void moreItem() {
				// The footer may be drawn again before the reply; without this guard the same page
				// would be fetched and appended twice.
				if (!loading) {
					getShops();
				}
			}

			@Override
			public boolean getHasMore() {
				return hasMore;
			}

			@Override
			public Context getContext() {
				return ActJiyangMain.this.getApplicationContext();
			}
		}) {

			@Override
			public Context getContext() {
				return ActJiyangMain.this.getApplicationContext();
			}
		};
		hlv.setAdapter(shopAdap);
		hlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A row giving no Shop is ignored.
				Shop shop = (Shop) hlv.getItemAtPosition(position);
				if (shop != null) {
					Intent intent = new Intent(getContext(), ActShopDetailNew.class);
					intent.putExtra("shop", shop);
					openAct(intent);
				}
			}
		});
		hlv.setonRefreshListener(this);

		keywordEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Other actions return false and keep their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchKeyword();
					return true;
				}
				return false;
			}
		});

		districtAdap = new DistrictAdap();
		districtLv.setAdapter(districtAdap);
		districtLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showDistrict(position);
			}
		});
		neighborhoodAdap = new NeighborhoodAdap();
		neighborhoodLv.setAdapter(neighborhoodAdap);
		neighborhoodLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				pickNeighborhood(position);
			}
		});
	}

	@Override
	public int getMainIndex() {
		return 0;
	}

	/* ******************** list ******************** */

	@Override
	public void onRefresh() {
		// Cursors back to -1 so the reply replaces the list; hasMore is left as it is.
		lastId = -1;
		lastDis = -1;
		getShops();
	}

	/**
	 * Starts the current search again from its first page.
	 */
	private void search() {
		// Stored before the request, so the state survives a reply that never comes.
		JiyangManager.getInstance(getContext()).cacheJiyangPageDate(jpd);
		setLocationName();
		// Lets the footer ask again after an earlier search ran out.
		hasMore = true;
		onRefresh();
	}

	private void getShops() {
		loading = true;
		ShopAPI api = new ShopAPI(getContext());
		// Keyword and district searches page by shop id; -1 is sent as null, the first page.
		String lastIdStr = lastId < 0 ? null : String.valueOf(lastId);
		switch (jpd.getSearchType()) {
			case SEARCH_NEAR:
				// Near relies on jpd holding a location; clickNear sets it together with the type.
				BgLocation location = jpd.getLocation();
				api.getShopByLoc(location.getLongitude(), location.getLatitude(), 0,
						lastDis < 0 ? null : String.valueOf(lastDis), getHttpCallBack());
				break;
			case SEARCH_KEYWORD:
				api.getShopByKeyWord(jpd.getCity(), jpd.getKeyWord(), lastIdStr, getHttpCallBack());
				break;
			// Any type other than near and keyword.
			default:
				api.getShopByDistrict(jpd.getCity(), jpd.getDistrict(), jpd.getNeighborhood(),
						lastIdStr, null, getHttpCallBack());
				break;
		}
	}

	/**
	 * loading is cleared first so the footer can ask again even when parsing fails.
	 */
	@HttpMethod({2, 4, 6})
	protected void tsShops(HttpTask task) {
		loading = false;
		try {
			JSONObject jo = new JSONObject(task.getJson());
			if (backResult(jo)) {
				ArrayList<Shop> list = JsonUtils.jsonArrayToBeans(Shop.class, backDataArray(jo));
				// The cursor checked depends on the type: after onRefresh lastDis is -1, so a near
				// reply replaces the list, while a keyword reply with lastId 57 is appended.
				boolean firstPage = shops == null
						|| (jpd.getSearchType() == SEARCH_NEAR ? lastDis < 0 : lastId < 0);
				if (firstPage) {
					shops = list;
				} else {
					shops.addAll(list);
				}
				// An empty page ends paging and leaves the cursors on the previous last shop.
				hasMore = !list.isEmpty();
				if (hasMore) {
					// Both cursors come from the last shop; getShops uses only the one its type
					// needs.
					Shop last = list.get(list.size() - 1);
					lastId = last.getShopId();
					lastDis = last.getDis();
				}
				shopAdap.setShop(shops);
				// Later pages and a hidden map leave the pins alone.
				if (firstPage && isVisible(baiduMv)) {
					showShopLocs();
				}
			} else {
				hasMore = false;
				shopAdap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			exception(task, e);
		}
		// Runs after success, failure and exception alike, releasing the pull-down header.
		hlv.onRefreshComplete();
	}

	@ClickMethod(R.id.jiyang_ib_near)
	protected void clickNear(View view) {
		// jpd stays unchanged until a fix comes back.
		LocManager.getInstance(getContext()).startLocation(new LocManager.LocCallBack() {
			@Override
			public void callBack(BgLocation location) {
				jpd.setLocation(location);
				jpd.setSearchType(SEARCH_NEAR);
				search();
			}
		});
	}

	private void searchKeyword() {
		// Trimmed first, so a box of spaces counts as empty.
		String keyWord = keywordEt.getText().toString().trim();
		if (StrUtils.isEmpty(keyWord)) {
			toast("请输入关键字");
			return;
		}
		inputHidden(keywordEt);
		jpd.setKeyWord(keyWord);
		jpd.setSearchType(SEARCH_KEYWORD);
		search();
	}

	private void setLocationName() {
		// Most specific name set: neighbourhood, else district, else city.
		String name = jpd.getCity();
		if (StrUtils.isNotBlank(jpd.getNeighborhood())) {
			name = jpd.getNeighborhood();
		} else if (StrUtils.isNotBlank(jpd.getDistrict())) {
			name = jpd.getDistrict();
		}
		setText(locationNameTv, name);
	}

	/* ******************** city panel ******************** */

	@ClickMethod(R.id.jiyang_rl_city_select)
	protected void clickCitySelect(View view) {
		if (isVisible(citySelectLl)) {
			closeCitySelect();
			return;
		}
		LocationManager lm = LocationManager.getInstance();
		// Read again on every opening, for the city jpd holds now.
		districts = lm.getDistricts(getContext(), jpd.getCity());
		neighborhoods = lm.getNeighborhoods(getContext(), jpd.getCity());
		int index = 0;
		if (districts != null && StrUtils.isNotBlank(jpd.getDistrict())) {
			// From 1, as slot 0 is the whole city; a stored district at position 3 opens row 3, no
			// match opens row 0.
			for (int i = 1; i < districts.length; i++) {
				if (districts[i].equals(jpd.getDistrict())) {
					index = i;
				}
			}
		}
		showDistrict(index);
		viewShow(citySelectLl);
		viewShow(shadowIv);
	}

	@ClickMethod(R.id.jiyang_iv_location_black_shadow)
	protected void clickShadow(View view) {
		closeCitySelect();
	}

	private void closeCitySelect() {
		viewGone(citySelectLl);
		viewGone(shadowIv);
	}

	/**
	 * Slot 0 ("全城") lists the open cities beside it; a district lists its neighbourhoods, "全部"
	 * first.
	 */
	private void showDistrict(int index) {
		// Set first, as the district adapter draws the pressed row from it.
		districtIndex = index;
		LocationManager lm = LocationManager.getInstance();
		if (index == 0) {
			rightItems = lm.getOpenCity(getContext());
		} else {
			rightItems = neighborhoods == null ? null : neighborhoods[index];
		}
		// The left list moves its pressed row, the right one shows new items.
		districtAdap.notifyDataSetChanged();
		neighborhoodAdap.notifyDataSetChanged();
		if (index == 0) {
			int cityIndex = lm.cityIndex(getContext(), jpd.getCity());
			// A negative index leaves the scroll where it was.
			if (cityIndex >= 0) {
				neighborhoodLv.setSelection(cityIndex);
			}
		}
	}

	private void pickNeighborhood(int position) {
		if (districtIndex == 0) {
			// A new city has its pins fetched if not yet stored; district and neighbourhood are
			// cleared either way, so the search covers the whole city.
			String city = rightItems[position];
			if (!city.equals(jpd.getCity())) {
				jpd.setCity(city);
				checkCityLocs();
			}
			jpd.setDistrict("");
			jpd.setNeighborhood("");
		} else {
			jpd.setDistrict(districts[districtIndex]);
			// A blank neighbourhood searches the whole district, and setLocationName then shows
			// the district.
			jpd.setNeighborhood(position == 0 ? "" : rightItems[position]);
		}
		jpd.setSearchType(SEARCH_DISTRICT);
		closeCitySelect();
		search();
	}

	/**
	 * Left list of the city panel, drawn from districts and districtIndex.
	 */
	private class DistrictAdap extends BaseAdap {

		@Override
		public int getCount() {
			return districts == null ? 0 : districts.length;
		}

		@Override
		public Object getItem(int position) {
			return districts[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Context getContext() {
			return getApplicationContext();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflated afresh each time, as the layout depends on whether the row is picked.
			View view = inflate(position == districtIndex
					? R.layout.a_act_jiyang_main_district_list_item_press
					: R.layout.a_act_jiyang_main_district_list_item_unpress);
			setText(findTextViewById(R.id.district_list_item_tv_district, view), districts[position]);
			return view;
		}
	}

	private class NeighborhoodAdap extends BaseAdap {

		@Override
		public int getCount() {
			return rightItems == null ? 0 : rightItems.length;
		}

		@Override
		public Object getItem(int position) {
			return rightItems[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Context getContext() {
			return getApplicationContext();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflate(R.layout.a_act_neighborhood_list_item);
			}
			setText(findTextViewById(R.id.neighborhood_list_item_tv_neighborhood, convertView), rightItems[position]);
			return convertView;
		}
	}

	/* ******************** map ******************** */

	@ClickMethod(R.id.jiyang_ib_show_type)
	protected void clickShowType(View view) {
		if (isVisible(baiduMv)) {
			viewGone(baiduMv);
			viewShow(hlv);
			setText(showTypeIb, "地图");
		} else {
			viewGone(hlv);
			viewShow(baiduMv);
			setText(showTypeIb, "列表");
			showShopLocs();
		}
	}

	/**
	 * The pins are read from the shoploc table, which ShopMapManager fills per city.
	 */
	private void checkCityLocs() {
		ShopMapManager smm = ShopMapManager.getInstance(getContext());
		// Fetched once per city; a city already present is not refreshed here.
		if (!smm.hasCity(jpd.getCity())) {
			smm.updateShopLocs(jpd.getCity());
		}
	}

	/**
	 * Centres the map on the located position for near, else on the first shop listed (the
	 * position when none), and asks for the pins between its corners.
	 */
	private void showShopLocs() {
		checkCityLocs();
		double lat = 0;
		double lon = 0;
		// Near ignores the list and centres on the located position.
		if (jpd.getSearchType() != SEARCH_NEAR && !collectionNoItem(shops)) {
			lat = shops.get(0).getLat();
			lon = shops.get(0).getLon();
		}
		// (0, 0) counts as no position and falls back to the location; with none, the centre stays
		// (0, 0).
		if (lat == 0 && lon == 0 && jpd.getLocation() != null) {
			lat = jpd.getLocation().getLatitude();
			lon = jpd.getLocation().getLongitude();
		}
		// Millionths of a degree, truncated: 30.5 gives 30500000.
		int latE6 = (int) (lat * 1E6);
		int lonE6 = (int) (lon * 1E6);
		baiduMv.setCenter(new GeoPoint(latE6, lonE6));
		// Spans at the current zoom, so the query covers the visible area around the new centre.
		int latHalf = baiduMv.getLatitudeSpan() / 2;
		int lonHalf = baiduMv.getLongitudeSpan() / 2;
		DataShopLoc.getShopLocs(getContext(),
				new GeoPoint(latE6 - latHalf, lonE6 - lonHalf),
				new GeoPoint(latE6 + latHalf, lonE6 + lonHalf),
				getDBCallBack());
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onDbCallBack(int dbTaskType, Object data) {
		// Other database tasks and a null result keep the current pins.
		if (dbTaskType != 0 || data == null) {
			return;
		}
		// Each result replaces all earlier pins.
		baiduMv.removeAllViews();
		for (ShopLoc loc : (ArrayList<ShopLoc>) data) {
			View pin = inflate(R.layout.a_act_jiyang_main_map_shop_location);
			setText(findTextViewById(R.id.shopNameTv, pin), loc.getName());
			// The tag carries the position to the shared click handler.
			pin.setTag(loc);
			pin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickPin((ShopLoc) v.getTag());
				}
			});
			GeoPoint point = new GeoPoint((int) (loc.getLatitude() * 1E6), (int) (loc.getLongitude() * 1E6));
			baiduMv.addView(pin, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, point));
		}
	}

	/**
	 * A pin knows only id, name and position, so the shop is read first.
	 */
	private void clickPin(ShopLoc loc) {
		dialog = getAlertDialog();
		new ShopAPI(getContext()).getShopDetail(loc.getId(), loc.getName(), getHttpCallBack());
	}

	@HttpMethod(8)
	protected void tsShopDetail(HttpTask task) {
		try {
			JSONObject jo = new JSONObject(task.getJson());
			if (backResult(jo)) {
				// Only the first element of the data array is read.
				Shop shop = JsonUtils.jsonObjectToBean(Shop.class, backDataArray(jo).getJSONObject(0));
				HttpParam param = task.getParam();
				// Name and id come from the request's parameters; the id must be a Long, or the
				// cast throws and the task goes to exception().
				shop.setShopName((String) param.getValue("name"));
				shop.setShopId((Long) param.getValue("id"));
				Intent intent = new Intent(getContext(), ActShopDetailNew.class);
				intent.putExtra("shop", shop);
				openAct(intent);
			} else {
				toast(backMessage(jo));
			}
		} catch (Exception e) {
			exception(task, e);
		}
		// Runs on every outcome, including an exception.
		dialogCancel(dialog);
	}
}
