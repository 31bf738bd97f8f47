/*
 * A single static slot that hands a Bitmap from a tapped view to ImageDetailActivity, storing the
 * reference itself.
 */
package com.tellelin.framework.ui;

import android.graphics.Bitmap;

public class MBitmap {
	private MBitmap() {}
	
	private static Bitmap bitmap;
	
	public static Bitmap getBitmap() {
		return bitmap;
	}
	
	public static void setBitmap(Bitmap bitmap) {
		MBitmap.bitmap = bitmap;
	}

}
