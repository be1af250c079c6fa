/*
 * Holds one shop's details, prices, album and scores, and each @JsonKey annotation names the key
 * for its field. Location fields, city, area, province, distance, comment and hezuo have no key.
 * isShop turns the integer flag into a boolean. addShop merges a detail subset from another Shop
 * and recomputes the picture count from the album it receives.
 */
package com.kj99.solritec.bean;

import com.kj99.core.bean.BaseBean;
import com.kj99.core.json.annotation.ClassType;
import com.kj99.core.json.annotation.JsonKey;

import java.util.ArrayList;

public class Shop extends BaseBean{
	@JsonKey("district")
	private String district;
	private long uid;
	private double lon;
	private double lat;
	@JsonKey("shop_tel")
	private String shopTel;
	@JsonKey("shop_album")
	@ClassType(String.class)
	private ArrayList<String> shopAlbum;
	@JsonKey("shop_id")
	private long shopId;
	@JsonKey("shop_skill")
	private String shopSkill;
	@JsonKey("price_ratio")
	private String priceRatio;
	@JsonKey("shop_mobile")
	private String shopMobile;
	@JsonKey("shop_logo")
	private String shopLogo;
	@JsonKey("shop_desc")
	private String shopDesc;
	@JsonKey("shop_type")
	private String shopType;
	@JsonKey("shop_hours")
	private String shopHours;
	@JsonKey("shop_name")
	private String shopName;
	private String city;
	@JsonKey("price_type")
	private String priceType;
	@JsonKey("shop_addr")
	private String shopAddr;
	@JsonKey("shop_price")
	private ShopPrice shopPrice;
	private String area;
	@JsonKey("services")
	private String services;//经营的业务
	/**
	 * -1 is the starting distance until setDis is called, so a value of -1 means no distance has
	 * been set.
	 */
	private double dis=-1;
	private String province;
	
	
	public String getServices() {
		return services;
	}


	public void setServices(String services) {
		this.services = services;
	}


	@JsonKey("add_time")
	private long addTime;
	@JsonKey("shop_pic_count")
	private int shopPicCount;
	private Comment comment;
	private int hezuo;
	
	public Comment getComment() {
		return comment;
	}


	public void setComment(Comment comment) {
		this.comment = comment;
	}


	public int getHezuo() {
		return hezuo;
	}


	public void setHezuo(int hezuo) {
		this.hezuo = hezuo;
	}


	/**
	 * Starts at 1, so a Shop whose flag was never changed reports true from isShop().
	 */
	@JsonKey("is_shop")
	private int isShop=1;
	
	/**
	 * Only exactly 1 counts as true; 0, 2 or any other value gives false.
	 */
	public boolean isShop() {
		return isShop==1;
	}


	@JsonKey("modified_time")
	private long modifiedTime;
	
