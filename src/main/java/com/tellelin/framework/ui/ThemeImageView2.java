/*
 * Works the same way as ThemeImageView, except that it starts out showing the empty_photo resource
 * and uses that picture for loading, empty URIs and failures. Because every constructor sets that
 * resource, getDrawable in setImageUrl normally returns it or a previously loaded picture. That
 * image stays visible while the new one loads and is cached in memory and on disk.
 */
package com.tellelin.framework.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tellelin.ttqjh.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class ThemeImageView2 extends ImageView {
	public ThemeImageView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defaultImage();
	}

	public ThemeImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultImage();
	}

	public ThemeImageView2(Context context, Bitmap bitmap) {
		super(context);
		defaultImage();
	}

	public ThemeImageView2(Context context, String url) {
		super(context);
		defaultImage();
		setImageUrl(url);
	}

	public ThemeImageView2(Context context) {
		super(context);
		defaultImage();
	}

	private void defaultImage() {
		setScaleType(ScaleType.FIT_XY);
		// This placeholder stays until setImageUrl is called with a non-empty URL.
		setImageResource(R.drawable.empty_photo);
	}

	public void setImageUrl(String url) {
		if (url == null || url.equals("")) {
			return;
		}

		Drawable cachedDrawable = getDrawable();
		// This branch runs when the view's drawable has been cleared since construction.
		if (cachedDrawable == null) {
			cachedDrawable = getContext().getResources().getDrawable(
					R.drawable.empty_photo);
		}
		DisplayImageOptions config = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(cachedDrawable)
				.showImageForEmptyUri(R.drawable.empty_photo)
				.showImageOnFail(R.drawable.empty_photo).build();

		ImageLoader.getInstance().displayImage(url, new ImageViewAware(this),
				config);
	}

	/**
	 * The load is queued first, and the new scale type then replaces FIT_XY.
	 */
	public void setImageUrl(String url, ScaleType scaleType) {
		setImageUrl(url);
		setScaleType(scaleType);
	}
}
