/*
 * Shows an avatar. Constructors put R.drawable.reg_toux in FIT_XY, and setImageUrl loads a
 * non-empty url through the shared ImageLoader with memory and disk caching. The loaded picture is
 * drawn with corners rounded by RoundedBitmapDisplayer.
 */
package com.tellelin.framework.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tellelin.ttqjh.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 头像 通过RoundedBitmapDisplayer设置圆角
 * 
 */
public class IconImageView extends ImageView {

	public IconImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defaultImage();
	}
	
	public IconImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultImage();
	}
	
	public IconImageView(Context context, Bitmap bitmap) {
		super(context);
		defaultImage();
	}
	
	public IconImageView(Context context, String url) {
		super(context);
		defaultImage();
		setImageUrl(url);
	}
	
	public IconImageView(Context context) {
		super(context);
		defaultImage();
	}
	
	private void defaultImage(){
		setScaleType(ScaleType.FIT_XY);//调整图片充满ImageView,不保持原图宽高
		setImageResource(R.drawable.reg_toux);
	}
	
	public void setImageUrl(String url) {
		// A null or empty url starts no request, so the view keeps whatever it already shows,
		// which is the placeholder on a new view.
		if (url != null && !url.equals("")) {
			
			// Because the radius is a fixed pixel count rather than dp, the corners look smaller
			// on denser screens.
			DisplayImageOptions opt = new DisplayImageOptions.Builder()
			//这里可以添加缓存
			.cacheInMemory(true)//内存缓存
			//内置硬盘缓存
			.cacheOnDisk(true)
			//设置加载过程中展示的
			.showImageOnLoading(R.drawable.reg_toux)
			.showImageForEmptyUri(R.drawable.reg_toux)
			.showImageOnFail(R.drawable.reg_toux)
			//这里设置图片圆角显示,圆角半径(px)
			.displayer(new RoundedBitmapDisplayer(10))
			.build();
			
			//执行异步代码
			ImageLoader.getInstance().displayImage(url, new ImageViewAware(this), opt);
		}
	}
	
	/**
	 * This runs after the load is queued, so the given scale type replaces FIT_XY for the
	 * placeholder and for the loaded picture alike.
	 */
	public void setImageUrl(String url, ScaleType scaleType) {
		setImageUrl(url);
		setScaleType(scaleType);
	}

}
