package com.kj99.solritec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside the largest circle that fits it. The clip is applied in draw(), so a
 * picture set as the background is rounded too, not only the src.
 */
public class CircularImageNew extends ImageView {

	private final Path clipPath = new Path();

	public CircularImageNew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void draw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		clipPath.reset();
		clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		int saveCount = canvas.save();
		canvas.clipPath(clipPath);
		super.draw(canvas);
		canvas.restoreToCount(saveCount);
	}
}
