/*
 * Shows a remote picture, or a random dark solid color when no-image mode is on in shared
 * preferences, and can export what it shows as a PNG. Both setters remember the url so that
 * getImagePath can look it up in the loader's disk cache. saveImage takes the current drawable
 * through getImageBitmap and center-crops it onto a bitmap of the view's size, optionally laying
 * centered text over it. It then writes the result to the image cache folder and asks the media
 * scanner to index it.
 */
package com.tellelin.framework.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tellelin.framework.MToast;
import com.tellelin.framework.utils.FileUtils;
import com.tellelin.framework.utils.SharedPreferencesUtils;
import com.tellelin.ttqjh.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class NetImageView2 extends ImageView {
	/**
	 * Holds the last non-empty url passed to either setter; it stays unchanged when a null or
	 * empty url comes in.
	 */
	private String url;

	public NetImageView2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defaultImage();
	}
	
	public NetImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultImage();
	}
	
	public NetImageView2(Context context, Bitmap bitmap) {
		super(context);
		defaultImage();
	}
	
	public NetImageView2(Context context, String url) {
		super(context);
		defaultImage();
		setImageUrl(url);
	}
	
	public NetImageView2(Context context) {
		super(context);
		defaultImage();
	}
	
	private void defaultImage(){
		// No scale type is set here, so the one from XML or the ImageView default applies.
		setImageResource(R.drawable.itembg);
	}
	
	public void setImageUrl(String url) {
		if (url != null && !url.equals("")) {
			// The url is stored before the mode check, so getImagePath uses it even when no
			// picture was requested.
			this.url = url;
			boolean readNoImageMode = SharedPreferencesUtils.readNoImageMode(getContext());
			if(readNoImageMode) {
				Random r = new Random();
			
				int alpha = 255;
				// Each channel is drawn from 0 to 129, giving a dark opaque color; for example,
				// 40, 100 and 7 give argb(255, 40, 100, 7).
				int red = r.nextInt(130);
				int green = r.nextInt(130);
				int blue = r.nextInt(130);
				
				setImageDrawable(new ColorDrawable(Color.argb(alpha, red, green, blue)));
			}else {
				DisplayImageOptions opt = new DisplayImageOptions.Builder()
				.cacheInMemory(true)//内存缓存
				.cacheOnDisk(true)//内置硬盘缓存
				.showImageOnLoading(R.drawable.itembg)//设置加载过程中展示的
				.showImageForEmptyUri(R.drawable.itembg)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new FadeInBitmapDisplayer(1000, true, false, false))
				.showImageOnFail(R.drawable.itembg)
				.build();
				
				ImageLoader.getInstance().displayImage(url, new ImageViewAware(this), opt);
			}
		}
	}
	
	public void setImageThumbnail(String url) {
		if (url != null && !url.equals("")) {
			this.url = url;
			boolean readNoImageMode = SharedPreferencesUtils.readNoImageMode(getContext());
			if(readNoImageMode) {
				Random r = new Random();
			
				int alpha = 255;
				int red = r.nextInt(130);
				int green = r.nextInt(130);
				int blue = r.nextInt(130);
				
				setImageDrawable(new ColorDrawable(Color.argb(alpha, red, green, blue)));
			}else {
				// Unlike setImageUrl, the one-argument FadeInBitmapDisplayer fades pictures in
				// whether they come from the network, the disk or memory.
				DisplayImageOptions opt = new DisplayImageOptions.Builder()
				.cacheInMemory(true)//内存缓存
				.cacheOnDisk(true)//内置硬盘缓存
				.showImageOnLoading(R.drawable.itembg)//设置加载过程中展示的
				.showImageForEmptyUri(R.drawable.itembg)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new FadeInBitmapDisplayer(1000))
				.showImageOnFail(R.drawable.itembg)
				.build();
				
				ImageLoader.getInstance().displayImage(url, new ImageViewAware(this), opt);
			}
		}
	}
	
	/**
	 * Renders the current drawable at view size, cropped to fill, optionally with centered white
	 * bold text, and writes it as PNG. The view must be laid out with non-zero size. A folder that
	 * cannot be written gives the failure toast.
	 */
	public void saveImage(String text, boolean isThumbnailWithText) {
		long currentTimeMillis = System.currentTimeMillis();
		// Digits and the dash are not pattern letters, so the millisecond count passes through
		// unchanged. The name becomes the day's yyyyMMdd, a dash and that count, so names differ
		// unless two saves share a millisecond.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-"+currentTimeMillis);
		File realFile = new File(FileUtils.getImageCaches(), sdf.format(new Date())+".png");
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream =  new FileOutputStream(realFile);
			Bitmap sourceBitmap = getImageBitmap();
			float bitmapWidth = sourceBitmap.getWidth();
			float bitmapHeight = sourceBitmap.getHeight();
			
			TextPaint textPaint = new TextPaint(0);
			Bitmap transmutedBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(transmutedBitmap);
			float pivotXOfBitmap = bitmapWidth / 2;
			float pivotYOfBitmap = bitmapHeight / 2;
			Matrix matrix = new Matrix();
			float viewRatio = getWidth() / (float) getHeight();
			float bitmapRatio = bitmapWidth / bitmapHeight;
			// For example, a 200x100 view has ratio 2 and a 400x100 bitmap has ratio 4, so scale =
			// 100/100 = 1. The bitmap's center moves to (100, 50), so it spans x from -100 to 300
			// and loses 100 px on each side. A relatively taller bitmap takes the else branch and
			// is scaled to the view width instead.
			if (bitmapRatio > viewRatio) {
				float scale = getHeight() / bitmapHeight;
				matrix.setScale(scale, scale);
				// preTranslate runs before the scale and postTranslate after it, so the bitmap is
				// scaled about its own center and then centered in the view.
				matrix.preTranslate(-pivotXOfBitmap, -pivotYOfBitmap);
				matrix.postTranslate(getWidth() / 2.0f, getHeight() / 2.0f);
			} else {
				float scale = getWidth() / bitmapWidth;
				matrix.setScale(scale, scale);
				matrix.preTranslate(-pivotXOfBitmap, -pivotYOfBitmap);
				matrix.postTranslate(getWidth() / 2.0f, getHeight() / 2.0f);
			}
			canvas.drawBitmap(sourceBitmap, matrix, textPaint);
			
			if(isThumbnailWithText) {
				textPaint.setTextSize(dip2px(getContext(), 20));
				textPaint.setTypeface(Typeface.DEFAULT_BOLD);
				textPaint.setShadowLayer(1f, 1f, 1f, Color.BLACK);
				textPaint.setColor(Color.parseColor("#ffffff"));
				
				int textWidth = getTextWidth(textPaint, text);
				// Estimates the number of wrapped lines. With a 500 px view the box is 400 px, so
				// 900 px of text gives 900/400 + 1 = 3.25, truncated to 3.
				int lineCount = (int)(textWidth / (getWidth() * 0.8f) + 1);
				float offset = 0f;
				if(lineCount > 1) {
					// Moving the start up by half the line count times the text size puts a
					// multi-line block roughly around the middle; a single line starts at the
					// middle itself.
					offset = textPaint.getTextSize() * lineCount / 2;//偏移取值
				}
				
				StaticLayout layout = new StaticLayout(text, textPaint, (int)(getWidth()  *0.8f) , Layout.Alignment.ALIGN_CENTER, 1.0F, 1.0F, true);
				canvas.translate(getWidth() * 0.1f, getHeight() / 2.0f - offset);//从左侧10%、垂直居中处开始画
				layout.draw(canvas);
				canvas.translate(-getWidth() * 0.1f, -getHeight() / 2.0f + offset);//画完后复原
			}
			
			canvas.save();

			// PNG is lossless, so the quality of 100 has no effect. A false result gives the
			// failure toast, while true shows the folder and triggers the media scan.
			if (transmutedBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
				MToast.showToast(getContext(), "成功保存到"+FileUtils.getImageCaches()+"文件夹中.", 2000);
				fileScan(realFile);
			}else {
				MToast.showToast(getContext(), "保存失败,请确保手机已安装Sd卡.", 2000);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			MToast.showToast(getContext(), "保存失败,请确保手机已安装Sd卡.", 2000);
		} finally{
			if(fileOutputStream != null){
				try {
					// The stream is closed on both success and failure; a failing close is only
					// printed.
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void fileScan(File file){//扫描系统相册  
		// The context must be an Activity, since it is cast before sending the
		// ACTION_MEDIA_SCANNER_SCAN_FILE broadcast for the file's uri.
		Uri data = Uri.fromFile(file);
		((Activity)getContext()).sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, data));
	}
	
	private int getTextWidth(Paint paint, String str) {
		int width = 0;
		if(str != null && str.length() > 0) {
			int len = str.length();
			float[] widths = new float[len];
			paint.getTextWidths(str, widths);
			for (int j = 0; j < len; j++) {
				// Each character width is rounded up before summing, so 10.2 and 9.8 give 11 + 10
				// = 21; null or empty text gives 0.
				width += (int) Math.ceil(widths[j]);
			}
		}
		return width;
	}
	
	private int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 20 dp at density 1.33 is 26.6 + 0.5 = 27.1, so
		// 27 px.
		return (int) (dipValue * scale + 0.5f);
	}
	
	/**
	 * The BitmapDrawable's bitmap. Another drawable, such as the ColorDrawable from no-image mode,
	 * is drawn as shown into a bitmap of the view's size.
	 */
	public Bitmap getImageBitmap() {
		if(!(getDrawable() instanceof BitmapDrawable)) {
			Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			getDrawable().draw(new Canvas(bitmap));
			return bitmap;
		}
		BitmapDrawable bd = (BitmapDrawable)getDrawable();
		// Returns the drawable's own bitmap at its decoded size, not the view size; saveImage does
		// its own scaling.
		return bd.getBitmap();
	}
	
	public String getImagePath() {
		// Returns the path of the disk cache file for the stored url.
		return ImageLoader.getInstance().getDiskCache().get(url).getPath();
	}

}
