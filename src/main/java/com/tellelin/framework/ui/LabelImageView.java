/*
 * A RelativeLayout holding one inflated view_label_image layout, made of an ImageView for a loaded
 * picture and a TextView for a caption. Every constructor builds these child views. setImageUrl
 * loads into the inner ImageView with rounded corners, while setImageThumbnail sets the caption
 * and loads without the rounding displayer. Both use the shared ImageLoader with memory and disk
 * caching, with reg_toux as the placeholder.
 */
package com.tellelin.framework.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellelin.ttqjh.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * 头像 通过RoundedBitmapDisplayer设置圆角
 * 
 */
public class LabelImageView extends RelativeLayout {
	/**
	 * Used only while inflating in defaultImage; nothing after construction reads it.
	 */
	private LayoutInflater li;
	/**
	 * The inner image target: every load and scale-type change goes to this view, not to the
	 * layout itself.
	 */
	private ImageView iv;
	private TextView tv;
	
	public LabelImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defaultImage();
	}
	
	public LabelImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultImage();
	}
	
	public LabelImageView(Context context, Bitmap bitmap) {
		super(context);
		defaultImage();
	}
	
	public LabelImageView(Context context, String url) {
		super(context);
		defaultImage();
		setImageUrl(url);
	}
	
	public LabelImageView(Context context) {
		super(context);
		defaultImage();
	}
	
	private void defaultImage(){
		// Clearing first leaves exactly one inflated child, even if this runs on a layout that
		// already has children.
		removeAllViews();
		li = LayoutInflater.from(getContext());
		// With a null parent, the inflated root gets no layout params from its XML; addView below
		// gives it RelativeLayout's default wrap-content params.
		RelativeLayout rl = (RelativeLayout)li.inflate(R.layout.view_label_image, null);
		iv = (ImageView)rl.findViewById(R.id.iv);
		tv = (TextView)rl.findViewById(R.id.tv);
		iv.setScaleType(ImageView.ScaleType.FIT_XY);//调整图片充满ImageView,不保持原图宽高
		iv.setImageResource(R.drawable.reg_toux);
		addView(rl);
	}
	
	public void setImageUrl(String url) {
		if (url != null && !url.equals("")) {
			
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
			.displayer(new RoundedBitmapDisplayer(5))
			.build();
			
			//执行异步代码
			ImageLoader.getInstance().displayImage(url, new ImageViewAware(iv), opt);
		}
	}
	
	public void setImageThumbnail(String url, String label) {
		// The caption is set even when url is null or empty; in that case the image is left as it
		// was.
		tv.setText(label);
		if (url != null && !url.equals("")) {
			
			DisplayImageOptions opt = new DisplayImageOptions.Builder()
			//这里可以添加缓存
			.cacheInMemory(true)//内存缓存
			//内置硬盘缓存
			.cacheOnDisk(true)
			//设置加载过程中展示的
			.showImageOnLoading(R.drawable.reg_toux)
			.showImageForEmptyUri(R.drawable.reg_toux)
			.showImageOnFail(R.drawable.reg_toux)
			.build();
			
			//执行异步代码
			ImageLoader.getInstance().displayImage(url, new ImageViewAware(iv), opt);
		}
	}
	
	public void setImageUrl(String url, ImageView.ScaleType scaleType) {
		setImageUrl(url);
		iv.setScaleType(scaleType);
	}

}
