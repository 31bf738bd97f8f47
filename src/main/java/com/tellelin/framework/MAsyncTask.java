/*
 * Runs each blocking network job on its own new Thread, and every callback runs on that worker
 * thread. request and upload call HttpUtils_2 and report success to onComplete, an MAppException
 * to onError and any other Throwable to onFault, so listeners must post any UI work themselves.
 * One image helper saves a download to the SD card and signals a Handler; the other decodes a
 * bitmap and posts it to an ImageView.
 */
package com.tellelin.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.tellelin.framework.utils.FileUtils;
import com.tellelin.framework.utils.HttpUtils_2;

import java.io.InputStream;
import java.net.URL;

public class MAsyncTask {
	public static void request(final Context context,final String url, final String params,final OnResultReturnListener2 listener) {
		new Thread(){
			@Override
			public void run() {
				try {
					// request checks for a null listener, so callers may pass null when they need
					// no result; upload makes no such check.
					String response = HttpUtils_2.openUrl(context, url, params);
					if(listener != null){
						listener.onComplete(response);
					}
				} catch (MAppException e) {
					if(listener != null){
						listener.onError(e);
					}
				}catch(Throwable e){
					if(listener != null){
						listener.onFault(e);
					}
				}
			}
		}.start();
	}
	
	public static void upload(final Context context,final String reqUrl,final Bundle parameters,final String fileParamName,final String filename,final String contentType,final byte[] data,final OnResultReturnListener2 listener){
		new Thread(){
			@Override
			public void run() {
				try {
					String response = HttpUtils_2.uploadFile(context, reqUrl, parameters, fileParamName, filename, contentType, data);
					listener.onComplete(response);
				} catch (MAppException e) {
					e.printStackTrace();
					listener.onError(e);
				} catch (Throwable e) {
					e.printStackTrace();
					listener.onFault(e);
				}
			}
		}.start();
	}
	
	public static void setImageFromUrl(final Handler handler,final String url,final String path){
		new Thread(){
			@Override
			public void run() {
				loadImage(handler, url, path);
			}
		}.start();
	}
	
	
	/**
	 * The download address is url + path, and the file is saved under the same relative path below
	 * the SD card root. The handler receives what 1 on success and what 2 on any exception.
	 */
	public static void loadImage(Handler handler,String url, String path) {  
		InputStream in = null; 
	    try {  
	        // 从URL下载图片  
	    	in = new URL(url + path).openStream();
	    	//写到本地
	    	FileUtils.write2SdCard(FileUtils.getSDPath() + path, in);
	    	Message message = handler.obtainMessage(1);
	        handler.sendMessage(message);
	    } catch (Exception e) {  
	    	Message message = handler.obtainMessage(2);
	        handler.sendMessage(message);
	    } finally{
	    	try{
	    		if(in != null){
	    			in.close();
	    		}
	    	}catch(Exception e){}
	    }
	}  
	  
	public static void setImageFromUrl(final String url,final ImageView iv){
		new Thread(){
			@Override
			public void run() {
				InputStream in = null; 
			    try {  
			        // 从URL下载图片  
			    	in = new URL(url).openStream();
			    	final Bitmap bitmap = BitmapFactory.decodeStream(in);
			    	// post moves setImageBitmap onto the view's UI thread; any exception before
			    	// this point is swallowed, and the view is left unchanged.
			    	iv.post(new Runnable() {
			    		@Override
			    		public void run() {
			    			iv.setImageBitmap(bitmap);
			    			iv.invalidate();
			    		}
			    	});
			    } catch (Exception e) {  
			    } finally{
			    	try{
			    		if(in != null){
			    			in.close();
			    		}
			    	}catch(Exception e){}
			    }
			}
		}.start();
	} 
}
