/*
 * Turns an AQuery JSON response into OnResultReturnListener calls. A null body gives onError with
 * a fixed message. Otherwise the "result" field decides the call: 0 toasts "msg" and gives
 * onError, -2 gives no call, and any other value gives onComplete with the whole object. A missing
 * or mistyped field gives onFault. A loading dialog handed over by MAQuery through setLd is
 * dismissed on every path.
 */
package com.tellelin.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.tellelin.framework.ui.LoadingDialog;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

public class MAjaxCallback<T extends JSONObject> extends AjaxCallback<T> {
	private OnResultReturnListener listener;
	private LoadingDialog ld;
	private Context context;
	/**
	 * Static and overwritten by each non-null response, so every instance sees the cookies of the
	 * most recent one.
	 */
	public static List<Cookie> cookies;
	
	public MAjaxCallback(Context context,OnResultReturnListener listener){
		this.listener = listener;
		this.context = context;
	}
	
	public void setLd(LoadingDialog ld){
		this.ld = ld;
	}
	
	@Override
	public void callback(String url, JSONObject object, AjaxStatus status) {

		if(object == null){
			if(ld != null && ld.isShowing()){
				ld.dismiss();
			}
			listener.onError(new MAppException("\u670d\u52a1\u5668\u54cd\u5e94\u9519\u8bef,\u8bf7\u91cd\u8bd5."));
		}else{
			cookies = status.getCookies();
			
			Log.d("framework", "url: " + url + " result: " + object.toString());
			try {
				int result = object.getInt("result");
				String msg = object.getString("msg");
				if (result == 0) {
					// The context given to the constructor must be an Activity for this cast to
					// succeed.
					MToast.showToast(((Activity) context).getBaseContext(), msg, 2000);
					listener.onError(new MAppException(msg));
				}else if(result == -2){
					// result -2 is ignored
				}else{
					listener.onComplete(object);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				listener.onFault(e);
			}finally{
				//取消等待框
				if(ld != null){
					if(ld.isShowing()){
						ld.dismiss();
					}
				}
			}
		}
	}
}
