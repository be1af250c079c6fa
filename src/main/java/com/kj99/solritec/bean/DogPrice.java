/*
 * Holds a day SizePrice and a month SizePrice, with getters, setters and a toString that prints
 * both.
 */
package com.kj99.solritec.bean;

import com.kj99.core.bean.BaseBean;

public class DogPrice extends BaseBean{
	private SizePrice day;
	private SizePrice month;
	public SizePrice getDay() {
		return day;
	}
	public void setDay(SizePrice day) {
		this.day = day;
	}
	public SizePrice getMonth() {
		return month;
	}
	public void setMonth(SizePrice month) {
		this.month = month;
	}
	@Override
	public String toString() {
		return "DogPrice [day=" + day + ", month=" + month + "]";
	}
}
