/*
 * Adapter contract: ViewSetting helpers, a settable linked Adap, and getString by resource id.
 */
package com.kj99.core.jiekou;

public interface Adap extends ViewSetting {
	public Adap getAdap();

	public void setAdap(Adap adap);

	public String getString(int id);
}
