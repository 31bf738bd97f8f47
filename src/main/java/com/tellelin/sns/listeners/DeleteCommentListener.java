/*
 * Callback contract whose one method is handed two String ids, commentId and dyinameId.
 */
package com.tellelin.sns.listeners;

public interface DeleteCommentListener {
	 
	public void deleteCommentListener(String commentId,String dyinameId);

}
