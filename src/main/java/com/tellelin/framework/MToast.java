/*
 * Maps a duration in milliseconds onto the only two toast lengths the platform offers.
 */
package com.tellelin.framework;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helper. The duration is in milliseconds: more than 2000 shows a long toast.
 */
public class MToast {
	public static void showToast(Context context, String text, int duration) {
		// For example, 2000 gives LENGTH_SHORT and 3000 gives LENGTH_LONG; no other length is
		// possible.
		Toast.makeText(context, text, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getString(resId), duration);
	}
}
