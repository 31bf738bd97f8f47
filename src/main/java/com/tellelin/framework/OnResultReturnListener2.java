/*
 * Receives a string result, an application error, or any other Throwable.
 */
package com.tellelin.framework;

public interface OnResultReturnListener2 {
	public void onComplete(String response);
	public void onError(MAppException e);
	public void onFault(Throwable e);
}
