// Stand-in for the (modified) xUtils 2 ImageCallBack the app was built on: not served; this is a stand-in.
package com.lidroid.xutils.bitmap.callback;

import android.graphics.drawable.Drawable;

/**
 * Called on the main thread. backDrawable(null) means the image could not be loaded.
 */
public interface ImageCallBack {

	void onLoad(long valuesMaxValue, long valuesValue);

	void backDrawable(Drawable d);
}
