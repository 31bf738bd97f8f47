/*
 * Shows the current user's profile page, reading every value from the global user object: avatar,
 * head-picture gallery, personal details, visitors, gifts, gold and a theme background. initViews
 * calls init, which binds the views, fills the two grids from cached lists, renders once with
 * updateView and updateTheme, and requests fresh user info. That request's callback stores the new
 * info, rebuilds the grids and renders again. onActivityResult routes each result by request code:
 * a theme pick sets the background, an edit re-renders the page, a crop result goes to the
 * gallery, and any other code goes to the head chooser made in updateView.
 */
package com.tellelin.sns.frags;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellelin.framework.BaseFragment;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.ui.CircleUserImageView;
import com.tellelin.framework.ui.ThemeImageView;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.sns.Global;
import com.tellelin.sns.acts.ThemeActivity;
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

public class Fragment3x extends BaseFragment {
	private RelativeLayout ageandsex;

	private TextView tvName;
	private TextView tvLocation;
	private View ivSex;
	private TextView tvAge;
	private TextView charm;
	private TextView occupation;
	private TextView company;
	private TextView school;
	private TextView intersts;
	private TextView haunt;
	private TextView signnature;
	private TextView gold;

	private CircleUserImageView ivPortrait;
	private GridView gvVisitor, gvGift;
	private VisitorAdapter visitorAdapter;
	private Gift4SpaceAdapter giftAdapter;
	private PhotoGallery headGallery;
	private ChooseHeadView2 chooseHeadView;

