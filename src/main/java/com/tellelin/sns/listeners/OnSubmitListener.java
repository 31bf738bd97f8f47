/*
 * Declares the same onSubmit(Gift, String) signature as OnSubmit2Listener, but as a separate type.
 */
package com.tellelin.sns.listeners;

import com.tellelin.sns.entities.Gift;

public interface OnSubmitListener {
	public void onSubmit(Gift gift,String num);
	
}
