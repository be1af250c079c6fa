/*
 * Supplies a wheel's item count, the string at each index, and a maximum length.
 */
package com.kj99.solritec.view.wheelview;

public interface WheelAdapter {
	public int getItemsCount();
	
	public String getItem(int index);
	
	public int getMaximumLength();
}
