/*
 * Lists gifts from g.giftslist in a grid and lets the user send one to the User passed in the
 * "user" intent extra. A tap opens GiftDialog to choose an amount. Its submit opens
 * GiftConformDialog, and that dialog's submit calls g.giveGift. On success, the gold balance
 * returned replaces the one in Global's user and in the label that onResume also refreshes.
 */
package com.tellelin.sns.acts;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.androidquery.AQuery;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.sns.Global;
import com.tellelin.sns.adpters.GiftListAdapter;
import com.tellelin.sns.entities.Gift;
import com.tellelin.sns.entities.User;
import com.tellelin.sns.listeners.OnSubmit2Listener;
import com.tellelin.sns.listeners.OnSubmitListener;
import com.tellelin.sns.ui.GiftConformDialog;
import com.tellelin.sns.ui.GiftDialog;
import com.tellelin.ttqjh.R;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftActivity extends BaseActivity {
	GridView grid;
	private LinkedList<Gift> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zslw);
		aq.find(R.id.titlebar_title).text(R.string.zs_title);
		aq.find(R.id.titlebar_left_btn).image(R.drawable.back)
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		grid = (GridView) findViewById(R.id.zs_grid);
		initview();
	}

	private void initview() {
		
		g.giftslist(aq, new OnResultReturnListener() {

			@Override
			public void onFault(Throwable e) {

			}
			@Override
			public void onError(MAppException e) {

			}
			@Override
			public void onComplete(JSONObject response) {
				String data;
				try {
					data = response.getString("data");
					// The grid adapter and click listener are set only after a parsed response
					// arrives. Until then, taps on the grid do nothing.
					list = JsonUtils.parse2GiftList(data);
					GiftListAdapter giftAdapter = new GiftListAdapter(aq,list);
					grid.setAdapter(giftAdapter);
					grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The position indexes the same list that was given to
							// GiftListAdapter, so the tapped cell maps to its Gift.
							showGiftNum(list.get(position));
						}

					});
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on every resume, so a balance changed elsewhere appears when this screen
		// returns.
		aq.find(R.id.tv_gold).text(Global.getUserInstance().getGold_coin() + "金币");
	}
	
	private void showGiftNum(final Gift gift) {
		// The recipient must be sent as a Serializable User under "user". It is read once per tap
		// and shared by both dialogs and the giveGift call.
		final User user = (User) getIntent().getSerializableExtra("user");
		GiftDialog gDialog = new GiftDialog(this,R.style.Translucent_NoTitle,gift,new OnSubmitListener(){

			@Override
			public void onSubmit(final Gift gift, final String num) {
				GiftConformDialog gcDialog = new GiftConformDialog(GiftActivity.this,R.style.Translucent_NoTitle,gift,num,user,new OnSubmit2Listener(){

					@Override
					public void onSubmit(Gift gift, String num) {
						g.giveGift(aq, user.getUser(), gift.getId(), num, new OnResultReturnListener() {
							
							@Override
							public void onFault(Throwable e) {}
							
							@Override
							public void onError(MAppException e) {}
							
							@Override
							public void onComplete(JSONObject response) {
								String coin;
								try {
									// If "gold_coin" is missing, the stored balance and label keep
									// their old values. The toast below still shows, because it
									// sits outside the try.
									coin = response.getString("gold_coin");
									Global.getUserInstance().setGold_coin(coin);
									aq.find(R.id.tv_gold).text(Global.getUserInstance().getGold_coin() + "金币");
								} catch (JSONException e) {}
								showToast("赠送成功");
							}
						});
					}
				});
				gcDialog.show();
			}
		});
		gDialog.show();
	}
}
