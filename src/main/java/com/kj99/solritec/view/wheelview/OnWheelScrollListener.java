/*
 * Callback pair signalling when scrolling of a WheelView starts and when it finishes.
 */
package com.kj99.solritec.view.wheelview;

public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);
	
	void onScrollingFinished(WheelView wheel);
}
