/*
 * A full-screen viewer that puts the bitmap left in MBitmap into the ZoomImageView of
 * zoom_image_layout.
 */
package com.tellelin.framework.ui;

import android.os.Bundle;

import com.tellelin.framework.BaseActivity;
import com.tellelin.ttqjh.R;

public class ImageDetailActivity extends BaseActivity {

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zoom_image_layout);
		ZoomImageView zoomImageView = (ZoomImageView)findViewById(R.id.zoom_image_view);
		zoomImageView.setImageBitmap(MBitmap.getBitmap());
	}
	
	@Override public void onBackPressed() {
		// Clearing the shared slot drops its reference to the bitmap once the viewer closes.
		MBitmap.setBitmap(null);
		super.onBackPressed();
	}
	
}
