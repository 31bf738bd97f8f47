package com.tellelin.framework.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.tellelin.ttqjh.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class Click4DetailImageView extends ImageView {

	public Click4DetailImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defaultImage();
	}
	
	public Click4DetailImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultImage();
	}
	
	public Click4DetailImageView(Context context, Bitmap bitmap) {
		super(context);
		defaultImage();
	}
	
	public Click4DetailImageView(Context context, String url) {
		super(context);
		defaultImage();
		setImageUrl(url);
	}
	
	public Click4DetailImageView(Context context) {
		super(context);
		defaultImage();
	}
	
	private void defaultImage(){
		setScaleType(ScaleType.FIT_XY);//调整图片充满ImageView,不保持原图宽高
		setImageResource(R.drawable.empty_photo);
	}
	
	/**
	 * The loading placeholder is whatever drawable the view holds now, so a reused view keeps its
	 * old picture until the new one arrives. empty_photo is used only when nothing is set. A null
	 * or empty url hides the view with GONE, so it takes no layout space; a url shows it again.
	 * The loaded picture opens in the detail screen on a tap.
	 */
	public void setImageUrl(String url) {
		if (url != null && !url.equals("")) {
			setVisibility(View.VISIBLE);
			Drawable drawable = getDrawable();
			if(drawable==null){
				drawable = getContext().getResources().getDrawable(R.drawable.empty_photo);
			}
			DisplayImageOptions opt = new DisplayImageOptions.Builder()
			.cacheInMemory(true)//内存缓存
			.cacheOnDisk(true)//内置硬盘缓存
			.showImageOnLoading(drawable)//设置加载过程中展示的
			.showImageForEmptyUri(R.drawable.empty_photo)
			.showImageOnFail(R.drawable.empty_photo)
			.build();
			ImageLoader.getInstance().displayImage(url, new ImageViewAware(this), opt, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					clicked(loadedImage);
				}
			});
		}else{
			setVisibility(View.GONE);
		}
	}
	
	public void setImageUrl(String url, ScaleType scaleType) {
		setImageUrl(url);
		setScaleType(scaleType);
	}
	
	/**
	 * Only a non-null bitmap at least 1 px wide makes the view visible and clickable. Otherwise
	 * the view turns INVISIBLE, keeps its space, and any earlier listener stays.
	 */
	private void clicked(Bitmap bitmap) {
		if(bitmap != null && bitmap.getWidth() >= 1) {
			setVisibility(View.VISIBLE);
			setOnClickListener(new MOnClickListener(bitmap));
		}else {
			setVisibility(View.INVISIBLE);
		}
	}
	
	private void clicked2() {
		setOnClickListener(null);
	}
	
	/**
	 * The bitmap reaches ImageDetailActivity through the static MBitmap slot, not the Intent, so
	 * the slot must be filled before startActivity.
	 */
	class MOnClickListener implements OnClickListener {
		Bitmap bitmap;
		
		public MOnClickListener(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		/**
		 * The cast below requires the view's context to be an Activity; any other context throws
		 * ClassCastException.
		 */
		@Override public void onClick(View v) {
			MBitmap.setBitmap(bitmap);
			Intent i = new Intent(getContext(), ImageDetailActivity.class);
			getContext().startActivity(i);
			((Activity)getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
		
	}

}
