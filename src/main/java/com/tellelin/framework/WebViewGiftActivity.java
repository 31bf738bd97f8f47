/*
 * Shows a greeting-card page in a WebView and lets the user share the page they reached.
 * current_url starts at a fixed address, and MWebViewClient updates it on each followed link. The
 * share button sends current_url with a fixed gift image under Global.HOST. Downloads go to the
 * system as a view intent, and back walks the WebView history before closing.
 */
package com.tellelin.framework;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellelin.framework.utils.ShareUtils;
import com.tellelin.sns.Global;
import com.tellelin.ttqjh.R;

public class WebViewGiftActivity extends BaseActivity {
	private WebView wv;
	private String current_url = "http://www.greetings.example/hk";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		
		aq.find(R.id.titlebar_title).text("\u8d60\u9001\u8d3a\u5361");
		aq.find(R.id.titlebar_left_btn).image(R.drawable.back).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		aq.find(R.id.titlebar_right).text("\u5206\u4eab").visible().clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareUtils.showShareGift(aq, Global.HOST + "/Public/images/gift/gift.png", current_url);
			}
		});
		
		wv = (WebView)findViewById(R.id.wv_c);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setAppCacheEnabled(true);
		wv.getSettings().setDefaultTextEncodingName("UTF-8");
		wv.setDownloadListener(new MDownLoadListener());
		wv.setWebViewClient(new MWebViewClient());
		wv.loadUrl(current_url);
	}

	@Override
	public void onBackPressed(){
		if(wv!=null&&wv.canGoBack()){
			wv.goBack();
		}else{
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	class MWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only links followed here update current_url; goBack does not, so after going back
			// the share still carries the last followed link.
			current_url = url;
			view.loadUrl(url);
			return true;
		}
	}
	
	//下载交给系统打开
	class MDownLoadListener implements DownloadListener{
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// If no installed app handles this URI, the download is not started.
			Uri uri = Uri.parse(url);
			// Only the URL reaches the system; userAgent, content disposition, mimetype and length
			// are ignored.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
			}
		}
	}
}
