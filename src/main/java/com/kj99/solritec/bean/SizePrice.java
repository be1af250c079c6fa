package com.kj99.solritec.bean;

import com.kj99.core.bean.BaseBean;

/**
 * Dog prices by size (s, m, l, xl) and for the VIP room. Prices are numeric text; a blank one
 * means no such offer.
 */
public class SizePrice extends BaseBean {
	private String s;
	private String m;
	private String l;
	private String xl;
	private String vip;

	public String getS() {
		return s;
	}

	public String getM() {
		return m;
	}

	public String getL() {
		return l;
	}

	public String getXl() {
		return xl;
	}

	public String getVip() {
		return vip;
	}

	@Override
	public String toString() {
		return "SizePrice [s=" + s + ", m=" + m + ", l=" + l + ", xl=" + xl
				+ ", vip=" + vip + "]";
	}
}
