/*
 * Image view for user pictures. It starts with the user resource in FIT_XY and loads URLs through
 * the shared Universal Image Loader with rounded corners of radius 10 pixels, caching in memory
 * and on disk. Unlike the theme views, an empty URL is not ignored: it replaces the picture with a
 * fallback, either the caller's resource id or user. The overloads that take a ScaleType run the
 * matching load first and then change the scale type.
 */
package com.tellelin.framework.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.tellelin.ttqjh.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class UserImageView extends ImageView {
	public UserImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defaultImage();
	}

	public UserImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultImage();
	}

	public UserImageView(Context context, Bitmap bitmap) {
		super(context);
		defaultImage();
	}

	public UserImageView(Context context, String url, int defaultIconId) {
		super(context);
		defaultImage();
		setImageUrl(url, defaultIconId);
	}

	public UserImageView(Context context) {
		super(context);
		defaultImage();
	}

	private void defaultImage() {
		setScaleType(ScaleType.FIT_XY);
		setImageResource(R.drawable.user);
	}

	public void setImageUrl(String url, int defaultIconId) {
		// A null or empty URL shows defaultIconId directly without calling the loader. The same id
		// is also the loading, empty-URI and failure image.
		if (url == null || url.equals("")) {
			setImageResource(defaultIconId);
		} else {
			DisplayImageOptions config = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.showImageOnLoading(defaultIconId)
					.showImageForEmptyUri(defaultIconId)
					.showImageOnFail(defaultIconId)
					.displayer(new RoundedBitmapDisplayer(10)).build();
			// Here the view is wrapped in ImageViewAware. setImageUrl(String) instead passes the
			// view itself together with a listener.
			ImageLoader.getInstance().displayImage(url, new ImageViewAware(this), config);
		}
	}
	
	public void setImageUrl(String url) {
		if (url == null || url.equals("")) {
			setImageResource(R.drawable.user);
		} else {
			DisplayImageOptions config = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.showImageOnLoading(R.drawable.user)
					.showImageForEmptyUri(R.drawable.user)
					.showImageOnFail(R.drawable.user)
					.displayer(new RoundedBitmapDisplayer(10)).build();
			// Every callback of this listener is empty, so load events change nothing beyond what
			// the options already display.
			ImageLoader.getInstance().displayImage(url, this, config, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
	}

	/**
	 * The scale type is applied after the load is queued, replacing FIT_XY.
	 */
	public void setImageUrl(String url, int defaultIconId, ScaleType scaleType) {
		setImageUrl(url, defaultIconId);
		setScaleType(scaleType);
	}
	
	public void setImageUrl(String url, ScaleType scaleType) {
		setImageUrl(url);
		setScaleType(scaleType);
	}
}
