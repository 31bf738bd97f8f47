/*
 * Downloads an APK named by intent extras into a downloadapp folder on external storage and opens
 * the package installer when it finishes. onStartCommand checks the target path and the duplicate
 * and concurrency limits, tracked in count and urlSet. It then starts a worker thread per accepted
 * request, unless a file of the server's reported length already exists, in which case the
 * installer opens at once. On that thread, downloadTask posts a progress notification and
 * updateCtrl runs downloadUpdateFile, then posts the outcome to UpdateHandler on the main looper.
 * The handler updates the notification, frees the slot and stops the service once no downloads
 * remain.
 */
package com.tellelin.framework.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.tellelin.framework.utils.FileUtils;
import com.tellelin.ttqjh.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;

public class DownService extends Service {
	/**
	 * Concurrency cap, reread from the "maxthread" extra (default 25) by every start command that
	 * passes the storage checks.
	 */
	private int maxThread;
	/**
	 * Downloads in flight. It is incremented in onStartCommand and decremented only in
	 * UpdateHandler, and both run on the main thread.
	 */
	private int count;
	/**
	 * Message codes for UpdateHandler. updateCtrl starts with DOWNLOAD_COMPLETE and switches to
	 * DOWNLOAD_FAIL on a short download or an exception.
	 */
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;
	/**
	 * titleStr, updateUrl and the two files are overwritten by every start command, so they
	 * describe only the latest request, not the running downloads.
	 */
	private String titleStr = "";
	private String updateUrl = "";
	private File updateDir = null;
	private File updateFile = null;
	/**
	 * Set by each downloadTask and shared by all downloads, so downloadUpdateFile and
	 * UpdateHandler post through it.
	 */
	private NotificationManager updateNotificationManager = null;
	/**
	 * Holds the last intent passed to downloadTask; checkToStopService passes it to stopService.
	 */
	private Intent updateIntent = null;
	private PendingIntent updatePendingIntent = null;
	
	/**
	 * URLs currently downloading. UpdateHandler removes an entry in every branch, so a URL can be
	 * requested again after success or failure.
	 */
	private HashSet<String> urlSet = new HashSet<String>();
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {	
		// A null intent carries no URL or title, so nothing is queued.
		if(intent == null){
			return super.onStartCommand(intent, flags, startId);
		}
		
		titleStr = intent.getStringExtra("title");
		updateUrl = intent.getStringExtra("updateurl");
		
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {			
			updateDir = new File(FileUtils.getSDPath()+"downloadapp/");
			updateFile = new File(updateDir.getPath(), titleStr+".apk");
			// Rejects a title whose path resolves outside updateDir, for example "../x", which
			// canonicalizes to a sibling of downloadapp.
			if(!isInsideDir(updateDir, updateFile)){
				updateFile = null;
				Toast.makeText(this, "下载失败.", Toast.LENGTH_SHORT).show();
				return super.onStartCommand(intent, flags, startId);
			}
			// An existing file whose length equals the server's Content-Length is reused: the
			// installer opens and no thread is started.
			if(updateFile.exists() && isFileSameSize(updateUrl, updateFile)){
				//已经存在
				Uri uri = Uri.fromFile(updateFile);  
	            Intent it = new Intent(Intent.ACTION_VIEW);  
	            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            it.setDataAndType(uri, "application/vnd.android.package-archive");  		          
	            startActivity(it);
				return super.onStartCommand(intent, flags, startId);
			}

		} else {
			// Without mounted storage, a previous updateFile whose size differs is deleted and the
			// request continues; in every other case a toast is shown and nothing is queued.
			if(updateFile != null && updateFile.exists() && !isFileSameSize(updateUrl, updateFile)){
				updateFile.delete();
			}else{
				Toast.makeText(this, "下载失败,请检查您的SD卡.", Toast.LENGTH_SHORT).show();
				return super.onStartCommand(intent, flags, startId);
			}
		}
		
		maxThread = intent.getIntExtra("maxthread", 25);	
		
		// Duplicate URLs are refused first, then the cap applies. With maxthread 25 and 25
		// running, the 26th request gets only a toast and is not recorded.
		if(!urlSet.contains(updateUrl)){
			if(count < maxThread){
				urlSet.add(updateUrl);
				count++;
				// Copied into finals so later start commands that reassign the fields cannot
				// change what this thread downloads.
				final String url = updateUrl;
				final File file = updateFile;
				new Thread( new Runnable() {
					@Override
					public void run() {					
			        	Looper.prepare();
						// The whole download runs synchronously here; its result reaches the main
						// thread only through UpdateHandler.
						downloadTask(intent, startId, url, file);
						Looper.myLooper().quit();
						Looper.loop();
					}
				}).start();				
			}else{
				Toast.makeText(this, "已达到最大下载数限制.", Toast.LENGTH_SHORT).show();
			}			
		}else{
			Toast.makeText(this, "应用已在下载队列中...", Toast.LENGTH_SHORT).show();
		}		
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void downloadTask(Intent intent, int startId, String updateUrl, File updateFile){
		// Reads the title from this request's intent because the titleStr field may already belong
		// to a later request.
		String titleStr = intent.getStringExtra("title");
		updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);		
		// The notification id is startId, so each download has its own notification; UpdateHandler
		// updates it later through msg.arg1.
		Notification updateNotification = new Notification(R.drawable.icon, titleStr+"开始下载", System.currentTimeMillis());
		updateNotification.flags = Notification.FLAG_AUTO_CANCEL;
		
		updateIntent = intent;
		// The first tap target wraps the start intent; UpdateHandler replaces it with the install
		// intent when the download completes.
		updatePendingIntent = PendingIntent.getActivity(this, 0, updateIntent, 0);

		// The same RemoteViews is mutated by downloadUpdateFile and UpdateHandler, and each change
		// is pushed by notifying again with the same id.
		RemoteViews rv = new RemoteViews(getPackageName(),R.layout.dnoti);
		rv.setTextViewText(R.id.title, titleStr);
		rv.setTextViewText(R.id.description, "下载中...");
		rv.setTextViewText(R.id.description2, "N/A");
		rv.setImageViewResource(R.id.appIcon, R.drawable.icon);
		updateNotification.contentView = rv;
		updateNotification.contentIntent = updatePendingIntent;
		updateNotificationManager.notify(startId, updateNotification);
		updateCtrl(updateNotification,rv,startId,updateUrl, updateFile);
	}

