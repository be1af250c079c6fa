// Stand-in for the Baidu map SDK (com.baidu.mapapi.map) MapView: a plain FrameLayout, no tiles, no key, no panning.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Shows a fixed span of LATITUDE_SPAN x LONGITUDE_SPAN micro-degrees around the centre. Children
 * added with MapView.LayoutParams stand at their point, with the bottom centre of the child on it
 * (a marker); they take their own click listeners.
 */
public class MapView extends FrameLayout {

	private static final int LATITUDE_SPAN = 50000;
	private static final int LONGITUDE_SPAN = 50000;

	private GeoPoint center;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCenter(GeoPoint point) {
		center = point;
		requestLayout();
	}

	/**
	 * Height of the visible area in micro-degrees.
	 */
	public int getLatitudeSpan() {
		return LATITUDE_SPAN;
	}

	/**
	 * Width of the visible area in micro-degrees.
	 */
	public int getLongitudeSpan() {
		return LONGITUDE_SPAN;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (center == null) {
			return;
		}
		int w = right - left;
		int h = bottom - top;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (!(child.getLayoutParams() instanceof LayoutParams)) {
				continue;
			}
			GeoPoint p = ((LayoutParams) child.getLayoutParams()).point;
			if (p == null) {
				continue;
			}
			// West edge at x 0, north edge at y 0.
			int x = (int) ((long) (p.getLongitudeE6() - center.getLongitudeE6() + LONGITUDE_SPAN / 2) * w / LONGITUDE_SPAN);
			int y = (int) ((long) (center.getLatitudeE6() + LATITUDE_SPAN / 2 - p.getLatitudeE6()) * h / LATITUDE_SPAN);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			child.layout(x - cw / 2, y - ch, x - cw / 2 + cw, y);
		}
	}

	/**
	 * Places a child at a point of the map.
	 */
	public static class LayoutParams extends FrameLayout.LayoutParams {

		public GeoPoint point;

		public LayoutParams(int width, int height, GeoPoint point) {
			super(width, height);
			this.point = point;
		}
	}
}