	/**
	 * Makes a new head chooser on each call, so only the latest one has this upload listener. A
	 * finished upload adds the parsed picture to the user's head list and rebuilds the gallery
	 * adapter so the picture appears.
	 */
	private void updateView() {
		chooseHeadView = new ChooseHeadView2(getActivity());
		headGallery.setAdapter(new GalleryAdapter(aq, Global.getUserInstance()
				.getHeadlist()), null, Global.getUserInstance(), true,
				ivPortrait);
		chooseHeadView.setOnUploadFinishListener(new OnUploadFinishListener() {
			@Override
			public void onUploadFinish(JSONObject response) {
				try {
					HeadImage headImage = JsonUtils.parse2Obj(
							response.getString("data"), HeadImage.class);
					Global.getUserInstance().getHeadlist().add(headImage);
					headGallery.setAdapter(
							new GalleryAdapter(aq, Global.getUserInstance()
									.getHeadlist()), null, Global
									.getUserInstance(), true, ivPortrait);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		ivPortrait.setImageUrl(Global.getUserInstance().getHead_image());
		tvName.setText(Global.getUserInstance().getUser_name());
		tvLocation.setText(Global.getUserInstance().getCity_area());
		// Gender "1" picks the male icon and the blue badge. Any other value, null included, picks
		// the female icon and the red badge.
		ivSex.setBackgroundResource("1".equals(Global.getUserInstance()
				.getGender()) ? R.drawable.usersmall_male
				: R.drawable.usersmall_female);

		if ("1".equals(Global.getUserInstance().getGender())) {
			ageandsex.setBackgroundResource(R.drawable.corners_sex_blue);
		} else {
			ageandsex.setBackgroundResource(R.drawable.corners_sex_red);
		}

		tvAge.setText(Global.getUserInstance().getAge());
		charm.setText(Global.getUserInstance().getCharm());

		occupation.setText(Global.getUserInstance().getOccupation());
		company.setText(Global.getUserInstance().getCompany());
		school.setText(Global.getUserInstance().getSchool());

		intersts.setText(Global.getUserInstance().getInterest());
		haunt.setText(Global.getUserInstance().getHaunt());
		signnature.setText(Global.getUserInstance().getSignnature());

		gold.setText("金币:" + Global.getUserInstance().getGold_coin());

		
		aq.find(R.id.t1).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the theme picker; its result returns under REQUEST_THEME.
				goToForResult(ThemeActivity.class, REQUEST_THEME);
			}
		});
	}

	private void init(View v) {
		ageandsex = (RelativeLayout) v.findViewById(R.id.ageandsex);
		tvName = (TextView) v.findViewById(cn.smssdk.R.id.tv_name);
		tvLocation = (TextView) v.findViewById(R.id.tv_location);
		ivSex = (ImageView) v.findViewById(R.id.iv_sex);
		tvAge = (TextView) v.findViewById(R.id.tv_age);
		charm = (TextView) v.findViewById(R.id.meilizhi);
		signnature = (TextView) v.findViewById(R.id.tv_grqm);

		occupation = (TextView) v.findViewById(R.id.tv_zy);
		company = (TextView) v.findViewById(R.id.tv_gg);
		school = (TextView) v.findViewById(R.id.tv_xuexiao);

		intersts = (TextView) v.findViewById(R.id.aaaa);
		haunt = (TextView) v.findViewById(R.id.cccc);

		headGallery = (PhotoGallery) v.findViewById(R.id.hlv_head);
		gold = (TextView) v.findViewById(R.id.tv_gold);

		ivPortrait = (CircleUserImageView) v.findViewById(R.id.iv_portrait);
		gvVisitor = (GridView) v.findViewById(R.id.gv_visitor);
		gvGift = (GridView) v.findViewById(R.id.gv_gift);

		// The grids first show the visitor and gift lists the global user already holds, while the
		// request below is still running.
		visitorAdapter = new VisitorAdapter(aq, Global.getUserInstance().getVisitorlist());
		giftAdapter = new Gift4SpaceAdapter(aq, Global.getUserInstance().getGiftlist());

		gvVisitor.setAdapter(visitorAdapter);
		gvGift.setAdapter(giftAdapter);

		g.userInfo(aq, Global.getUserInstance().getUser(),
				new OnResultReturnListener() {

					@Override
					public void onFault(Throwable e) {

					}

					@Override
					public void onError(MAppException e) {
					}

					@Override
					public void onComplete(JSONObject response) {
						// setUserMain2 refreshes the global user from the response. New adapters
						// are then built over the refreshed lists, and updateView redraws
						// everything else.
						g.setUserMain2(response);

						visitorAdapter = new VisitorAdapter(aq, Global.getUserInstance()
								.getVisitorlist());
						giftAdapter = new Gift4SpaceAdapter(aq, Global
								.getUserInstance().getGiftlist());

						gvVisitor.setAdapter(visitorAdapter);
						gvGift.setAdapter(giftAdapter);

						updateView();

					}
				});

		// ivTheme must be found before updateTheme() runs below.
		ivTheme = (ThemeImageView) v.findViewById(R.id.t1);
		updateView();
		updateTheme();
	}

	private ThemeImageView ivTheme;

	private void updateTheme() {
		String backgroundUrl = Global.getUserInstance().getSpace_background();
		// An empty background URL selects the bundled default image; any other value is loaded as
		// a URL.
		if ("".equals(backgroundUrl)) {
			ivTheme.setImageResource(R.drawable.theme_default);
		} else {
			ivTheme.setImageUrl(backgroundUrl);
		}
	}

	/**
	 * Request codes used by onActivityResult to tell results apart: 2 for theme, 3 for edit, 4 for
	 * crop.
	 */
	private static final int REQUEST_THEME = 2;
	private static final int REQUEST_EDIT = 3;
	private static final int REQUEST_CROP_OVER = 4;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_THEME) {
			// A cancelled picker returns no data, which leaves the background unchanged. Otherwise
			// the chosen URL is saved on the global user before the redraw.
			if (data != null) {
				String themeurl = data.getStringExtra("theme");
				Global.getUserInstance().setSpace_background(themeurl);
				updateTheme();
			}
		}else if (requestCode == REQUEST_EDIT) {
			updateView();
		}else if(requestCode == REQUEST_CROP_OVER){
			// Crop results are handed to the gallery, which handles them itself.
			headGallery.onActivityResult(requestCode, resultCode, data);
		}else {
			// Unmatched codes go to chooseHeadView, which relies on updateView() having run first.
			chooseHeadView.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void initViews(View containerView) {
		init(containerView);
	}

	@Override
	protected int getContainerView() {
		return R.layout.frag3x;
	}

}
