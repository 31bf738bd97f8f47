/*
 * Three callbacks split the outcomes of a request: the parsed JSON, an MAppException whose message
 * can be shown, or any other Throwable.
 */
package com.tellelin.framework;

import org.json.JSONObject;

/**
 * Callback contract for JSON responses: the success object, an application error, or an
 * unexpected failure.
 */
public interface OnResultReturnListener {
	public void onComplete(JSONObject response);
	public void onError(MAppException e);
	public void onFault(Throwable e);
}
