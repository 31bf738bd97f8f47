/*
 * Shows a post passed in by the launching Intent and a paged list of its comments, with share and
 * compose buttons. onCreate binds the views, fills the header from the dynamic extra, requests the
 * first comment page and wires the click handlers, all before the back button is set. Further
 * pages are fetched by requstData when the scroll view scrolls and no request is outstanding,
 * using the lmt cursor from the previous response. Going back returns the post, with the comment
 * count from the last page, under result code 3.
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
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.ui.ControlableScrollView;
import com.tellelin.framework.ui.GriedNoScrollView;
import com.tellelin.framework.ui.NetImageView2;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.framework.utils.ShareUtils;
import com.tellelin.sns.Global;
import com.tellelin.sns.activity.adapter.DAdapter;
import com.tellelin.sns.entities.Comment;
import com.tellelin.sns.entities.Dynamic;
import com.tellelin.ttqjh.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.Serializable;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 * Comments:微密主题界面
 * */
public class WeimiThemeActivity extends BaseActivity implements Handler.Callback{
	
	private GriedNoScrollView lvComment;
	private ControlableScrollView ptrsv_main;
	private Handler handler;
	private boolean isLoading;
	
	private LinkedList<Comment> commentList;
	private DAdapter mda;
	private Dynamic dynamic;
	private Button btn_come;
	private Button btn_start;
	private NetImageView2 img_photo;
	private TextView name;
	private TextView tv_time;
	private TextView tv_title;
	private TextView tv_state;
	/**
	 * The launching Intent, kept after initViewsOnlyOnce reads it and later reused to open comment
	 * details.
	 */
	private Intent i;
	private String nextLmt="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_item_mostnew_secondactivity);

		// Must run before init, which sets listeners on the views looked up here.
		initViewsOnlyOnce();
		init();
		
		aq.find(R.id.titlebar_left_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	/**
	 * Result code handed to setResult, so the caller sees 3.
	 */
	private static int MSG_REFRESH_ITEM_FOR_THEME=3;
	@Override
	public void onBackPressed() {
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
		i = getIntent();
		// The header and every comment request read this extra, so the launching Intent has to
		// carry it.
		dynamic = (Dynamic) i.getSerializableExtra("dynamic");
		ptrsv_main = (ControlableScrollView) findViewById(R.id.cs);
		lvComment = (GriedNoScrollView) findViewById(R.id.gried_replay);
		btn_come = (Button) findViewById(R.id.btn_come);
		btn_start=(Button) findViewById(R.id.btn_start);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_state = (TextView) findViewById(R.id.tv_state);
		img_photo = (NetImageView2) findViewById(R.id.nit_photo);
		name = (TextView) findViewById(R.id.name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		
		if (dynamic.getImage1() != null) {
			aq.id(img_photo).image(R.drawable.empty_photo).visible();
			img_photo.setImageUrl(dynamic.getImage1());
		} else {
			aq.id(img_photo).image(R.drawable.itembg);
		}
		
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
		
		// Made before the first request; handleMessage acts on no message.
		this.handler=new Handler(this);
		requstData("");
		
		ptrsv_main.setOnScrollListener(new ControlableScrollView.OnScrollListener() {
			
			@Override
			public void onScroll(ControlableScrollView sv) {
				// The isLoading check keeps scrolling from starting overlapping requests. nextLmt is
				// the lmt cursor from the last page.
				if(!isLoading){
					requstData(nextLmt);
				}
			}
		});
	}
	
	private void init() {
		lvComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reuses the launching Intent, so its dynamic extra goes along; each click
				// overwrites level, comment and the target class on that one object.
				i.putExtra("level", 1);
				i.putExtra("comment", (Serializable) commentList.get(position));
				i.setClass(WeimiThemeActivity.this, TucaoDetailActivity.class);
				startActivityForResult(i, 31);
			}
		});
		
		btn_come.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shares the post's city info as title, its text, its first image and a link made
				// of Global.URL_PRE_SHARE2 plus the post id.
				ShareUtils.showShare2(aq, dynamic.getCityinfos(), dynamic.getText(), 
						dynamic.getImage1()!=null?dynamic.getImage1():null, 
						Global.URL_PRE_SHARE2+dynamic.getId());
			}
		});
		btn_start.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent ia = new Intent();
				ia.setClass(WeimiThemeActivity.this, SelectTextOrVioceActivity.class);
				ia.putExtra("level", 1);
				ia.putExtra("dynamic", dynamic);
				startActivityForResult(ia, 21);
			}
		});
	}
	
	/**
	 * Pull-down reloads from an empty cursor; pull-up does nothing.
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
	 * An empty lmt replaces commentList with a new empty list before the request; any other value
	 * keeps it, so the page is appended to what is shown.
	 */
	public void requstData(String lmt) {
		isLoading = true;
		aq.find(R.id.tv_loading).visible();
		if("".equals(lmt)){
			commentList=new LinkedList<Comment>();
		}
		g.getCommentDynamic(aq, dynamic.getId(), lmt,new OnResultReturnListener(){

			@Override
			public void onFault(Throwable e) {
				// Failures only clear the flag and hide the loading view, so a later scroll
				// retries the same cursor.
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
				try {
					// After the first page stores its lmt here, the next scroll passes it to fetch
					// the page that follows.
					nextLmt = response.getString("lmt");
					String str=response.getString("data");
					LinkedList<Comment> tempList=JsonUtils.parse2CommentList(str);
					commentList.addAll(tempList);
					// The adapter made for the previous page frees its player first.
					if (mda != null) mda.release();
					// The adapter is rebuilt over the whole accumulated list after each page
					// rather than notified of the new rows.
					mda=new DAdapter(aq, commentList);
					lvComment.setAdapter(mda);
					String count=response.getString("count");
					// The server's count, returned to the caller by onBackPressed.
					dynamic.setComment(count);
					
					lvComment.invalidate();
					
				} catch (JSONException e) {
					// On a malformed response the count becomes "0", and the finally block still
					// clears the loading state.
					dynamic.setComment("0");
				}finally{
					isLoading = false;
					aq.find(R.id.tv_loading).gone();
				}
			}});
	}

	/**
	 * Nothing is sent to this handler in this class; false lets the Handler's own handling run.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
}
