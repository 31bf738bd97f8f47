/*
 * Shows a user picture. Every constructor first puts the R.drawable.user placeholder in FIT_XY,
 * and setImageUrl then hands a non-empty url to the shared ImageLoader singleton. The loader
 * fetches the picture off the main thread, keeps it only in the disk cache and passes the result
 * through CircleBitmapDisplayer. deleteCache removes a cached file by its key.
 */
package com.tellelin.framework.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tellelin.ttqjh.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 圆角 头像 通过CircleBitmapDisplayer设置，网络获取
 * 
 */
public class CircleUserImageViewM extends ImageView {

	public CircleUserImageViewM(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defaultImage();
	}
	
	public CircleUserImageViewM(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultImage();
	}
	
	public CircleUserImageViewM(Context context, Bitmap bitmap) {
		super(context);
		defaultImage();
	}
	
	public CircleUserImageViewM(Context context, String url) {
		super(context);
		defaultImage();
		setImageUrl(url);
	}
	
	public CircleUserImageViewM(Context context) {
		super(context);
		defaultImage();
	}
	
	private void defaultImage(){
		setScaleType(ScaleType.FIT_XY);//调整图片充满ImageView,不保持原图宽高
		setImageResource(R.drawable.user);
	}
	
	public void setImageUrl(String url) {
		if (url != null && !url.equals("")) {
			
			// Memory caching is off here, so a picture scrolled back into view is decoded again
			// from the disk cache rather than reused from memory.
			DisplayImageOptions opt = new DisplayImageOptions.Builder()
			//这里可以添加缓存
			.cacheInMemory(false)//内存缓存
			//内置硬盘缓存
			.cacheOnDisk(true)
			//设置加载过程中展示的
			.showImageOnLoading(R.drawable.user)
			.showImageForEmptyUri(R.drawable.user)
			.showImageOnFail(R.drawable.user)
			//这里设置图片圆角显示
			.displayer(new CircleBitmapDisplayer())
			.build();
		
			//执行异步代码
			ImageLoader.getInstance().displayImage(url, new ImageViewAware(this), opt);
		}else{
			setImageResource(R.drawable.user);
		}
	}
	
	/**
	 * Makes the same request as the one-argument form, except that a missing or failed image falls
	 * back to defaultImageId; the loading image stays R.drawable.user.
	 */
	public void setImageUrl(String url,int defaultImageId){
		if (url != null && !url.equals("")) {
			
			DisplayImageOptions opt = new DisplayImageOptions.Builder()
			//这里可以添加缓存
			.cacheInMemory(false)//内存缓存
			//内置硬盘缓存
			.cacheOnDisk(true)
			//设置加载过程中展示的
			.showImageOnLoading(R.drawable.user)
			.showImageForEmptyUri(defaultImageId)
			.showImageOnFail(defaultImageId)
			//这里设置图片圆角显示
			.displayer(new CircleBitmapDisplayer())
			.build();
		
			//执行异步代码
			ImageLoader.getInstance().displayImage(url, new ImageViewAware(this), opt);
		}else{
			setImageResource(defaultImageId);
		}
	}
	
	/**
	 * The scale type is set after the load call returns, so it replaces FIT_XY for both the
	 * placeholder and the picture that arrives later.
	 */
	public void setImageUrl(String url, ScaleType scaleType) {
		setImageUrl(url);
		setScaleType(scaleType);
	}

	public void deleteCache(String imagePath) {
		ImageLoader.getInstance().getDiskCache().get(imagePath).delete();
	}

}
