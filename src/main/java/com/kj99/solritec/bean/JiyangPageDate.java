/*
 * Holds the search state for a page of shops: search type, location, city, district, neighborhood,
 * keyword and the result list. defaultSetting fills in a starting state. copy transfers another
 * instance's state into this one.
 */
package com.kj99.solritec.bean;

import com.kj99.core.bean.BaseBean;

import java.util.ArrayList;

public class JiyangPageDate extends BaseBean{
	private int searchType;
	private ArrayList<Shop> shops;
	private BgLocation location;
	private String city;
	private String district;
	private String neighborhood;
	private String keyWord;
	public int getSearchType() {
		return searchType;
	}
	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}
	public ArrayList<Shop> getShops() {
		return shops;
	}
	public void setShops(ArrayList<Shop> shops) {
		this.shops = shops;
	}
	public BgLocation getLocation() {
		return location;
	}
	public void setLocation(BgLocation location) {
		this.location = location;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getNeighborhood() {
		return neighborhood;
	}
	public void setNeighborhood(String neighborhood) {
		this.neighborhood = neighborhood;
	}
	public String getKeyWord() {
		return keyWord;
	}
	public void setKeyWord(String keyWord) {
		this.keyWord = keyWord;
	}
	/**
	 * Resets to search type 1 and a new location whose province and city both use the same string
	 * as the city field. It stores 116.403856 as longitude and 39.915184 as latitude, with empty
	 * address, district and neighborhood. keyWord and shops are left as they were.
	 */
	public void defaultSetting(){
		searchType=1;
		location=new BgLocation();
		location.setProvince("北京市");
		location.setCity("北京市");
		location.setLongitude(116.403856);
		location.setLatitude(39.915184);
		location.setAddStr("");
		location.setDistrict("");
		city="北京市";
		district="";
		neighborhood="";
	}
	@Override
	public String toString() {
		return "JiyangPageDate [searchType=" + searchType + ", shops=" + shops
				+ ", location=" + location + ", city=" + city + ", district="
				+ district + ", neighborhood=" + neighborhood + ", keyWord="
				+ keyWord + "]";
	}
	/**
	 * The location object and the shops list are shared with jpd, not duplicated, so later changes
	 * to either are seen by both instances.
	 */
	public void copy(JiyangPageDate jpd) {
		city=jpd.city;
		district=jpd.district;
		keyWord=jpd.keyWord;
		location=jpd.location;
		neighborhood=jpd.neighborhood;
		searchType=jpd.searchType;
		shops=jpd.shops;
	}
	
}
