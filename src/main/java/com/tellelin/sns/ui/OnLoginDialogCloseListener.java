/*
 * Callback told when a login dialog closes, with a hasLogin flag.
 */
package com.tellelin.sns.ui;

public interface OnLoginDialogCloseListener {
	public void onDialogClose(boolean hasLogin);
}
