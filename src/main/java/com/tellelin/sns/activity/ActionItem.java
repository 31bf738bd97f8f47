/*
 * Holds a menu entry's title and icon; the drawable is loaded from its resource id once, in the
 * constructor.
 */
package com.tellelin.sns.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of a TitlePopup: an icon and a title.
 */
public class ActionItem {
	public Drawable mDrawable;
	public CharSequence mTitle;

	public ActionItem(Context context, CharSequence title, int drawableId) {
		this.mTitle = title;
		this.mDrawable = context.getResources().getDrawable(drawableId);
	}
}
