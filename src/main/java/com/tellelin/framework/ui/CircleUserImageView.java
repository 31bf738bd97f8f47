/*
 * Avatar image view that shows a user placeholder and loads remote images through Universal Image
 * Loader with CircleBitmapDisplayer, so loaded images appear circular. An empty URL resets it to
 * the placeholder. deleteCache removes a URL's disk-cache file.
 */
package com.tellelin.framework.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tellelin.ttqjh.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 用户头像控件
 *
 */
public class CircleUserImageView extends ImageView {
			
	public CircleUserImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defaultImage();
	}

	public CircleUserImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultImage();
	}

	public CircleUserImageView(Context context, Bitmap bitmap) {
		super(context);		
		defaultImage();
	}
	
	public CircleUserImageView(Context context, String url){
		super(context);	
		defaultImage();
		setImageUrl(url);
	}
	public CircleUserImageView(Context context) {
		super(context);	
		defaultImage();
	}

	private void defaultImage(){
		setScaleType(ImageView.ScaleType.FIT_XY);//控制图片的缩放类型
		// The placeholder is shown immediately, so the view has an image before any load starts.
		setImageResource(R.drawable.user);	
	}
	

	public void setImageUrl(String url){
		// Unlike AdImageView, a null or empty URL here actively resets the image to the
		// placeholder.
		if(url != null && !url.equals("")){
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)		
			.showImageOnLoading(R.drawable.user)
			.showImageForEmptyUri(R.drawable.user)
			.showImageOnFail(R.drawable.user)
			.displayer(new CircleBitmapDisplayer())
			.build();
			ImageLoader.getInstance().displayImage(url, new ImageViewAware(this), options);		
		}else
			setImageResource(R.drawable.user);
	}	
	
	/**
	 * Still shows the user drawable while loading but uses defaultId for empty or failed loads.
	 * This variant skips the memory cache and downsamples by an integer factor.
	 */
	public void setImageUrl(String url, int defaultId){
		if(url != null && !url.equals("")){
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(false)
			.cacheOnDisk(true)		
			.showImageOnLoading(R.drawable.user)
			.showImageForEmptyUri(defaultId)
			.showImageOnFail(defaultId)
			.displayer(new CircleBitmapDisplayer())
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.build();
			ImageLoader.getInstance().displayImage(url, new ImageViewAware(this), options);		
		}else
			setImageResource(defaultId);
	}
	
	public void setImageUrl(String url, ScaleType st){
		setImageUrl(url);
		// Applied after the load is requested, replacing the FIT_XY set by defaultImage.
		setScaleType(st);
	}

	public void deleteCache(String uri){
		// Removes only the disk-cache entry for the URI; the memory cache is not touched.
		ImageLoader.getInstance().getDiskCache().get(uri).delete();
	}

}
