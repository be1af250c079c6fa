/*
 * Click wiring by view, by id, or by id inside parentView.
 */
package com.kj99.core.jiekou;

import android.view.View;

public interface OnClick {
	public void setClick(View view);

	public void setClick(int viewId);

	public void setClick(int viewId, View parentView);
}
