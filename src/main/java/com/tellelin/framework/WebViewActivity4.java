/*
 * Shows a page from the intent's url in a WebView, with a share button. When the intent carries a
 * group id, it also offers an entry into that group's chat. onCreate stores the title, url,
 * groupid, groupname, distname and distimg extras in fields that the click handlers read later.
 * Back walks the WebView history; when none is left, it blanks the page and closes the activity.
 */
package com.tellelin.framework;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tellelin.framework.utils.ShareUtils;
import com.tellelin.ttqjh.R;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.activity.ChatActivity;

import java.util.List;

public class WebViewActivity4 extends BaseActivity {
	private WebView wv;
	private Intent i;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview4);
		
		i = getIntent();
		String title = i.getStringExtra("title");
		url = i.getStringExtra("url");
		groupid = i.getStringExtra("groupid");
		groupname = i.getStringExtra("groupname");
		distname = i.getStringExtra("distname");
		distimg = i.getStringExtra("distimg");
		aq.find(R.id.titlebar_title).text(title);
		aq.find(R.id.titlebar_left_btn).image(R.drawable.back).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		aq.find(R.id.titlebar_right).text("\u5206\u4eab").visible().clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareUtils.showShare4(aq, distname, distimg, url);
			}
		});
		// The tv_g chat entry is only made visible and clickable when groupid is neither null nor
		// empty.
		if(groupid!=null&&!"".equals(groupid)){
			aq.find(R.id.tv_g).visible().clicked(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Scans the groups the chat SDK already knows, so ChatActivity is told whether
					// the user is a member; isingroup stays false when no id matches.
					List<EMGroup> grouplist = EMGroupManager.getInstance().getAllGroups();
				       //判断该群组是否在原先的群组列表里
				       boolean isingroup = false;
				       for(EMGroup group:grouplist){
				    	   if(group.getGroupId().equals(groupid)){
				    		   isingroup=true;
				    		   break;
				    	   }
				       }
					Intent i = new Intent(aq.getContext(), ChatActivity.class);
					i.putExtra("chatType", 2);
					i.putExtra("groupId", groupid);
					i.putExtra("groupname", groupname);
					i.putExtra("isingroup", isingroup);
					i.putExtra("isspecial", true);
					aq.getContext().startActivity(i);
				}
			});
		}
		
		wv = (WebView)findViewById(R.id.wv_c);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.getSettings().setUseWideViewPort(true);
		wv.setWebChromeClient(new WebChromeClient());
		wv.setWebViewClient(new MClient());
		wv.getSettings().setDefaultTextEncodingName("UTF-8");
		wv.loadUrl(url);
	}

	@Override
	public void onBackPressed(){
		if(wv!=null&&wv.canGoBack()){
			wv.goBack();
		}else{
			// Replacing the page with about:blank ends the current page's scripts and media before
			// finish().
			wv.loadUrl("about:blank");
			finish();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private String groupid;
	private String groupname,distname,distimg;
	
	/**
	 * Loads every followed link inside this WebView rather than handing it to another app.
	 */
	class MClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
