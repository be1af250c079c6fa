/*
 * Keeps the last city name, the last Coordinate and a cached list of shops. The getters and
 * setters store and return the same references they were given.
 */
package com.kj99.solritec.bean;

import com.kj99.core.bean.BaseBean;

import java.util.ArrayList;

public class LastLocInfo extends BaseBean{
	private String lastCity;
	private Coordinate lastCoordinate;
	private ArrayList<Shop> cacheShops;
	public String getLastCity() {
		return lastCity;
	}
	public void setLastCity(String lastCity) {
		this.lastCity = lastCity;
	}
	public Coordinate getLastCoordinate() {
		return lastCoordinate;
	}
	public void setLastCoordinate(Coordinate lastCoordinate) {
		this.lastCoordinate = lastCoordinate;
	}
	public ArrayList<Shop> getCacheShops() {
		return cacheShops;
	}
	public void setCacheShops(ArrayList<Shop> cacheShops) {
		this.cacheShops = cacheShops;
	}
	
}
