package com.tellelin.framework;

import android.content.Context;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.tellelin.framework.ui.LoadingDialog;
import com.tellelin.sns.Global;
import com.tellelin.ttqjh.R;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton wrapper around AQuery ajax calls. It can add the session token, wrap the params into
 * one JSON field and show a shared loading dialog.
 */
public class MAQuery {
	private static MAQuery instance;
	private Gson gson;
	private LoadingDialog ld;
	
	private MAQuery(){
		gson = new Gson();	
	}
	
	/**
	 * The instance is created on the first call and reused after that, so the dialog field ld is
	 * shared by every request.
	 */
	public static MAQuery getInstance(){
		if(instance == null){
			instance = new MAQuery();
		}
		return instance;
	}
	
	/**
	 * The server receives a single form field "json" that holds the whole map serialized by Gson.
	 * For example, {"id":3} is sent as json={"id":3}.
	 */
	private HashMap<String, Object> toJsonParams(Map<String, Object> params){
		HashMap<String, Object> jsonparams = new HashMap<String, Object>();
		 jsonparams.put("json", gson.toJson(params));
		 return jsonparams;
	}
	
	/**
	 * Puts "token" into the caller's map, so the map is changed. When isNeedLoading is true,
	 * callback must be an MAjaxCallback or the cast throws ClassCastException.
	 */
	public <K> void ajax(boolean isNeedLoading,AQuery aq, final String url, Map<String, Object> params,Class<K> type,final AjaxCallback<K> callback){
		
		if(isNeedLoading){
			//弹出等待框
			showLoadingDialog(aq.getContext());
			((MAjaxCallback<?>)callback).setLd(ld);
		}
		//Add the log (before the token is added)
		Log.d("framework", params.toString());
		//Add the token to the params;
		params.put("token", Global.getInstance().getToken());
		// A File in the params (a post's photo "files", its voice "amr") goes as its own multipart
		// part under its key, as ajaxWithFile sends it, not inside the json field.
		HashMap<String, Object> files = new HashMap<String, Object>();
		for (Map.Entry<String, Object> e : params.entrySet())
			if (e.getValue() instanceof File) files.put(e.getKey(), e.getValue());
		params.keySet().removeAll(files.keySet());
		HashMap<String, Object> form = toJsonParams(params);
		form.putAll(files);
		//Execute the ajax request;
		aq.ajax(url, form, type, callback);
	}
	
	/**
	 * 上传带图片的表单参数
	 *
	 * @param isNeedLoading 是否显示加载框
	 */
	public <K> void ajaxWithFile(boolean isNeedLoading,AQuery aq, final String url, Map<String, Object> params,File file,Class<K> type,final AjaxCallback<K> callback){
		if(isNeedLoading){
			//弹出等待框
			showLoadingDialog(aq.getContext());
			((MAjaxCallback<?>)callback).setLd(ld);
		}
		//Add the token to the params;
		params.put("token", Global.getInstance().getToken());
		//Execute the ajax request;
		HashMap<String, Object> form =toJsonParams(params);
		// The file is kept out of the json field and goes as its own "files" entry. It is sent
		// only if it exists and is a regular file; otherwise only json is sent.
		if(file!=null&&file.isFile()&&file.exists()){
			form.put("files", file);
		}
		aq.ajax(url, form, type, callback);
	}

	public <K> void ajaxWithFiles(boolean isNeedLoading,AQuery aq, final String url, Map<String, Object> params,ArrayList<File> files,Class<K> type,final AjaxCallback<K> callback){
		if(isNeedLoading){
			//弹出等待框
			showLoadingDialog(aq.getContext());
			((MAjaxCallback<?>)callback).setLd(ld);
		}
		//Add the token to the params;
		params.put("token", Global.getInstance().getToken());
		//Execute the ajax request;
		HashMap<String, Object> form =toJsonParams(params);
		// Each file gets its own key: files0, files1 and so on. An empty list sends only the json
		// field, and unlike ajaxWithFile, no file is checked for existence.
		for (int i = 0; i < files.size(); i++) {
			form.put("files"+i, files.get(i));
		}
		aq.ajax(url, form, type, callback);
	}
	/**
	 * Sends the params as they are, without token and json wrapping.
	 */
	public <K> void ajax0(boolean isNeedLoading,AQuery aq, final String url, Map<String, Object> params,Class<K> type,final AjaxCallback<K> callback){
		
		if(isNeedLoading){
			//弹出等待框
			showLoadingDialog(aq.getContext());
			((MAjaxCallback<?>)callback).setLd(ld);
		}
		//Add the log 
		Log.d("framework", params.toString());
		//Execute the ajax request;
		aq.ajax(url, params, type, callback);
	}
	
	//自定义等待框效果
	protected void showLoadingDialog(Context context) {
		// Only one dialog is tracked. An earlier dialog is dismissed before this one replaces it,
		// so overlapping requests share one dialog.
		if(ld != null){
			ld.dismiss();
		}
		ld = new LoadingDialog(context, R.style.loading_dialog);
		// Any exception from show() is swallowed, so the request still goes out without a dialog.
		try{
			ld.show();
		}catch(Exception e){
			
		}
	}
	
	protected void dismissLoadingDialog(){
		if(ld != null){
			if(ld.isShowing()){
				ld.dismiss();
			}
		}
	}
}
