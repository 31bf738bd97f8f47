/*
 * An ImageView whose touch events all go to a ScaleGestureDetector. Each scale step multiplies the
 * current image matrix around the pinch focus and switches the view to MATRIX scaling. The first
 * step therefore starts from the FIT_CENTER placement.
 */
package com.tellelin.framework.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that starts fitted to the view and zooms with a two-finger pinch.
 */
public class ZoomImageView extends ImageView {
	private ScaleGestureDetector detector;

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoomImageView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		// FIT_CENTER works out the first image matrix that the first pinch then starts from.
		setScaleType(ScaleType.FIT_CENTER);
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				// The fitted matrix is the starting point of the first pinch.
				Matrix m = new Matrix(getImageMatrix());
				// Example: a factor of 1.1 with focus (100, 200) enlarges the image by 10% and
				// keeps that screen point fixed.
				m.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
				// setImageMatrix only takes effect under MATRIX; under FIT_CENTER the view keeps
				// working out its own matrix.
				setScaleType(ScaleType.MATRIX);
				setImageMatrix(m);
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		detector.onTouchEvent(event);
		// Returning true claims the whole gesture, so the detector also gets the second finger's
		// events.
		return true;
	}
}
