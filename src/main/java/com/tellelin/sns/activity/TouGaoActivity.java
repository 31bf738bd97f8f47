/*
 * Shows one post and a paged list of its comments, with the post itself fetched from the server
 * first. onCreate asks for the post; its success callback parses it into dynamic and sends message
 * 1, and handleMessage then binds the header views, wires the click handlers and starts the first
 * comment page. Later pages come from requstData on scroll, using the cursor kept in nextLmt, and
 * the whole list is reloaded when the compose screen returns. Going back hands the post, with its
 * refreshed comment count, to the caller.
 */
package com.tellelin.sns.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.ui.ControlableScrollView;
import com.tellelin.framework.ui.GriedNoScrollView;
import com.tellelin.framework.ui.NetImageView2;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.sns.activity.adapter.DAdapter;
import com.tellelin.sns.entities.Comment;
import com.tellelin.sns.entities.Dynamic;
import com.tellelin.ttqjh.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class TouGaoActivity extends BaseActivity implements Handler.Callback{
	
	private GriedNoScrollView lvComment;
	private ControlableScrollView ptrsv_main;
	private Handler handler;
	/**
	 * True while a comment page request is outstanding; the scroll listener starts no new page
	 * while it is set.
	 */
	private boolean isLoading;
	
	private LinkedList<Comment> commentList;
	private DAdapter mda;
	private Dynamic dynamic;
	private TextView btn_start;
	private NetImageView2 img_photo;
	private TextView name;
	private TextView tv_time;
	private TextView tv_title;
	private TextView tv_state;
	/**
	 * Paging cursor from the last response's lmt. It stays empty until a page succeeds, so a
	 * scroll after a failed first load reloads the list from the start.
	 */
	private String nextLmt="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tougao);
		// Messages sent here reach handleMessage below; 0, sent on any failure to load the post,
		// matches no case there and is ignored.
		handler=new Handler(this);

		aq.find(R.id.titlebar_left_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Comments cannot be requested until this returns, since requstData reads dynamic.getId().
		g.getTougao(aq, new OnResultReturnListener(){

			@Override
			public void onFault(Throwable e) {
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onError(MAppException e) {
				handler.sendEmptyMessage(0);
			}

			@Override
			public void onComplete(JSONObject response) {
				try {
					String str=response.getString("data");
					// dynamic is set here, before message 1 lets handleMessage build the header
					// from it.
					dynamic=JsonUtils.parse2Obj(str, Dynamic.class);
					handler.sendEmptyMessage(1);
				} catch (JSONException e) {
					handler.sendEmptyMessage(0);
				}
			}});
	}
	/**
	 * Used as the result code, not a message code, so the caller receives 3 with the dynamic
	 * extra.
	 */
	private static int MSG_REFRESH_ITEM_FOR_THEME=3;
	@Override
	public void onBackPressed() {
		// A result is set only once some page has built an adapter; otherwise the activity
		// finishes with the default canceled result.
		if(mda!=null){
			Intent i=new Intent();
			i.putExtra("dynamic", dynamic);
			setResult(MSG_REFRESH_ITEM_FOR_THEME, i);
		}
		finish();
	}

	/**
	 * Frees the player of the comment rows' adapter.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mda != null) mda.release();
	}
	
	private void initViewsOnlyOnce() {
		ptrsv_main = (ControlableScrollView) findViewById(R.id.cs);
		lvComment = (GriedNoScrollView) findViewById(R.id.gried_replay);
		
		btn_start=(TextView) findViewById(R.id.tv_send);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_state = (TextView) findViewById(R.id.tv_state);
		img_photo = (NetImageView2) findViewById(R.id.nit_photo);
		name = (TextView) findViewById(R.id.name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		
		// Without image1 the placeholder background is shown and no URL is loaded.
		if (dynamic.getImage1() != null) {
			aq.id(img_photo).image(R.drawable.empty_photo).visible();
			img_photo.setImageUrl(dynamic.getImage1());
		} else {
			aq.id(img_photo).image(R.drawable.itembg);
		}
		
		// Each header text view gets a fake-bold face with a black shadow of radius 1 offset by
		// 1,1.
		TextPaint tp1 = tv_state.getPaint();
		tp1.setFakeBoldText(true);
		tp1.setShadowLayer(1, 1, 1, Color.BLACK);
		tv_state.setText(dynamic.getText());
		
		TextPaint tp2 = name.getPaint();
		tp2.setFakeBoldText(true);
		tp2.setShadowLayer(1, 1, 1, Color.BLACK);
		tv_time.setText(dynamic.getUser_name());

		TextPaint tp3 = tv_time.getPaint();
		tp3.setFakeBoldText(true);
		tp3.setShadowLayer(1, 1, 1, Color.BLACK);
		name.setText(dynamic.getTruetime());
		
		tv_title.setText(dynamic.getCityinfos());
		// First page: the empty cursor also resets commentList.
		requstData("");
		
		ptrsv_main.setOnScrollListener(new ControlableScrollView.OnScrollListener() {
			
			@Override
			public void onScroll(ControlableScrollView sv) {
				// The isLoading check keeps scroll events from starting overlapping page requests.
				// nextLmt holds the lmt cursor from the last response.
				if(!isLoading){
					requstData(nextLmt);
				}
			}
		});
	}
	
	private void init() {
		// position indexes commentList directly, the same list the adapter was built over.
		lvComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i=new Intent();
				i.putExtra("dynamic", dynamic);
				i.putExtra("level", 1);
				i.putExtra("comment", (Serializable) commentList.get(position));
				i.setClass(TouGaoActivity.this, TucaoDetailActivity.class);
				// Only request code 21 is acted on in onActivityResult, so returning from the
				// detail screen triggers no reload.
				startActivityForResult(i, 31);
			}
		});
		
		btn_start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent ia = new Intent();
				ia.setClass(TouGaoActivity.this, SelectActivity.class);
				ia.putExtra("level", 1);
				ia.putExtra("dynamic", dynamic);
				// Request code 21 is what onActivityResult watches to schedule the reload.
				startActivityForResult(ia, 21);
			}
		});
	}
	
	/**
	 * Pull-down restarts the list with an empty cursor; pull-up starts no request.
	 */
	class MyOnRefreshListener implements PullToRefreshBase.OnRefreshListener2<ScrollView>{

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			requstData("");
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		}
	}

	/**
	 * An empty lmt starts a new list. Any other lmt appends the next page. isLoading is cleared on
	 * every outcome but a dropped page, whose newer request clears it.
	 */
	public void requstData(String lmt) {
		// Set before the call so scroll events during the request start nothing.
		isLoading = true;
		aq.find(R.id.tv_loading).visible();
		if("".equals(lmt)){
			commentList=new LinkedList<Comment>();
		}
		// The list this page belongs to. A full reload started since makes a new one.
		final LinkedList<Comment> list = commentList;
		g.getCommentDynamic(aq, dynamic.getId(), lmt,new OnResultReturnListener(){

			@Override
			public void onFault(Throwable e) {
				// Clearing the flag on failure lets the next scroll retry with the same nextLmt.
				isLoading = false;
				aq.find(R.id.tv_loading).gone();
			}

			@Override
			public void onError(MAppException e) {
				isLoading = false;
				aq.find(R.id.tv_loading).gone();
			}

			@Override
			public void onComplete(JSONObject response) {
				// A page of a list that a full reload has replaced is dropped.
				if (list != commentList) return;
				try {
					// The cursor is stored first, so the next scroll asks for the page after this
					// one.
					nextLmt = response.getString("lmt");
					String str=response.getString("data");
					LinkedList<Comment> tempList=JsonUtils.parse2CommentList(str);
					commentList.addAll(tempList);
					// A new adapter is made over the whole accumulated list after every page.
					// The adapter made for the previous page frees its player first.
					if (mda != null) mda.release();
					mda=new DAdapter(aq, commentList);
					lvComment.setAdapter(mda);
					String count=response.getString("count");
					// The server's total, not commentList.size(), becomes the post's comment count
					// that onBackPressed returns.
					dynamic.setComment(count);
					
					lvComment.invalidate();
					
				} catch (JSONException e) {
					// A missing or malformed field zeroes the count; rows already appended stay in
					// the list.
					dynamic.setComment("0");
				}finally{
					isLoading = false;
					aq.find(R.id.tv_loading).gone();
				}
			}});
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Case 1 follows a fetched post; case 2 follows the delayed message from onActivityResult.
		switch(msg.what){
		case 1:		//成功返回结果
			initViewsOnlyOnce();
			init();
		break;
			
		case 2:
			requstData("");
		break;
		}
		// Returning false lets the Handler's own handling run after this callback.
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==21){		//跳转到说说页面返回，此时可能发了吐槽，延迟更新列表
			// Runs for any resultCode, so even a canceled compose screen leads to a full reload
			// one second later, through message 2.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					handler.sendEmptyMessage(2);
				}
			}, 1000);
		}
	}
}