	public long getModifiedTime() {
		return modifiedTime;
	}


	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}


	@JsonKey("shop_score")
	private double shopScore;
	
	
	
	public String getDistrict() {
		return district;
	}


	public void setDistrict(String district) {
		this.district = district;
	}


	public long getUid() {
		return uid;
	}


	public void setUid(long uid) {
		this.uid = uid;
	}


	public double getLon() {
		return lon;
	}


	public void setLon(double lon) {
		this.lon = lon;
	}


	public double getLat() {
		return lat;
	}


	public void setLat(double lat) {
		this.lat = lat;
	}


	public String getShopTel() {
		return shopTel;
	}


	public void setShopTel(String shopTel) {
		this.shopTel = shopTel;
	}


	public ArrayList<String> getShopAlbum() {
		return shopAlbum;
	}


	public void setShopAlbum(ArrayList<String> shopAlbum) {
		this.shopAlbum = shopAlbum;
	}


	public long getShopId() {
		return shopId;
	}


	public void setShopId(long shopId) {
		this.shopId = shopId;
	}


	public String getShopSkill() {
		return shopSkill;
	}


	public void setShopSkill(String shopSkill) {
		this.shopSkill = shopSkill;
	}


	public String getPriceRatio() {
		return priceRatio;
	}


	public void setPriceRatio(String priceRatio) {
		this.priceRatio = priceRatio;
	}


	public String getShopMobile() {
		return shopMobile;
	}


	public void setShopMobile(String shopMobile) {
		this.shopMobile = shopMobile;
	}


	public String getShopLogo() {
		return shopLogo;
	}


	public void setShopLogo(String shopLogo) {
		this.shopLogo = shopLogo;
	}


	public String getShopDesc() {
		return shopDesc;
	}


	public void setShopDesc(String shopDesc) {
		this.shopDesc = shopDesc;
	}


	public String getShopType() {
		return shopType;
	}


	public void setShopType(String shopType) {
		this.shopType = shopType;
	}


	public String getShopHours() {
		return shopHours;
	}


	public void setShopHours(String shopHours) {
		this.shopHours = shopHours;
	}


	public String getShopName() {
		return shopName;
	}


	public void setShopName(String shopName) {
		this.shopName = shopName;
	}


	public String getCity() {
		return city;
	}


	public void setCity(String city) {
		this.city = city;
	}


	public String getPriceType() {
		return priceType;
	}


	public void setPriceType(String priceType) {
		this.priceType = priceType;
	}


	public String getShopAddr() {
		return shopAddr;
	}


	public void setShopAddr(String shopAddr) {
		this.shopAddr = shopAddr;
	}


	public String getArea() {
		return area;
	}


	public void setArea(String area) {
		this.area = area;
	}


	public double getDis() {
		return dis;
	}


	public void setDis(double dis) {
		this.dis = dis;
	}


	public String getProvince() {
		return province;
	}


	public void setProvince(String province) {
		this.province = province;
	}


	public long getAddTime() {
		return addTime;
	}


	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}


	public int getShopPicCount() {
		return shopPicCount;
	}


	public void setShopPicCount(int shopPicCount) {
		this.shopPicCount = shopPicCount;
	}


	public ShopPrice getShopPrice() {
		return shopPrice;
	}


	public void setShopPrice(ShopPrice shopPrice) {
		this.shopPrice = shopPrice;
	}


	/**
	 * district, services, comment, hezuo, isShop, modifiedTime and shopScore are not included in
	 * this string.
	 */
	@Override
	public String toString() {
		return "Shop [uid=" + uid + ", lon=" + lon + ", lat=" + lat
				+ ", shopTel=" + shopTel + ", shopAlbum=" + shopAlbum
				+ ", shopId=" + shopId + ", shopSkill=" + shopSkill
				+ ", priceRatio=" + priceRatio + ", shopMobile=" + shopMobile
				+ ", shopLogo=" + shopLogo + ", shopDesc=" + shopDesc
				+ ", shopType=" + shopType + ", shopHours=" + shopHours
				+ ", shopName=" + shopName + ", city=" + city + ", priceType="
				+ priceType + ", shopAddr=" + shopAddr + ", shopPrice="
				+ shopPrice + ", area=" + area + ", dis=" + dis + ", province="
				+ province + ", addTime=" + addTime + ", shopPicCount="
				+ shopPicCount + "]";
	}


	public double getShopScore() {
		return shopScore;
	}


	public void setShopScore(double shopScore) {
		this.shopScore = shopScore;
	}

	
	/**
	 * Copies district, album, price, address, hours, score, type and description from shop. This
	 * object's own shopId, shopName, logo, phone numbers and coordinates stay unchanged.
	 */
	public void addShop(Shop shop){
		this.district=shop.getDistrict();
		// The album list is shared with shop, not duplicated.
		this.shopAlbum=shop.getShopAlbum();
		// The picture count is taken from the new album rather than copied from
		// shop.getShopPicCount(): an album of 4 entries gives 4, and a null album gives 0.
		shopPicCount=shopAlbum==null?0:shopAlbum.size();
		this.shopPrice=shop.getShopPrice();
		this.shopAddr=shop.getShopAddr();
		this.shopHours=shop.getShopHours();
		this.shopScore=shop.getShopScore();
		this.shopType=shop.getShopType();
		this.shopDesc=shop.getShopDesc();
	}
	

}