	private void checkToStopService(){
		// Stops only when every accepted download has reported back, using the last stored intent
		// to name this service.
		if(count == 0){
			stopService(updateIntent);
		}
	}

	private boolean isInsideDir(File dir, File file){
		try {
			// The trailing separator stops a sibling such as "downloadappX" from matching as a
			// prefix; a canonicalization IOException counts as outside.
			String dirPath = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}
	
	private void updateCtrl(Notification noti, RemoteViews rv, int startId, String updateUrl, File updateFile){
		// The handler is bound to the main looper, so handleMessage runs on the UI thread even
		// though this method runs on the worker; arg1 carries the notification id.
		UpdateHandler handler = new UpdateHandler(noti, rv, updateUrl, updateFile);
		Message message = handler.obtainMessage();
		message.what = DOWNLOAD_COMPLETE;
		message.arg1 = startId;
		try {			
			// The folder and an empty file are created up front; downloadUpdateFile then opens the
			// file with append=false, replacing any old content.
			if (!updateDir.exists()) {
				updateDir.mkdirs();
			}			
			if (!updateFile.exists()) {
				updateFile.createNewFile();
			}

			// A result of 0, or -1 for a length mismatch, marks failure. Only the exception path
			// deletes the file.
			if (downloadUpdateFile(updateUrl, updateFile, noti, rv, startId) <= 0) {
				message.what = DOWNLOAD_FAIL;
			}
			handler.sendMessage(message);
		} catch (Exception ex) {
			updateFile.delete();
			ex.printStackTrace();
			message.what = DOWNLOAD_FAIL;
			handler.sendMessage(message);
		}
	}

	    
	/**
	 * Any exception, including a 404 or a network error, yields false. A server that sends no
	 * length reports -1, which never equals a file length, so it also yields false.
	 */
	private boolean isFileSameSize(String downloadUrl, File saveFile){
		boolean same = false;
		URL url;
		try {
			url = new URL(downloadUrl);
			HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			httpConnection.setConnectTimeout(10000);
	        httpConnection.setReadTimeout(20000);
	        int updateTotalSize = httpConnection.getContentLength();
	
	        if (httpConnection.getResponseCode() == 404) {
	        	throw new Exception("fail!");
	        }   
	        if (updateTotalSize == saveFile.length()) {
	        	same = true;
	        }
	        
		}catch(Exception e){
		}
		return same;
	}
	
	/**
	 * Streams the response into saveFile in 4096-byte chunks, refreshing the progress notification
	 * about every 3 percent. It returns the byte count, or -1 when that count differs from
	 * Content-Length.
	 */
	private long downloadUpdateFile(String downloadUrl, File saveFile, Notification noti, RemoteViews rv, int startId) throws Exception {
		int downloadCount = 0;
		int currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;

		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			updateTotalSize = httpConnection.getContentLength();
	        if (httpConnection.getResponseCode() == 404) {
	            throw new Exception("fail!");
	        }   	        
	        is = httpConnection.getInputStream();   
	        // append=false truncates the placeholder that updateCtrl created.
	        fos = new FileOutputStream(saveFile, false);
			byte buffer[] = new byte[4096];
			int readsize = 0;

			while ((readsize = is.read(buffer)) > 0) {
				
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// 为了防止频繁的通知导致应用吃紧，百分比增加3才通知一次 
				
				if ((downloadCount == 0) || (int) (totalSize * 100 / updateTotalSize) + 3 > downloadCount) {
					// Throttle: downloadCount rises by 3 per refresh and the progress must catch
					// up. Start 0: refresh, count 3; 0%: 3>3 fails; 1%: 4>3 refreshes, count 6;
					// 4%: 7>6 refreshes, count 9.
					downloadCount += 3;
					rv.setTextViewText(R.id.description, "下载进度:" + String.format("%.2f", 
							totalSize*100.0/updateTotalSize) + "%");
					rv.setTextViewText(R.id.description2, 
							String.format("%.2f", totalSize/1024.0f/1024.0f)+"/"+String.format("%.2f", updateTotalSize/1024.0f/1024.0f)+"MB");
					updateNotificationManager.notify(startId, noti);
				}
			}
			//更新完成
			rv.setTextViewText(R.id.description, "下载进度:" + String.format("%.2f", 
					totalSize*100.0/updateTotalSize) + "%");
			rv.setTextViewText(R.id.description2, 
					String.format("%.2f", totalSize/1024.0f/1024.0f)+"/"+String.format("%.2f", updateTotalSize/1024.0f/1024.0f)+"MB");
			// Final refresh so the last figures show even when the last chunk crossed no
			// threshold.
			updateNotificationManager.notify(startId, noti);
		} finally {
			// Runs on success and on exception alike, so the connection and both streams are
			// released before the result is judged.
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		// 下载不完整时返回 -1，否则返回已下载的字节数
		if (totalSize != updateTotalSize) {
			// When no Content-Length was sent, updateTotalSize is -1, so any non-empty download
			// also returns -1 and is reported as failed.
			totalSize = -1;
		}

		return totalSize;

	}
	
	
	/**
	 * Holds one download's notification, views, URL and file, so each outcome updates its own
	 * notification and frees its own urlSet entry.
	 */
	class UpdateHandler extends Handler{
		private Notification noti;
		private RemoteViews rv;
		private String updateUrl;
		private File updateFile;
		
		UpdateHandler(Notification noti, RemoteViews rv, String updateUrl, File updateFile){
			super(Looper.getMainLooper());
			this.noti = noti;
			this.rv = rv;
			this.updateUrl = updateUrl;
			this.updateFile = updateFile;
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DOWNLOAD_COMPLETE:
					//点击安装PendingIntent
					Uri uri = Uri.fromFile(updateFile);  
		            Intent it = new Intent(Intent.ACTION_VIEW);  
		            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            it.setDataAndType(uri, "application/vnd.android.package-archive");  
		            // The shared updatePendingIntent is replaced so tapping the notification opens
		            // the installer; the installer is also started right away below.
		            updatePendingIntent = PendingIntent.getActivity(DownService.this, 0, it, 0);
		            
					noti.defaults = Notification.DEFAULT_SOUND; 
					rv.setTextViewText(R.id.description, "下载完成.");
					noti.contentIntent = updatePendingIntent;
					updateNotificationManager.notify(msg.arg1,noti);
					
					startActivity(it);
					// Every branch decrements count and removes the URL before checkToStopService,
					// so a slot is freed whatever the outcome.
					count--;
					urlSet.remove(updateUrl);
					break;		
				case DOWNLOAD_FAIL:
					//下载失败
					rv.setTextViewText(R.id.description, "下载失败.");
					updateNotificationManager.notify(msg.arg1,noti);
					count--;
					urlSet.remove(updateUrl);
					break;
				default:
					count--;
					urlSet.remove(updateUrl);
					break;
			}	
			checkToStopService();
	      }
	}
	
}
