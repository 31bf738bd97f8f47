/*
 * Reads a list of image urls from the intent and passes it to ImageDetailsActivity.showImages,
 * starting at the first page; both screens use the image_details layout that showImages expects.
 */
package com.tellelin.framework.ui;

import android.os.Bundle;

import com.tellelin.framework.BaseActivity;
import com.tellelin.ttqjh.R;

/**
 * Full-screen pictures of a business, one per page: the urls of the "list" extra.
 */
public class ImageDetails4BusinessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_details);
		ImageDetailsActivity.showImages(this, getIntent().getStringArrayListExtra("list"), 0);
	}
}
