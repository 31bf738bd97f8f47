/*
 * Shows the signed-in user's profile from Global.getUserInstance(): the portrait, the head-image
 * gallery, the personal fields, visitors, gifts and a theme background. init binds the views and
 * fills the grids from the user's stored lists at once. It then calls g.userInfo. When that
 * callback completes, the response goes to g.setUserMain2, and the grids and fields are rebuilt
 * from the user again. The edit button and the theme image start other screens for a result.
 * onActivityResult then repaints the fields, swaps the background, or forwards the result to the
 * gallery or to the current ChooseHeadView2.
 */
package com.tellelin.sns.acts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.ui.CircleUserImageView;
import com.tellelin.framework.ui.ThemeImageView;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.sns.Global;
import com.tellelin.sns.adpters.Gift4SpaceAdapter;
import com.tellelin.sns.adpters.VisitorAdapter;
import com.tellelin.sns.entities.HeadImage;
import com.tellelin.sns.ui.ChooseHeadView2;
import com.tellelin.sns.ui.GalleryAdapter;
import com.tellelin.sns.ui.OnUploadFinishListener;
import com.tellelin.sns.ui.PhotoGallery;
import com.tellelin.ttqjh.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的空间
 * 
 * 
 */
public class MySpaceActivity extends BaseActivity {

	/**
	 * Request codes used by the routing in onActivityResult: REQUEST_CROP_OVER goes to the
	 * gallery, and any code not listed goes to chv.
	 */
	private static final int REQUEST_THEME = 2;
	private static final int REQUEST_EDIT = 3;
	private static final int REQUEST_CROP_OVER = 4;

	private RelativeLayout ageandsex;
	private TextView company;
	private TextView school;
	private TextView haunt;
	private TextView intersts;

