/*
 * Callback receiving a WheelView together with its previous and new integer values.
 */
package com.kj99.solritec.view.wheelview;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
