/*
 * A static slot for handing one Bitmap between parts of the app.
 */
package com.kj99.solritec.manager;

import android.graphics.Bitmap;

public class BitmapManager {
	
	public static Bitmap bitmap;

}
