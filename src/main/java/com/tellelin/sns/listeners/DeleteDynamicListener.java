/*
 * Callback contract whose one method receives two String ids, dyIdString and commentId.
 */
package com.tellelin.sns.listeners;

public interface DeleteDynamicListener {
	 
	public void deleteDynamicListener(String dyIdString,String commentId);

}
