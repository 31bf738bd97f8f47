/*
 * Callback contract that reports an int status through its one method.
 */
package com.tellelin.sns.listeners;

public interface BusinessCallBackListener {
	
	/**
	 * 
	 * @param status 状态
	 */
	public void businessCallBackListener(int status);

}
