package com.kj99.core.bean;

/**
 * A width and height in pixels.
 */
public class WH {

	private int w;
	private int h;

	public int getW() {
		return w;
	}

	public void setW(int w) {
		this.w = w;
	}

	public int getH() {
		return h;
	}

	public void setH(int h) {
		this.h = h;
	}
}
