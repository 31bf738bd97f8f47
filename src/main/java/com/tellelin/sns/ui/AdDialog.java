/*
 * Shows the ad's name and size text as given, and keeps name, url and size from construction for
 * the buttons to use.
 */
package com.tellelin.sns.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tellelin.sns.listeners.LoadingAdsListener;
import com.tellelin.ttqjh.R;

/**
 * Offers to download an app advertised on the wall. OK hands the name and the download url to the
 * listener, which starts the download, and closes; Cancel only closes.
 */
public class AdDialog extends Dialog {

	private String name;
	private String url;
	private String size;
	private LoadingAdsListener listener;

	public AdDialog(Context context, String name, String url, String size, LoadingAdsListener listener) {
		// Always uses the translucent no-title style, while the other dialogs here take their
		// theme from the caller.
		super(context, R.style.Translucent_NoTitle);
		this.name = name;
		this.url = url;
		this.size = size;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_dialog_ads);
		((TextView) findViewById(R.id.tv_title)).setText(name);
		((TextView) findViewById(R.id.tv_size)).setText(size);
		findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener gets the same name the title shows, and is called before dismiss,
				// so it runs while the dialog is still showing.
				listener.loadingAdsListener(name, url);
				dismiss();
			}
		});
	}
}
