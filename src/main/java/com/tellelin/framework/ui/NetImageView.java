/*
 * Shows a remote picture over the itembg placeholder, stretched with FIT_XY. setImageUrl sends a
 * non-empty url to the shared ImageLoader with memory and disk caching; a null or empty url does
 * nothing.
 */
package com.tellelin.framework.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tellelin.framework.OnNetImageLoadListener;
import com.tellelin.ttqjh.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class NetImageView extends ImageView {

	public NetImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defaultImage();
	}
	
	public NetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultImage();
	}
	
	public NetImageView(Context context, Bitmap bitmap) {
		super(context);
		defaultImage();
	}
	
	public NetImageView(Context context, String url) {
		super(context);
		defaultImage();
		setImageUrl(url);
	}
	
	public NetImageView(Context context) {
		super(context);
		defaultImage();
	}
	
	private void defaultImage(){
		setScaleType(ScaleType.FIT_XY);//调整图片充满ImageView,不保持原图宽高
		setImageResource(R.drawable.itembg);
	}
	
	public void setImageUrl(String url, OnNetImageLoadListener onImageLoadListener) {
		setImageUrl(url);
	}
	
	public void setImageUrl(String url) {
		if (url != null && !url.equals("")) {
			
			// IN_SAMPLE_INT lets the loader decode with a whole-number subsampling factor chosen
			// from the target size. The displayer fades over 1000 ms only for pictures fetched
			// from the network; pictures from the disk or memory cache appear at once.
			DisplayImageOptions opt = new DisplayImageOptions.Builder()
			.cacheInMemory(true)//内存缓存
			.cacheOnDisk(true)//内置硬盘缓存
			.showImageOnLoading(R.drawable.itembg)//设置加载过程中展示的
			.showImageForEmptyUri(R.drawable.itembg)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.displayer(new FadeInBitmapDisplayer(1000, true, false, false))
			.showImageOnFail(R.drawable.itembg)
			.build();
			
			// Each call wraps this view anew, and the loader ties the request to the view, so a
			// later call for the same view supersedes an earlier one that is still loading.
			ImageLoader.getInstance().displayImage(url, new ImageViewAware(this), opt);
		}
	}
	
}
