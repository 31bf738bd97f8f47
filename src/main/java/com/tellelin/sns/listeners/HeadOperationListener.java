/*
 * Callback contract with two methods, onApply and onDel, each taking a HeadImage.
 */
package com.tellelin.sns.listeners;

import com.tellelin.sns.entities.HeadImage;

public interface HeadOperationListener {
	public void onApply(HeadImage headImage);	
	public void onDel(HeadImage headImage);	
}
