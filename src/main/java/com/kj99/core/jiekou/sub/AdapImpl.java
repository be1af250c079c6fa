/*
 * Holds an Adap delegate and reuses ViewSettingImpl's view setup, resolving strings through the
 * Context given at construction.
 */
package com.kj99.core.jiekou.sub;

import android.content.Context;

import com.kj99.core.jiekou.Adap;

public class AdapImpl extends ViewSettingImpl implements Adap {
	private Adap adap;

	public AdapImpl(Adap adap, Context context) {
		super(context);
		this.adap = adap;
	}

	@Override
	public Adap getAdap() {
		return adap;
	}

	@Override
	public void setAdap(Adap adap) {
		this.adap = adap;
	}

	@Override
	public String getString(int resID) {
		return getContext().getString(resID);
	}
}
