/*
 * A dialog that takes the given theme and fills itself with the loading layout when it is built;
 * BaseActivity creates a new one on every showLoadingDialog.
 */
package com.tellelin.framework.ui;

import android.app.Dialog;
import android.content.Context;

import com.tellelin.ttqjh.R;

/**
 * The waiting dialog shown while a request runs (R.layout.dialog_loading).
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_loading);
	}
}
