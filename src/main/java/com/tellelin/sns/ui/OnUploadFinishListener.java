/*
 * Callback that receives the JSON response when an upload finishes.
 */
package com.tellelin.sns.ui;

import org.json.JSONObject;

public interface OnUploadFinishListener {
	void onUploadFinish(JSONObject response);
}
