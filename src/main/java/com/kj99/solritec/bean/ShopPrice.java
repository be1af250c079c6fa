/*
 * Holds a shop's dog and cat price objects and derives display values from them. getRange and
 * getMinPrice pass the dog day prices by size plus the cat day price to StringUtils helpers.
 * getPriceDays and getPriceMonths return the same kinds of values as arrays. Each of these reads
 * dog and cat without a null check, so both must be set before any of them is called.
 */
package com.kj99.solritec.bean;

import cn.solritec.core.utils.a.StringUtils;

import com.kj99.core.bean.BaseBean;

/**
 * 商铺价格
 */
public class ShopPrice extends BaseBean {
	private DogPrice dog;
	private CatPrice cat;
	private String[] priceMonths;

	public DogPrice getDog() {
		return dog;
	}

	public void setDog(DogPrice dog) {
		this.dog = dog;
	}

	public CatPrice getCat() {
		return cat;
	}

	public void setCat(CatPrice cat) {
		this.cat = cat;
	}

	@Override
	public String toString() {
		return "ShopPrice [dog=" + dog + ", cat=" + cat + "]";
	}

	/*
	 * 
	 * 获取价格区间
	 * 
	 * @return
	 */
	public String getRange() {
		SizePrice dogDay = dog.getDay();
		return StringUtils.priceRange(dogDay.getS(), dogDay.getM(),
				dogDay.getL(), dogDay.getXl(), dogDay.getVip(), cat.getDay());
	}

	/**
	 * 获取日注册的最小价格
	 * 
	 * @return
	 */
	public String getMinPrice() {
		SizePrice dogDay = dog.getDay();
		return StringUtils.getMin(dogDay.getS(), dogDay.getM(), dogDay.getL(),
				dogDay.getXl(), dogDay.getVip(), cat.getDay());
	}

	public String[] getPriceDays() {
		SizePrice dogDay = dog.getDay();
		return new String[] { dogDay.getS(), dogDay.getM(),
				dogDay.getL(), dogDay.getVip(), cat.getDay() };
	}

	/**
	 * Element order matches getPriceDays: dog S, M, L, VIP, then the cat month price last.
	 */
	public String[] getPriceMonths() {
		SizePrice dogMonth = dog.getMonth();
		return new String[] { dogMonth.getS(), dogMonth.getM(),
				dogMonth.getL(), dogMonth.getVip(), cat.getMonth() };
	}

}
