package com.tellelin.sns.listeners;

/**
 * Shares the method name with DeleteDynamicListener but takes one argument, so a single class can
 * implement both.
 */
public interface DeleteDynamicWmiListener {
	
	/**
	 *动态删除
	 * @param realId 动态id
	 */
	 
	public void deleteDynamicListener(String realId);

}
