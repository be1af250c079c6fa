/*
 * Holds one order's fields, and each @JsonKey annotation names the key attached to that field.
 * Most values are kept as received: price and orderNum are strings, dates are strings, and times
 * and ids are longs. getTotalPrice derives a whole-number total from price, orderNum and the span
 * between the start and end dates, and returns 0 whenever any of these steps fails.
 */
package com.kj99.solritec.bean;

import cn.solritec.core.utils.a.DateUtils;

import com.kj99.core.bean.BaseBean;
import com.kj99.core.json.annotation.ClassType;
import com.kj99.core.json.annotation.JsonKey;

import java.util.ArrayList;

/**
 *	订单信息
 */
public class Order extends BaseBean{
	@JsonKey("uid")
	private long uid;//uid
	
	@JsonKey("contact_tel")
	private String contactTel;//联系电话
	
	@JsonKey("shop_id")
	private long shopId;//商店id
	
	@JsonKey("order_date_start")
	private String orderDateStart;
	
	@JsonKey("status")
	private String status;//订单状态
	
	@JsonKey("modified_time")
	private long modifiedTime;//修改时间
	
	@JsonKey("shop_logo")
	private String shopLogo;//商铺logo
	
	@JsonKey("date_range")
	private int dateRange;//期限
	
	@JsonKey("shop_name")
	private String shopName;//商铺名字
	
	@JsonKey("ip")
	private String ip;//ip
	
	@JsonKey("contacts")
	private String contacts;//联系人
	
	@JsonKey("id")
	private long id;
	
	@JsonKey("order_name")
	private String orderName;//商品名字
	
	@JsonKey("modified_uid")
	private long modifiedUid;
	
	/**
	 * This key uses a hyphen, unlike the underscore keys on the other fields, so it has to be
	 * matched exactly as written.
	 */
	@JsonKey("unit-price")
	private String price;//单价
	
	@JsonKey("order_date_end")
	private String orderDateEnd;//订单结束时间
	
	/**
	 * Held as a string and parsed to int only inside getTotalPrice.
	 */
	@JsonKey("order_num")
	private String orderNum;//宠物数量

	@JsonKey("dog_size")
	private String dogSize;//宠物大小
	
	@JsonKey("account")
	private double account;//总额
	
	@JsonKey("add_time")
	private long addTime;//添加时间
	
	@JsonKey("modified_ip")
	private String modifiedIp;//修改ip
	
	@JsonKey("order_type")
	private String orderType; //订单类型
	
	private String parameter;
	
	@JsonKey("sign_type")
	private String signType;
	
	private String sign;
	
	@JsonKey("shop_addr")
	private String shopAddr;
	
	@JsonKey("shop_map")
	@ClassType(Double.class)
	private ArrayList<Double> shopMap;
	
	@JsonKey("order_id")
	private String orderId;


	
	
	
	public String getParameter() {
		return parameter;
	}
	public void setParameter(String parameter) {
		this.parameter = parameter;
	}
	public String getSignType() {
		return signType;
	}
	public void setSignType(String signType) {
		this.signType = signType;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public ArrayList<Double> getShopMap() {
		return shopMap;
	}
	public void setShopMap(ArrayList<Double> shopMap) {
		this.shopMap = shopMap;
	}
	public String getShopAddr() {
		return shopAddr;
	}
	public void setShopAddr(String shopAddr) {
		this.shopAddr = shopAddr;
	}
	public long getUid() {
		return uid;
	}
	public void setUid(long uid) {
		this.uid = uid;
	}
	public String getContactTel() {
		return contactTel;
	}
	public void setContactTel(String contactTel) {
		this.contactTel = contactTel;
	}
	public long getShopId() {
		return shopId;
	}
	public void setShopId(long shopId) {
		this.shopId = shopId;
	}
	public String getOrderDateStart() {
		return orderDateStart;
	}
	public void setOrderDateStart(String orderDateStart) {
		this.orderDateStart = orderDateStart;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public long getModifiedTime() {
		return modifiedTime;
	}
	public void setModifiedTime(long modifiedTime) {
		this.modifiedTime = modifiedTime;
	}
	public String getShopLogo() {
		return shopLogo;
	}
	public void setShopLogo(String shopLogo) {
		this.shopLogo = shopLogo;
	}
	public int getDateRange() {
		return dateRange;
	}
	public void setDateRange(int dateRange) {
		this.dateRange = dateRange;
	}
	public String getShopName() {
		return shopName;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getContacts() {
		return contacts;
	}
	public void setContacts(String contacts) {
		this.contacts = contacts;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getOrderName() {
		return orderName;
	}
	public void setOrderName(String orderName) {
		this.orderName = orderName;
	}
	public long getModifiedUid() {
		return modifiedUid;
	}
	public void setModifiedUid(long modifiedUid) {
		this.modifiedUid = modifiedUid;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getOrderDateEnd() {
		return orderDateEnd;
	}
	public void setOrderDateEnd(String orderDateEnd) {
		this.orderDateEnd = orderDateEnd;
	}
	public String getOrderNum() {
		return orderNum;
	}
	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}
	public String getDogSize() {
		return dogSize;
	}
	public void setDogSize(String dogSize) {
		this.dogSize = dogSize;
	}
	public double getAccount() {
		return account;
	}
	public void setAccount(double account) {
		this.account = account;
	}
	public long getAddTime() {
		return addTime;
	}
	public void setAddTime(long addTime) {
		this.addTime = addTime;
	}
	public String getModifiedIp() {
		return modifiedIp;
	}
	public void setModifiedIp(String modifiedIp) {
		this.modifiedIp = modifiedIp;
	}
	
	
	
	public String getOrderType() {
		return orderType;
	}
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
//	单价*数量*天数
	public int getTotalPrice(){
		int total=0;
		// Any exception inside the block is swallowed, so the method returns 0. This happens for a
		// null or non-integer price or orderNum (parseInt throws NumberFormatException on "30.5"
		// or null) and for any failure in DateUtils.between.
		try {
			int unitPrice=Integer.parseInt(price);
			int count=Integer.parseInt(orderNum);
			// The day count comes from DateUtils.between applied to the start and end strings in
			// that order.
			int days=DateUtils.between(orderDateStart,orderDateEnd);
			total=unitPrice*count*days;
		} catch (Exception e) {
		}
		return total;
	}
	
	@Override
	public String toString() {
		return "Order [uid=" + uid + ", contactTel=" + contactTel + ", shopId="
				+ shopId + ", orderDateStart=" + orderDateStart + ", status="
				+ status + ", modifiedTime=" + modifiedTime + ", shopLogo="
				+ shopLogo + ", dateRange=" + dateRange + ", shopName="
				+ shopName + ", ip=" + ip + ", contacts=" + contacts + ", id="
				+ id + ", orderName=" + orderName + ", modifiedUid="
				+ modifiedUid + ", price=" + price + ", orderDateEnd="
				+ orderDateEnd + ", orderNum=" + orderNum + ", dogSize="
				+ dogSize + ", account=" + account + ", addTime=" + addTime
				+ ", modifiedIp=" + modifiedIp + ", orderType=" + orderType
				+ ", shopAddr=" + shopAddr + ", shopMap=" + shopMap
				+ ", orderId=" + orderId + "]";
	}
	
	

	
	
}
