/*
 * An image loader display step that crops the loaded bitmap to a centered square and rounds it
 * fully with BitmapUtils before it hands the result to the target view.
 */
package com.tellelin.framework.ui;

import android.graphics.Bitmap;

import com.tellelin.framework.utils.BitmapUtils;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Shows the loaded bitmap as a circle: the centered square, with corners of half its side.
 */
public class CircleBitmapDisplayer implements BitmapDisplayer {

	@Override
	public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// Example: a 200x300 bitmap gives size 200, so the crop starts at (0, 50).
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
		// A radius of half the side turns the square into a circle; for a side of 200 the radius
		// is 100.
		imageAware.setImageBitmap(BitmapUtils.toRoundCorner(square, size / 2));
	}
}
