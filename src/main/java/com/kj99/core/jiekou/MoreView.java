/*
 * Supplies one extra View on demand, built by the implementer.
 */
package com.kj99.core.jiekou;

import android.view.View;

public interface MoreView {
	/** 初始化一个视图 **/
	public View moreView();
}
