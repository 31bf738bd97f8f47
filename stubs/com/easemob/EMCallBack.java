// Stand-in for the Easemob IM SDK 2.x callback interface com.easemob.EMCallBack (the chat server can't be had).
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
