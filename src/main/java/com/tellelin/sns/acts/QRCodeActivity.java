/*
 * Shows the merchant's exclusive link and a QR code made from it. After the title bar is set up,
 * g.exclusiveConnection asks the server for the link. onComplete takes the "data" string, shows it
 * as text, and encodes it with ZXing's QRCodeWriter into a 300×300 BitMatrix. It then paints that
 * matrix into a bitmap one pixel at a time. Faults, errors and parse or encode exceptions leave
 * both views as the layout has them.
 */
package com.tellelin.sns.acts;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.ttqjh.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家二维码: the merchant's exclusive link as the server gives it, and its QR code.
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
					// getString throws JSONException when "data" is missing, so neither the text
					// nor the image is set.
					String link = response.getString("data");
					aq.find(R.id.tv_qrCode).text(link);
					// The matrix is 300×300 so it matches the bitmap below and the pixel loop
					// bounds; changing one size means changing all three.
					BitMatrix matrix = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 300, 300);
					// RGB_565 is enough, since only black and white are drawn and no alpha is
					// needed.
					Bitmap code = Bitmap.createBitmap(300, 300, Bitmap.Config.RGB_565);
					for (int x = 0; x < 300; x++) {
						for (int y = 0; y < 300; y++) {
							// A set module paints black, anything else white. For example,
							// matrix.get(10, 20) being true gives a black pixel at (10, 20).
							code.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
						}
					}
					aq.find(R.id.QRCode_img).image(code);
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (WriterException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
