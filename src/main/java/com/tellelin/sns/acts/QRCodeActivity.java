package com.tellelin.sns.acts;

import android.os.Bundle;
import android.view.View;

import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.ttqjh.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家二维码: shows what the merchant's code stands for, the merchant's exclusive link as the
 * server gives it.
 */
public class QRCodeActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		aq.find(R.id.titlebar_left_btn).visible()
		.image(R.drawable.back).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		aq.find(R.id.titlebar_title).visible().text("商家二维码");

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
					aq.find(R.id.tv_qrCode).text(response.getString("data"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
