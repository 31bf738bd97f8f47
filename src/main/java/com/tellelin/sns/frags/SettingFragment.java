/*
 * Builds the "me" screen: initViews registers the fragment as the click listener on each menu row,
 * and onClick maps row ids to screens. The dynamic row asks for a password through SecretKeyDialog
 * only when the stored secret flag is on. The version row runs an update check whose callback
 * chooses a dialog or a toast by status. Activity results 20 and 60 toggle isOk, and result 20
 * also stores it.
 */
package com.tellelin.sns.frags;

import android.content.Intent;
import android.view.View;

import com.tellelin.framework.BaseFragment;
import com.tellelin.framework.WebViewActivity;
import com.tellelin.framework.WebViewGiftActivity;
import com.tellelin.framework.utils.SharedPreferencesUtils;
import com.tellelin.sns.Global;
import com.tellelin.sns.acts.BusinessMenuActivity;
import com.tellelin.sns.acts.MyDynamicActivity;
import com.tellelin.sns.acts.MySpaceActivity;
import com.tellelin.sns.acts.MytaskActivity;
import com.tellelin.sns.acts.NearMePersonActivity;
import com.tellelin.sns.acts.PersonAccountActivity;
import com.tellelin.sns.acts.UserFeedbackactivity;
import com.tellelin.sns.acts.WeimiActivity2;
import com.tellelin.sns.listeners.OnPasswordListener;
import com.tellelin.sns.ui.SecretKeyDialog;
import com.tellelin.ttqjh.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 我的界面 Fragment
 * 
 */
public class SettingFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Written to preferences as true on result 20; result 60 (SetActivity turned the lock on and
	 * stored it) clears it.
	 */
	private Boolean isOk = false;

	/**
	 * A row not registered here never reaches onClick, so a new menu entry needs both a line here
	 * and a case below.
	 */
	@Override
	protected void initViews(View containerView) {
		aq.find(R.id.rl_weimi).clicked(this);
		aq.find(R.id.rl_mykg).clicked(this);
		aq.find(R.id.rl_mydt).clicked(this);
		aq.find(R.id.rl_mytask).clicked(this);
		aq.find(R.id.rl_qaw).clicked(this);
		aq.find(R.id.re_userfeedback).clicked(this);
		aq.find(R.id.rl_checkversion).clicked(this);
		aq.find(R.id.rl_about).clicked(this);
		aq.find(R.id.rl_applyForBusiness).clicked(this);
		aq.find(R.id.rl_myOrderList).clicked(this);
		aq.find(R.id.rl_hk).clicked(this);
	}

	@Override
	protected int getContainerView() {
		return R.layout.frag_setting;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_qaw:

			goTo(WeimiActivity2.class);// 有问必答
			break;
		case R.id.rl_mydt:

			// 是否启用我的动态密码
			if (!SharedPreferencesUtils.readSecretPwd(aq.getContext())) {

				// 没有启用密码 ，直接进入我的动态
				goTo(MyDynamicActivity.class);

				// This break leaves the switch and skips the dialog.
				break;
			}

			// Only onEnterSecretListener acts; the other two callbacks do nothing, so the screen
			// opens only after the dialog reports entry.
			SecretKeyDialog dialog = new SecretKeyDialog(aq.getContext(),
					R.style.Translucent_NoTitle, new OnPasswordListener() {
						@Override
						public void onPasswordListener() {

						}

						@Override
						public void onUnlockListener() {
						}

						@Override
						public void onEnterSecretListener() {
							goTo(MyDynamicActivity.class);
						}
					}, 3);

			dialog.show();
			break;

		case R.id.rl_weimi:
			goTo(NearMePersonActivity.class);
			break;

		case R.id.rl_mykg:
			goTo(MySpaceActivity.class);
			break;
		case R.id.rl_hk:
			goTo(WebViewGiftActivity.class);
			break;
		case R.id.rl_myOrderList:
			goTo(PersonAccountActivity.class);
			break;
		case R.id.rl_mytask:

			goTo(MytaskActivity.class);

			break;
		case R.id.re_userfeedback:
			// 用户反馈
			goTo(UserFeedbackactivity.class);
			break;

		case R.id.rl_checkversion:

			// Auto popup is turned off so the listener below decides what to show, and the
			// listener is set before forceUpdate starts the check.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateInfo) {

					// The result arrives later; if the fragment has been detached by then,
					// getActivity() is null and nothing is shown.
					if (getActivity() == null)
						return;

					// Statuses 0, 7 and 2 all show the update dialog, 1 shows the up-to-date
					// toast, and any other status is ignored.
					switch (updateStatus) {

					case 0:
					case 7:
						UmengUpdateAgent.showUpdateDialog(getActivity(),
								updateInfo);

						break;
					case 1:
						showToast("当前版本已经是最新版本.");
						break;
					case 2:
						UmengUpdateAgent.showUpdateDialog(getActivity(),
								updateInfo);
						break;
					default:

						break;
					}
				}
			});

			UmengUpdateAgent.forceUpdate(getActivity());

			break;

		case R.id.rl_about:
			goTo(WebViewActivity.class,
					new Intent().putExtra("title", "关于我们").putExtra("url",
							Global.URL_ABOUT));
			break;

		case R.id.rl_applyForBusiness: // 申请商家

			goTo(BusinessMenuActivity.class);
			break;

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both checks ignore requestCode, so these results act whichever screen returned them.
		if (resultCode == 20) {
			isOk = true;
			SharedPreferencesUtils.keepSecretPwd(aq.getContext(), isOk);
		}
		// The false value is not written to preferences, so the stored flag keeps its previous
		// value.
		if (resultCode == 60) {
			isOk = false;
		}

	}

}
