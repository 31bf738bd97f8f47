/*
 * Image view that loads a picture from a URL through the shared Universal Image Loader and
 * stretches it to fill the view. Every constructor sets FIT_XY. setImageUrl builds display options
 * that cache in memory and on disk, then hands the view to the loader. While loading, the view
 * keeps showing whatever drawable it already has, or the theme_default resource if it has none.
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

public class ThemeImageView extends ImageView {
	public ThemeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defaultImage();
	}

	public ThemeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultImage();
	}

	public ThemeImageView(Context context, Bitmap bitmap) {
		super(context);
		defaultImage();
	}

	public ThemeImageView(Context context, String url) {
		super(context);
		defaultImage();
		setImageUrl(url);
	}

	public ThemeImageView(Context context) {
		super(context);
		defaultImage();
	}
	
	private void defaultImage() {
		setScaleType(ScaleType.FIT_XY);
	}

	public void setImageUrl(String url) {
		// A null or empty URL returns at once and leaves the current picture as it is. No fallback
		// image is shown in that case.
		if (url == null || url.equals("")) {
			return;
		}
		
		Drawable cachedDrawable = getDrawable();
		if (cachedDrawable == null) {
			// Used when the view shows nothing yet, for example straight after any constructor,
			// since defaultImage sets no picture here.
			cachedDrawable = getContext().getResources().getDrawable(
					R.drawable.theme_default);
		}
		DisplayImageOptions config = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.showImageOnLoading(cachedDrawable)
				.showImageForEmptyUri(R.drawable.theme_default)
				.showImageOnFail(R.drawable.theme_default).build();
		
		ImageLoader.getInstance().displayImage(url, new ImageViewAware(this),
				config);
	}
	
	/**
	 * The scale type is set after the load request is queued. It replaces the FIT_XY default for
	 * whatever picture ends up shown.
	 */
	public void setImageUrl(String url, ScaleType scaleType) {
		setImageUrl(url);
		setScaleType(scaleType);
	}

}
