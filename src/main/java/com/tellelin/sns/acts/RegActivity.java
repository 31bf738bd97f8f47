/*
 * Collects the sign-up phone number, an optional email and a password, checks them, and passes
 * them to PhoneConfirmActivity for SMS confirmation. When that screen sends the user back, it
 * returns the same extras, which onCreate writes into the fields. Back from here goes to the login
 * screen.
 */
package com.tellelin.sns.acts;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.WebViewActivity;
import com.tellelin.framework.utils.CheckMobileAndEmail;
import com.tellelin.sns.Global;
import com.tellelin.ttqjh.R;

/**
 * 注册页面
 */
public class RegActivity extends BaseActivity {

	private EditText et_email;
	private EditText et_username;
	private EditText et_password;
	private EditText et_repassword;
	private TextView signleft;
	private TextView signright;
	private TextView agreement;
	private TextView signagreement;
	String phontEmail = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		aq.find(R.id.signleft).text("<<");
		aq.find(R.id.signright).text(">>");
		aq.find(R.id.useragreement).text("用户协议");
		aq.find(R.id.titlebar_title).text(R.string.reg_zc);
		aq.find(R.id.useragreement).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goTo(WebViewActivity.class, new Intent().putExtra("title", "用户协议")
						.putExtra("url", Global.URL_Register));
			}
		});
		aq.find(R.id.titlebar_left_btn).image(R.drawable.back).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		aq.find(R.id.titlebar_right).text("下一步").visible().clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reg();
			}
		});
		et_email = (EditText) findViewById(R.id.et_email);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		et_repassword = (EditText) findViewById(R.id.et_repassword);
		aq.find(R.id.tv_disclaimer).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		// The phone is only refilled when an "email" extra is present. reg always sends one, even
		// if empty, so a round trip through the confirm screen restores phone, email and both
		// password fields.
		Intent i = getIntent();
		if (i != null) {
			String email = i.getStringExtra("email");
			String phone = i.getStringExtra("phone");
			String password = i.getStringExtra("password");
			if (email != null) {
				et_email.setText(email);
				et_username.setText(phone);
			}
			if (password != null) {
				et_password.setText(password);
				et_repassword.setText(password);
			}
		}
	}

	/**
	 * Checks run in a fixed order and only the first failure is shown: empty phone, malformed
	 * non-empty email, phone failing isMobileNO, empty password, fewer than six characters,
	 * differing confirmation, then an unticked disclaimer box. Values are trimmed first, so "
	 * abc123 " counts as six characters and passes, while "abc12" fails the length check.
	 */
	private void reg() {
		String username = et_username.getText().toString().trim();
		String email = et_email.getText().toString().trim();
		String password = et_password.getText().toString().trim();
		String repassword = et_repassword.getText().toString().trim();
		if (username.equals("")) {
			showToast(R.string.reg_usrnull);
		} else if (!email.trim().equals("") && !CheckMobileAndEmail.checkEmail(email)) {
			showToast("请填写正确的邮箱");
		} else if (!CheckMobileAndEmail.isMobileNO(username)) {
			showToast(R.string.reg_usrinvalid);
		} else if (password.equals("")) {
			showToast(R.string.reg_pwdnull);
		} else if (password.length() < 6) {
			showToast(R.string.reg_pmin);
		} else if (!password.equals(repassword)) {
			showToast(R.string.reg_pwddismatch);
		} else if (!aq.find(R.id.cb_disclaimer).isChecked()) {
			showToast(R.string.reg_accept);
		} else {
			// reg runs from a click on the UI thread, where runOnUiThread runs its task at once,
			// so the fields are disabled and re-enabled around the hand-off within this call.
			editDisable();
			Intent i = new Intent();
			i.putExtra("phone", username);
			i.putExtra("password", password);
			i.putExtra("email", email);
			// The username field holds the phone number, sent as "phone" together with the trimmed
			// password and email.
			goTo(PhoneConfirmActivity.class, i, 1);
			finish();
			editEnable();
		}

	}

	private void editDisable() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				aq.find(R.id.et_username).enabled(false);
				aq.find(R.id.et_password).enabled(false);
				aq.find(R.id.et_repassword).enabled(false);
				aq.find(R.id.tv_disclaimer).enabled(false);
				aq.find(R.id.titlebar_right_btn).enabled(false);
			}
		});
	}

	private void editEnable() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				aq.find(R.id.et_username).enabled(true);
				aq.find(R.id.et_password).enabled(true);
				aq.find(R.id.et_repassword).enabled(true);
				aq.find(R.id.tv_disclaimer).enabled(true);
				aq.find(R.id.titlebar_right_btn).enabled(true);
			}
		});
	}

	/**
	 * Leaving sign-up opens the login screen instead of returning to the previous activity.
	 */
	@Override
	public void onBackPressed() {
		goTo(LoginActivity.class);
		finish();
	}
}
