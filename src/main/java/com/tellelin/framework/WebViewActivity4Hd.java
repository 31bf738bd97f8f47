/*
 * Reads four extras once in onCreate and uses them twice: the title and url set up the title bar
 * and the WebView, and all four are captured by the share button's listener. Back handling steps
 * through the page history before it closes the screen, as in WebViewActivity.
 */
package com.tellelin.framework;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellelin.framework.utils.ShareUtils;
import com.tellelin.ttqjh.R;

/**
 * A party's web page, driven by intent extras: url, title, imageurl and desc. The share button
 * shares the party's title, description, image and page.
 */
public class WebViewActivity4Hd extends BaseActivity {
	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview4);

		Intent i = getIntent();
		// These are final because the share click listener captures them.
		final String title = i.getStringExtra("title");
		final String url = i.getStringExtra("url");
		final String imageurl = i.getStringExtra("imageurl");
		final String desc = i.getStringExtra("desc");
		aq.find(R.id.titlebar_title).text(title);
		aq.find(R.id.titlebar_left_btn).image(R.drawable.back).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The right title-bar view is hidden by default and is shown and wired to sharing only on
		// this screen.
		aq.find(R.id.titlebar_right).text("\u5206\u4eab").visible().clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// showShare2 passes these four values straight to the share dialog, in this order:
				// title, text, image and link.
				ShareUtils.showShare2(aq, title, desc, imageurl, url);
			}
		});

		wv = (WebView)findViewById(R.id.wv_c);
		wv.getSettings().setJavaScriptEnabled(true);
		// Overview mode together with a wide viewport makes pages laid out for wide screens zoom
		// out to fit the screen.
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setUseWideViewPort(true);
		// A WebChromeClient lets the page use browser features such as JavaScript dialogs.
		wv.setWebChromeClient(new WebChromeClient());
		wv.setWebViewClient(new WebViewClient());
		wv.getSettings().setDefaultTextEncodingName("UTF-8");
		wv.loadUrl(url);
	}

	@Override
	public void onBackPressed(){
		// Same history-first back handling as WebViewActivity.
		if(wv.canGoBack()){
			wv.goBack();
		}else{
			finish();
		}
	}
}
