/*
 * Hands the raw response string to the listener's onComplete whatever the status; onError and
 * onFault are never called here.
 */
package com.tellelin.framework;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

public class MAjaxCallback2 extends AjaxCallback<String>{
	private OnResultReturnListener2 listener;
	
	public MAjaxCallback2(OnResultReturnListener2 listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void callback(String url, String object, AjaxStatus status) {
		listener.onComplete(object);
	}
}
