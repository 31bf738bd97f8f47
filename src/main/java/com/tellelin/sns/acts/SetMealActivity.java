/*
 * Detail screen for one bundle: it requests the bundle detail by the "bundleid" extra and fills
 * the text views from the parsed response. It also parses the image URL arrays on a background
 * thread. That thread stores two lists in fields and posts message 1 to a Handler made on the UI
 * thread, whose refreshUI sets both thumbnails and their tap-through to the image gallery. When
 * launched with flag 1, two select controls copy fields of the "bundle" extra onto the launch
 * intent and return it with result code 20.
 */
package com.tellelin.sns.acts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.ui.ImageDetails4BusinessActivity;
import com.tellelin.framework.ui.LabelImageView;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.sns.entities.TtqjhBundle;
import com.tellelin.sns.entities.TtqjhBundleDetail;
import com.tellelin.ttqjh.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetMealActivity extends BaseActivity {

	private LabelImageView iiv_roomimg;
	private LabelImageView iiv_setmealimg;
	private TextView tv_roomname;
	private TextView tv_time ;
	private TextView tv_business_type;
	private TextView tv_product_detail;
	private TextView tv_address;
	private TextView tv_bus;
	private TextView tv_phone;
	private TextView tv_setmeal_name;
	private TextView tv_money;
	private TextView tv_setmeal_people;
	private TextView tv_setmeal_time;
	private TextView tv_setmeal_adress;
	private TextView tv_setmeal_detail;
	private TextView tv_total_price;
	/**
	 * Filled by the background thread before message 1 is sent, then read on the UI thread in
	 * refreshUI and in the thumbnail click handlers.
	 */
	private ArrayList<String> dist_img;
	private ArrayList<String> pack_img;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setmeal);
		iiv_roomimg = (LabelImageView)findViewById(R.id.iv1);
		iiv_setmealimg = (LabelImageView)findViewById(R.id.iv2);
		tv_roomname = (TextView)findViewById(R.id.tv_name);
		tv_time =(TextView)findViewById(R.id.tv_time);
		tv_business_type = (TextView)findViewById(R.id.tv_type);
		tv_product_detail = (TextView)findViewById(R.id.tv_product_detail);
		tv_address = (TextView)findViewById(R.id.tv_address);
		tv_bus = (TextView)findViewById(R.id.tv_bus);
		tv_phone = (TextView)findViewById(R.id.tv_phone);
		tv_setmeal_name = (TextView)findViewById(R.id.tv_bundle);
		tv_money = (TextView)findViewById(R.id.tv_cost);
		tv_setmeal_people = (TextView)findViewById(R.id.tv_num);
		tv_setmeal_time = (TextView)findViewById(R.id.tv_bundle_time);
		tv_setmeal_adress = (TextView)findViewById(R.id.tv_bundle_address);
		tv_setmeal_detail = (TextView)findViewById(R.id.tv_bundle_detail);
		tv_total_price = (TextView)findViewById(R.id.tv_total_price);
		aq.find(R.id.titlebar_left_btn).image(R.drawable.back).clicked(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		aq.find(R.id.titlebar_title).text("我们聚会吧");
		// Created here on the UI thread, so refreshUI runs there. It must exist before
		// getBundleInfo can start the image thread that posts to it.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				refreshUI(msg.what);
			};
		};
		
		Intent i = getIntent();
		// Selection mode: only callers passing flag 1 get the select controls. They must also pass
		// a TtqjhBundle as the serializable "bundle" extra, or the cast or its getters fail on
		// tap.
		if (i.getIntExtra("flag", 0) == 1) {
			aq.find(R.id.titlebar_right).visibility(View.VISIBLE)
					.text("选择这家")
					.clicked(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Writes the result onto the activity's own launch intent rather than
							// a new one, so any extras the caller sent come back too. "ttqjh" is
							// set to 1 alongside them.
							Intent i = getIntent();

							TtqjhBundle item = (TtqjhBundle) i
									.getSerializableExtra("bundle");
							i.putExtra("name", item.getName());
							i.putExtra("business_id", item.getPackageID());
							i.putExtra("address", item.getAddress());
							i.putExtra("photo", item.getPhoto_url());
							i.putExtra("cost", item.getTotal_price());
							i.putExtra("nums", item.getP_num());
							i.putExtra("ttqjh", 1);
							setResult(20, i);
							finish();
						}
					});
			aq.find(R.id.btn_select).visibility(View.VISIBLE)
			.clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Gives the same result as the title bar button, so both controls end the
					// screen the same way.
					Intent i = getIntent();

					TtqjhBundle item = (TtqjhBundle) i
							.getSerializableExtra("bundle");
					i.putExtra("name", item.getName());
					i.putExtra("business_id", item.getPackageID());
					i.putExtra("address", item.getAddress());
					i.putExtra("photo", item.getPhoto_url());
					i.putExtra("cost", item.getTotal_price());
					i.putExtra("nums", item.getP_num());
					i.putExtra("ttqjh", 1);
					setResult(20, i);
					finish();
				}
			});
		}
		// A missing "bundleid" yields null, which is passed on to the request unchanged.
		String bundleId = i.getStringExtra("bundleid");
		getBundleInfo(bundleId);
	}
	/**
	 * onError and onFault do nothing, so a failed request leaves every view with its layout text.
	 */
	private void getBundleInfo(String bundleId) {
		g.getTtqjhBusinessBundleDetail(aq, bundleId,
				new OnResultReturnListener() {

					@Override
					public void onError(MAppException e) {

					}

					@Override
					public void onFault(Throwable e) {

					}

					@Override
					public void onComplete(JSONObject response) {
						try {
							// A missing "data" key throws JSONException, caught below, and no
							// views are filled. The image thread is started before the parse, so
							// it works on the same raw string alongside the text fill.
							String data = response.getString("data");
							loadImageAsync(data);
							final TtqjhBundleDetail detail = JsonUtils.parse2Obj(data, TtqjhBundleDetail.class);
							tv_roomname.setText(detail.getDist_name());
							tv_time.setText(detail.getYy_btime() + "-"+ detail.getYy_etime());
							tv_business_type.setText(detail.getDist_type());
							tv_product_detail.setText(detail.getDist_info());
							tv_address.setText(detail.getAddress());
							tv_bus.setText(detail.getBus());
							tv_phone.setText(detail.getTel());
							tv_phone.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Uri uri = Uri.parse("tel:"+detail.getTel());
									Intent i = new Intent(Intent.ACTION_DIAL, uri);	
									startActivity(i);
								}
							});
							tv_setmeal_name.setText(detail.getPack_name());
							// Both values go through Double.valueOf. For 4 people at 25.5 each,
							// this shows "102.0". If either cannot be converted, the exception is
							// swallowed and tv_money keeps its previous text.
							try {
								// number of people * per-capita cost
								String total = String.valueOf((Double.valueOf(detail.getPer_num()))*(Double.valueOf(detail.getPer_capita())));
								tv_money.setText(total);
							} catch (Exception e) {
							}
							tv_setmeal_people.setText(detail.getPer_num()+"人");
							tv_setmeal_time.setText(detail.getYy_btime()+" - "+detail.getYy_etime());
							tv_setmeal_adress.setText(detail.getAddress());
							tv_setmeal_detail.setText(detail.getPack_info());
							// Shown as sent in the response, not derived from the product computed
							// above.
							tv_total_price.setText(detail.getTotal_price()+"元");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	/**
	 * Both arrays are required. If either key is missing, the catch sends message 0, which
	 * refreshUI has no case for, so no thumbnails appear.
	 */
	private void loadImageAsync(final String data) {
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject obj = new JSONObject(data);
					JSONArray distImgArray = obj.getJSONArray("dist_img");
					JSONArray packImgArray = obj.getJSONArray("pack_img");
					// New lists are built on every run and assigned before message 1 is sent,
					// replacing any earlier ones.
					dist_img = new ArrayList<String>();
					pack_img = new ArrayList<String>();
					for (int i = 0; i < distImgArray.length(); i++) {
						dist_img.add(distImgArray.getString(i));
					}
					for (int i = 0; i < packImgArray.length(); i++) {
						pack_img.add(packImgArray.getString(i));
					}
					handler.sendEmptyMessage(1);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(0);
				}
			};
		}).start();

	}
	
	/**
	 * Only message 1 is acted on.
	 */
	private void refreshUI(int msg){
		switch (msg) {
		case 1:
			try {
				// The label shows the image count, so 3 images give "3张". get(0) throws on an
				// empty list; the catch absorbs it, and neither the thumbnail nor its click
				// handler is set.
				iiv_roomimg.setImageThumbnail(dist_img.get(0), dist_img.size()+"张");
				iiv_roomimg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						goTo(ImageDetails4BusinessActivity.class,new Intent().putStringArrayListExtra("list", dist_img));
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A separate try block, so a failure on the business images does not stop the package
			// thumbnail from being set.
			try {
				iiv_setmealimg.setImageThumbnail(pack_img.get(0), pack_img.size()+"张");
				iiv_setmealimg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						goTo(ImageDetails4BusinessActivity.class,new Intent().putStringArrayListExtra("list", pack_img));
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
}
