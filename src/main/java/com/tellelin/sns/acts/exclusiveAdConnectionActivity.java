/*
 * Shows a link fetched from the backend in a text view. Once the link loads, a title bar button
 * appears that passes it to FileUtils.copy and confirms with a toast. Fault and error results
 * change nothing, so the text stays empty and no copy button appears.
 */
package com.tellelin.sns.acts;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.utils.FileUtils;
import com.tellelin.ttqjh.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专属链接页面
 * 
 */
public class exclusiveAdConnectionActivity extends BaseActivity {
	private TextView adConnection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exclusive_ad_connection);
		adConnection = (TextView) findViewById(R.id.connectionSite);
		aq.find(R.id.titlebar_left_btn).visible()
		.image(R.drawable.back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		aq.find(R.id.titlebar_title).visible().text("专属链接");

		// 获取后台专属链接
		g.exclusiveConnection(aq, new OnResultReturnListener() {

			@Override
			public void onFault(Throwable e) {
				
			}

			@Override
			public void onError(MAppException e) {
				
			}

			@Override
			public void onComplete(JSONObject response) {
		
				try {
					// The link is the response's data string; if that key is missing, getString
					// throws and the copy button is never set up.
					final String link = response.getString("data");
					adConnection.setText(link);
					//初始化页面右上角的复制功能
					aq.find(R.id.titlebar_right).text("复制链接").visible().clicked(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Copies the link captured when the response arrived, not the text
							// view's current text.
							FileUtils.copy(exclusiveAdConnectionActivity.this, link);
							showToast("链接已复制到剪贴板");
						}
					});					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}


}
