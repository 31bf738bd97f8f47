/*
 * Image view that shows a placeholder and then loads a remote image through Universal Image Loader
 * with memory and disk caching. In no-image mode it fills with a random dark colour instead.
 * saveImage renders the current drawable centre-cropped at the view's size, can overlay centred,
 * wrapped white text, writes a PNG to the image cache folder and asks the media scanner to index
 * it. getImageBitmap and getImagePath expose the shown image and the disk-cache file of the last
 * URL set.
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
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class AdImageView extends ImageView {
	/**
	 * Last non-empty URL given to setImageUrl or setImageThumbnail; getImagePath looks up the disk
	 * cache with it.
	 */
	private String url;
	
	public AdImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defaultImage();
	}

	public AdImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultImage();
	}

	public AdImageView(Context context, Bitmap bitmap) {
		super(context);		
		defaultImage();
	}
	
	public AdImageView(Context context, String url){
		super(context);	
		defaultImage();
		setImageUrl(url);
	}
	public AdImageView(Context context) {
		super(context);	
		defaultImage();
	}

	private void defaultImage(){
		// CENTER_CROP matches the crop that saveImage reproduces by hand.
		setScaleType(ImageView.ScaleType.CENTER_CROP);
		setImageResource(R.drawable.itembg);		
	}
	
	public void setImageUrl(String url){
		// Null or empty URLs leave both the image and the stored url unchanged.
		if(url != null && !url.equals("")){
			this.url = url;
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)		
			.showImageOnLoading(R.drawable.itembg)
			.showImageForEmptyUri(R.drawable.itembg)
			.showImageOnFail(R.drawable.itembg).build();
			ImageLoader.getInstance().displayImage(url, new ImageViewAware(this), options);
		}
	}
	
	public void setImageThumbnail(String url){
		if(url != null && !url.equals("")){
			this.url = url;		
			boolean isNoImageMode = SharedPreferencesUtils.readNoImageMode(getContext());			
			if(isNoImageMode){
				Random r = new Random();
				// Each channel is drawn from 0 to 129, so the colours stay dark, for example (45,
				// 100, 12).
				int red = r.nextInt(130);
				int green = r.nextInt(130);
				int blue = r.nextInt(130);
				setImageDrawable(new ColorDrawable(Color.argb(255, red, green, blue)));
			}else{
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)		
				.showImageOnLoading(R.drawable.itembg)
				.showImageForEmptyUri(R.drawable.itembg)
				.showImageOnFail(R.drawable.itembg).build();	
				new ImageSize(80, 120);
				ImageLoader.getInstance().displayImage(url, new ImageViewAware(this), options);
			}		
		}
	}
	
	public void saveImage(String text, boolean isWithText){
		// The date letters in the pattern format the current date; the embedded millisecond digits
		// are not pattern letters and are copied as they are, so each name differs per
		// millisecond.
		File file = new File(FileUtils.getImageCaches(), 
				new SimpleDateFormat("yyyyMMdd-"+System.currentTimeMillis()).format(new Date())+".png");
		FileOutputStream out = null;		
		try{
			out = new FileOutputStream(file);
			Bitmap photo = getImageBitmap();
			final float width = photo.getWidth();
			final float height = photo.getHeight();
			
			TextPaint paint = new TextPaint(0);
			
			Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);			
			Canvas canvas = new Canvas(bitmap);	
		
			final float cx = width / 2f;
	        final float cy = height / 2f;	        
			Matrix matrix = new Matrix();
			final float sx = (float) getWidth() / getHeight();	
			
			// Centre crop: an image wider than the view's aspect is scaled to the view height,
			// otherwise to its width. A 400x200 bitmap in a 100x100 view scales by 0.5 to 200x100,
			// with 50 px cut off each side.
			if(width/height > sx){
				final float scale = getHeight() / height;				
				matrix.setScale(scale, scale);
				// Order matters: the image centre is moved to the origin, then scaled, then moved
				// to the view centre.
				matrix.preTranslate(-cx, -cy);
				matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
			}else{
				final float scale = getWidth() / width;	
				matrix.setScale(scale, scale);
				matrix.preTranslate(-cx, -cy);
		        matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);		
			}
			canvas.drawBitmap(photo, matrix, paint);	
			
			if(isWithText){
				paint.setTextSize(this.dip2px(getContext(), 20));
		    	paint.setTypeface(Typeface.DEFAULT_BOLD);
		    	paint.setShadowLayer(1f, 1f, 1f, Color.BLACK);
		    	paint.setColor(Color.parseColor("#ffffff"));
		    	
		    	// Estimated line count is the text width over 80% of the view width, plus one,
		    	// truncated. 500 px of text in a 400 px view gives 500/320+1 = 2.56, so 2 lines,
		    	// and baseOff lifts the block by one text size.
		    	int line = (int) ((float)getTextWidth(paint, text)/(getWidth()*0.8f)+1);
				float baseOff = 0;
		    	if(line > 1)
		    		baseOff = paint.getTextSize()*line/2;    	
		    	
		    	// Wraps to 80% of the view width with centred lines; the translation adds a 10%
		    	// margin and is undone after drawing.
		    	StaticLayout layout = new StaticLayout(text, paint, (int)(getWidth()*0.8f), Layout.Alignment.ALIGN_CENTER, 1.0F, 1.0F, true);
	            canvas.translate(getWidth()*0.1f, getHeight()/2f-baseOff);  
		        layout.draw(canvas);  
		        canvas.translate(-getWidth()*0.1f, -getHeight()/2f+baseOff);    
			}				
			canvas.save();
			
			// Only a successful compress triggers the media scan.
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {			
				MToast.showToast(getContext(),
						"成功保存到"+FileUtils.getImageCaches()+"文件夹中.",
						2000);
				fileScan(file);
			} else {
				MToast.showToast(getContext(),
						"保存失败,请确保手机已安装Sd卡.",
						2000);
			}
			
		}catch (FileNotFoundException e) {
			e.printStackTrace();
			MToast.showToast(getContext(), "保存失败,请确保手机已安装Sd卡.", 2000);
		}finally{
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void fileScan(File file){
		// The broadcast asks the media scanner to index the new file; the context must be an
		// Activity for the cast.
		Uri uri = Uri.fromFile(file);  
		((Activity) getContext()).sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
	}
	
	/**
	 * Sums the per-character widths, each rounded up, so the total can slightly exceed the real
	 * width; null or empty text gives 0.
	 */
	private int getTextWidth( Paint paint, String str) {
        int width = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths);
            for (int j = 0; j < len; j++) {
                width += (int) Math.ceil(widths[j]);
            }
        }
        return width;
	}
	
	
	private int dip2px(Context context, float dipValue){
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 20 dip at density 1.5 gives (30 + 0.5) truncated to 30.
		return (int)(dipValue * scale + 0.5f);
	} 
	
	public Bitmap getImageBitmap(){
		if(!(getDrawable() instanceof BitmapDrawable)){
			// no-image mode's ColorDrawable: drawn as shown, at view size
			Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			getDrawable().draw(new Canvas(bitmap));
			return bitmap;
		}
		BitmapDrawable bd = (BitmapDrawable) getDrawable();		
        // This is the loaded bitmap at its own size, not the view's, which is why saveImage scales
        // it.
        return bd.getBitmap();
	}
	
	public String getImagePath(){
		// Resolves the disk-cache file for the last URL set on this view.
		return ImageLoader.getInstance().getDiskCache().get(url).getPath();
	}

}
