/*
 * Maps a JSON response to listener calls by the same result rules as MAjaxCallback, but with no
 * toast, cookie capture or loading dialog. A null body or result 0 gives onError, -2 gives no
 * call, and other codes give onComplete. A missing "result" or "msg" gives onFault.
 */
package com.tellelin.framework;

import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class MAjaxCallbackPay<T extends JSONObject> extends AjaxCallback<T> {
	private OnResultReturnListener listener;
	private Context context;
	public MAjaxCallbackPay(Context context,OnResultReturnListener listener){
		this.listener = listener;
		this.context = context;
	}
	
	@Override
	public void callback(String url, JSONObject object, AjaxStatus status) {
		if(object == null){
			listener.onError(new MAppException("\u670d\u52a1\u5668\u54cd\u5e94\u9519\u8bef,\u8bf7\u91cd\u8bd5."));
		}else{
			try {
				int result = object.getInt("result");
				String msg = object.getString("msg");
				if (result == 0) {
					listener.onError(new MAppException(msg));
				}else if(result == -2){
					// result -2 is ignored
				}else{
					listener.onComplete(object);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				listener.onFault(e);
			}
		}
	}
}