	private CircleUserImageView ivPortrait;
	private TextView gold;
	private View ivSex;
	private TextView tvName;
	private TextView tvAge;
	private TextView tvLocation;
	private TextView occupation;
	private TextView signnature;
	private GridView gvVisitor;
	private GridView gvGift;
	private VisitorAdapter va;
	private Gift4SpaceAdapter ga;
	/**
	 * Recreated on every updateView call, so forwarded results reach the instance made by the
	 * latest refresh.
	 */
	private ChooseHeadView2 chv;
	private PhotoGallery hg;
	private TextView charm;
	private ThemeImageView wiv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mykj);

		aq.find(R.id.titlebar_title).text(R.string.mykj_title);
		aq.find(R.id.titlebar_left_btn).image(R.drawable.back)
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MySpaceActivity.this.onBackPressed();
					}
				});

		aq.find(R.id.titlebar_right_btn).image(R.drawable.edit_btn).visible()
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MySpaceActivity.this.goToForResult(
								MySpaceEditActivity.class, REQUEST_EDIT);

					}
				});

		init();
	}

	/**
	 * Reads every field from Global.getUserInstance() each time, so it can run again after an edit
	 * or a completed user-info callback to repaint with the current values.
	 */
	private void updateView() {
		chv = new ChooseHeadView2(this);
		// The gallery gets no chooser here (null) but does get ivPortrait; the edit screen does
		// the opposite, passing its chooser and no portrait.
		hg.setAdapter(
				new GalleryAdapter(aq, Global.getUserInstance().getHeadlist()),
				null, Global.getUserInstance(), true, ivPortrait);
		chv.setOnUploadFinishListener(new OnUploadFinishListener() {

			@Override
			public void onUploadFinish(JSONObject response) {
				try {
					HeadImage hi = JsonUtils.parse2Obj(
							response.getString("data"), HeadImage.class);
					// A new head image is appended to the end of the user's list, and the gallery
					// is rebuilt with a fresh adapter to show it.
					Global.getUserInstance().getHeadlist().add(hi);
					hg.setAdapter(
							new GalleryAdapter(aq, Global.getUserInstance()
									.getHeadlist()), null,
							Global.getUserInstance(), true, ivPortrait);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		ivPortrait.setImageUrl(Global.getUserInstance().getHead_image());
		tvName.setText(Global.getUserInstance().getUser_name());
		tvLocation.setText(Global.getUserInstance().getCity_area());
		// Only the gender string "1" gives the male icon and blue background; any other value,
		// null included, gives the female icon and red background.
		ivSex.setBackgroundResource("1".equals(Global.getUserInstance()
				.getGender()) ? R.drawable.usersmall_male
				: R.drawable.usersmall_female);
		if ("1".equals(Global.getUserInstance().getGender()))
			ageandsex.setBackgroundResource(R.drawable.corners_sex_blue);
		else
			ageandsex.setBackgroundResource(R.drawable.corners_sex_red);
		tvAge.setText(Global.getUserInstance().getAge());
		charm.setText(Global.getUserInstance().getCharm());
		occupation.setText(Global.getUserInstance().getOccupation());
		company.setText(Global.getUserInstance().getCompany());
		school.setText(Global.getUserInstance().getSchool());
		intersts.setText(Global.getUserInstance().getInterest());
		haunt.setText(Global.getUserInstance().getHaunt());
		signnature.setText(Global.getUserInstance().getSignnature());
		gold.setText("金币:" + Global.getUserInstance().getGold_coin());

		// The theme image's click listener is set again on each refresh, and a later one replaces
		// the earlier.
		aq.find(R.id.t1).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MySpaceActivity.this.goToForResult(ThemeActivity.class,
						REQUEST_THEME);
			}
		});
	}

	private void init() {
		ageandsex = (RelativeLayout) findViewById(R.id.ageandsex);
		tvName = (TextView) findViewById(cn.smssdk.R.id.tv_name);
		tvLocation = (TextView) findViewById(R.id.tv_location);
		ivSex = (ImageView) findViewById(R.id.iv_sex);
		tvAge = (TextView) findViewById(R.id.tv_age);
		charm = (TextView) findViewById(R.id.meilizhi);
		signnature = (TextView) findViewById(R.id.tv_grqm);
		occupation = (TextView) findViewById(R.id.tv_zy);
		company = (TextView) findViewById(R.id.tv_gg);
		school = (TextView) findViewById(R.id.tv_xuexiao);
		intersts = (TextView) findViewById(R.id.aaaa);
		haunt = (TextView) findViewById(R.id.cccc);
		hg = (PhotoGallery) findViewById(R.id.hlv_head);
		gold = (TextView) findViewById(R.id.tv_gold);
		ivPortrait = (CircleUserImageView) findViewById(R.id.iv_portrait);
		gvVisitor = (GridView) findViewById(R.id.gv_visitor);
		gvGift = (GridView) findViewById(R.id.gv_gift);

		// These first adapters show whatever lists the user already holds, so the grids are filled
		// before the callback below replaces them.
		va = new VisitorAdapter(aq, Global.getUserInstance().getVisitorlist());
		ga = new Gift4SpaceAdapter(aq, Global.getUserInstance().getGiftlist());

		gvVisitor.setAdapter(va);
		gvGift.setAdapter(ga);
		g.userInfo(aq, Global.getUserInstance().getUser(),
				new OnResultReturnListener() {

					// onFault and onError are empty, so a failure leaves the screen showing the
					// stored values from the first updateView, with no retry and no message.
					@Override
					public void onFault(Throwable e) {
					}

					@Override
					public void onError(MAppException e) {
					}

					@Override
					public void onComplete(JSONObject response) {
						g.setUserMain2(response);
						va = new VisitorAdapter(aq, Global.getUserInstance()
								.getVisitorlist());
						ga = new Gift4SpaceAdapter(aq, Global.getUserInstance()
								.getGiftlist());
						gvVisitor.setAdapter(va);
						gvGift.setAdapter(ga);
						updateView();
					}
				});
		// wiv must be bound before updateTheme runs below; updateView also attaches its click
		// handler to this same t1 view.
		wiv = (ThemeImageView) findViewById(R.id.t1);
		// updateView runs here during onCreate, so chv is already set by the time onActivityResult
		// can be called.
		updateView();
		updateTheme();
	}

	private void updateTheme() {
		String backgroundUrl = Global.getUserInstance().getSpace_background();
		// Only an empty string selects the bundled default image; a null URL is passed on to
		// setImageUrl.
		if ("".equals(backgroundUrl))
			wiv.setImageResource(R.drawable.theme_default);
		else
			wiv.setImageUrl(backgroundUrl);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_THEME) {
			// A null result Intent leaves the background unchanged. Otherwise the theme extra is
			// stored on the user before the image is reloaded.
			if (data != null) {
				String themeurl = data.getStringExtra("theme");
				Global.getUserInstance().setSpace_background(themeurl);
				updateTheme();
			}
		} else if (requestCode == REQUEST_EDIT) {
			// Repaints from the global user, which the edit screen updates when its save
			// completes.
			updateView();
		} else if (requestCode == REQUEST_CROP_OVER) {
			hg.onActivityResult(requestCode, resultCode, data);
		} else {
			// Every request code not matched above goes to the current chooser.
			chv.onActivityResult(requestCode, resultCode, data);
		}
	}
}
