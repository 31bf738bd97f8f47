/*
 * A shared base for activities. onCreate sets aq and g before any subclass code runs. Subclasses
 * then use the goTo helpers, which build or reuse an Intent, set its target class and start it.
 * showLoadingDialog and dismissLoadingDialog share the single ld field, so at most one dialog is
 * tracked at a time.
 */
package com.tellelin.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.androidquery.AQuery;
import com.tellelin.framework.ui.LoadingDialog;
import com.tellelin.sns.Global;
import com.tellelin.ttqjh.R;

/**
 * Base of the app's screens: gives subclasses an AQuery bound to the activity (aq), the
 * application (g), and helpers to start screens, show toasts and a loading dialog.
 */
public class BaseActivity extends Activity {
	protected AQuery aq;
	protected Global g;
	private LoadingDialog ld;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		aq = new AQuery(this);
		// The cast needs the manifest's application class to be Global; any other class makes
		// onCreate throw ClassCastException.
		g = (Global) getApplication();
	}

	public AQuery getAq() {
		return aq;
	}

	public Global getG() {
		return g;
	}

	public void goTo(Class<?> cls) {
		// A fresh Intent, so the started screen gets no extras.
		goTo(cls, new Intent());
	}

	/**
	 * The intent keeps its extras; only its target is set to cls.
	 */
	public void goTo(Class<?> cls, Intent intent) {
		intent.setClass(this, cls);
		startActivity(intent);
	}

	/**
	 * Same as goTo(cls, intent), with flags added to the intent.
	 */
	public void goTo(Class<?> cls, Intent intent, int flags) {
		intent.addFlags(flags);
		goTo(cls, intent);
	}

	public void goToForResult(Class<?> cls, int requestCode) {
		goToForResult(cls, new Intent(), requestCode);
	}

	public void goToForResult(Class<?> cls, Intent intent, int requestCode) {
		intent.setClass(this, cls);
		// The result comes back to this activity's onActivityResult with the same requestCode.
		startActivityForResult(intent, requestCode);
	}

	public void showToast(String text) {
		// 2000 ms is not above MToast's threshold, so these toasts are always short.
		MToast.showToast(this, text, 2000);
	}

	public void showToast(int resId) {
		MToast.showToast(this, resId, 2000);
	}

	//自定义等待框效果
	public void showLoadingDialog() {
		// Closes any dialog that is still showing, so a second call doesn't leave the first dialog
		// on screen with nothing holding a reference to it.
		dismissLoadingDialog();
		ld = new LoadingDialog(this, R.style.loading_dialog);
		ld.show();
	}

	public void dismissLoadingDialog() {
		// ld stays set after it is dismissed; the isShowing check turns a repeated call into a
		// no-op.
		if (ld != null && ld.isShowing()) {
			ld.dismiss();
		}
	}
}
