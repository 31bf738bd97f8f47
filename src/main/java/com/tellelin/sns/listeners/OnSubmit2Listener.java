/*
 * Callback contract whose onSubmit receives a Gift and a String num.
 */
package com.tellelin.sns.listeners;

import com.tellelin.sns.entities.Gift;

public interface OnSubmit2Listener {
	public void onSubmit(Gift gift,String num);
	
	
	
}
