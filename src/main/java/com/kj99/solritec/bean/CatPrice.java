package com.kj99.solritec.bean;

import com.kj99.core.bean.BaseBean;

/**
 * Cat prices by the day and by the month, as numeric text.
 */
public class CatPrice extends BaseBean {
	private String day;
	private String month;

	public String getDay() {
		return day;
	}

	public String getMonth() {
		return month;
	}

	@Override
	public String toString() {
		return "CatPrice [day=" + day + ", month=" + month + "]";
	}
}
