/*
 * Reads the title and url extras, puts the title in the title bar, and loads the url in a WebView.
 * The back button and the system back key both step back through the page history before they
 * close the screen.
 */
package com.tellelin.framework;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellelin.ttqjh.R;

/**
 * Plain web page screen: shows the "url" extra under the "title" extra.
 */
public class WebViewActivity extends BaseActivity {
	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview2);

		aq.find(R.id.titlebar_title).text(getIntent().getStringExtra("title"));
		aq.find(R.id.titlebar_left_btn).image(R.drawable.back).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		wv = (WebView)findViewById(R.id.wv_c);
		// JavaScript is switched on so that pages driven by scripts render.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setDefaultTextEncodingName("UTF-8");
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// a browser app.
		wv.setWebViewClient(new WebViewClient());
		wv.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed(){
		// Back walks the WebView history first, and finish runs only when there is no earlier
		// page.
		if(wv.canGoBack()){
			wv.goBack();
		}else{
			finish();
		}
	}
}
