// Stand-in for Umeng's update check com.umeng.update.UmengUpdateAgent, which can't be had here.
// Every check answers "no update" (status 1) to the update listener, later on the main looper.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	static final int NO_UPDATE = 1;
	static final int NOT_NOW = 6;

	private static UmengUpdateListener updateListener;
	private static UmengDialogButtonListener dialogListener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
		// A dialog pops up only for a found update, and the stand-in finds none.
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}

	/**
	 * Ignores the context; forceUpdate does the same.
	 */
	public static void update(Context context) {
		check();
	}

	public static void forceUpdate(Context context) {
		check();
	}

	/** The listener set when the answer comes is the one told (callers may set it after update()). */
	private static void check() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (updateListener != null) {
					updateListener.onUpdateReturned(NO_UPDATE, null);
				}
			}
		});
	}

	/**
	 * Ignores the response and offers only a not-now button, where Umeng's dialog offers the
	 * update.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context).setMessage("有新版本")
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (dialogListener != null) {
							dialogListener.onClick(NOT_NOW);
						}
					}
				}).show();
	}
}
