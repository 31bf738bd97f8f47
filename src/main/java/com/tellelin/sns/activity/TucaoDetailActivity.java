/*
 * Shows one posted item with its text or voice clip, image, author, time, place and counts, and
 * pages in the replies below it: a dynamic at level 1, or a comment at deeper levels. The level
 * comes from the launching intent plus one, and both initViewsOnlyOnce and init branch on it, so
 * initViewsOnlyOnce runs first. requstData loads reply pages by cursor into commentList and
 * rebuilds the adapter per page, scroll listeners request the next page while isLoading is false,
 * and returning from a reply or nested screen reloads from the start. On back, the possibly
 * updated item goes to the caller with its position.
 */
package com.tellelin.sns.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.tellelin.framework.BaseActivity;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.ui.ControlableScrollView;
import com.tellelin.framework.ui.GriedNoScrollView;
import com.tellelin.framework.ui.NetImageView2;
import com.tellelin.framework.utils.EaseUtils;
import com.tellelin.framework.utils.FileUtils;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.framework.utils.ShareUtils;
import com.tellelin.sns.Global;
import com.tellelin.sns.activity.adapter.DAdapter;
import com.tellelin.sns.entities.Comment;
import com.tellelin.sns.entities.Dynamic;
import com.tellelin.sns.ui.IconTextView;
import com.tellelin.sns.ui.IconTextView1;
import com.tellelin.sns.ui.ReportDialog;
import com.tellelin.ttqjh.R;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.easemob.chatuidemo.db.TempUserDao;
import com.easemob.chatuidemo.domain.EasemobUser;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class TucaoDetailActivity extends BaseActivity implements Handler.Callback,AbsListView.OnScrollListener {

    /**
     * Used as the result code in onBackPressed, not as a handler message.
     */
    private static int MSG_REFRESH_ITEM=2;
	private NetImageView2 img_photo;
	private IconTextView1 itv1;
	private IconTextView1 itv2;
	private IconTextView1 itv3;
	private IconTextView tv_location;
	private TextView name;
	private TextView tv_time;
	private TextView tv_state;
	private GriedNoScrollView lvComment;
	private ControlableScrollView ptrsv_main;
	/**
	 * The intent that started this screen, kept and reused by the comment row click to launch the
	 * nested screen.
	 */
	private Intent i;

	/**
	 * Depth of the item shown: the incoming "level" extra plus one, so a launch without the extra
	 * gives 1 and shows the dynamic, and 2 or more shows the comment.
	 */
	private int level;
	private Comment comment;
	private Dynamic dynamic;

	/**
	 * Replies shown under the item, replaced by a new list on every full reload and appended to
	 * page by page.
	 */
	private LinkedList<Comment> commentList;// 数据源

	private Handler handler;
	private TitlePopup titlePopup;
	private TextView tv_length;

	private RelativeLayout media;
	private ImageView player;
	private LinearLayout ll_2;
	private LinearLayout ll_3;
	private LinearLayout ll_4;
	/**
	 * Index of this item in the caller's list, -1 when the extra is absent; returned unchanged so
	 * the caller can refresh that row.
	 */
	private int position;

	/**
	 * Returns the shown item only once a reply page has built an adapter, so a screen left before
	 * its first load sets no result. Level 1 sends the dynamic, whose comment count requstData
	 * updates, and deeper levels send the comment.
	 */
	@Override
	public void onBackPressed() {
		if(mda!=null){
			if(level==1){
				Intent i = new Intent();
				i.putExtra("dynamic", dynamic);
				i.putExtra("position", position);
				setResult(MSG_REFRESH_ITEM, i);	
			}
		}
		if(mda!=null){
			if(level>1){
				Intent i = new Intent();
				i.putExtra("comment", comment);
				i.putExtra("position", position);
				setResult(MSG_REFRESH_ITEM, i);	
			}
		}
		finish();
	}

	/**
	 * Frees this screen's player, which stops a clip still playing, and the comment rows' player.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mediaPlayer.release();
		if (mda != null) mda.release();
	}
	 /**
	  * Sets up views and item data before wiring clicks, because the listeners in init read level,
	  * dynamic and comment set by initViewsOnlyOnce.
	  */
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.a_item_fragment_detail);
	        initViewsOnlyOnce();
	        init();
	        //返回
			aq.find(R.id.titlebar_left_btn).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

	 }
	/**
	 * Wires the title bar, comment rows and the action strip; each strip button acts on the
	 * dynamic at level 1 and on the comment deeper.
	 */
	private void  init(){
		//加好友、加微聊按钮
		aq.find(R.id.titlebar_right_img).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the add-friend screen with the shown item as "info"; the button is hidden
				// by requstData when the item is the user's own.
				if(level==1){
					Intent i = new Intent();
					i.setClass(TucaoDetailActivity.this,
							AddFriendActivity.class);
					i.putExtra("info", dynamic);
					startActivity(i);	
				}else {
					Intent i = new Intent();
					i.setClass(TucaoDetailActivity.this,
							AddFriendActivity.class);
					i.putExtra("info", comment);
					startActivity(i);	
				}
			}
		});
	
		//举报按钮
		aq.find(R.id.reportBtn).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				titlePopup.show(aq.find(R.id.titlebar).getView());
			}
		});
		// Opening a reply launches this same activity for it with request code 31, whose result
		// triggers an immediate reload in onActivityResult.
		lvComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
					long itemId) {
				// The current level is sent, and the new screen adds one to it. Extras not set
				// here, such as position, carry over from the intent that started this screen.
				i.putExtra("level", level);
				i.putExtra("dynamic", dynamic);
				i.putExtra("comment",commentList.get(itemPosition));
				i.setClass(TucaoDetailActivity.this,
						TucaoDetailActivity.class);
				startActivityForResult(i, 31);
			}
		});
		lvComment.setOnScrollListener(this);
		//评论、私聊、点赞
		if(level==1){
			// Reply button: opens the text-or-voice picker with request code 21, after which
			// onActivityResult reloads the list after a delay.
			ll_3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(TucaoDetailActivity.this,
							SelectTextOrVioceActivity.class);
					i.putExtra("level", level);
					i.putExtra("dynamic", dynamic);
					startActivityForResult(i, 21);
				}
			});
			ll_4.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Private chat does nothing on the user's own item. For another author not yet
					// a contact, a temporary contact is stored first (updated if already in the
					// temp list, saved otherwise) so the chat screen has a name and icon.
					if (!Global.getUserInstance().getUser()
							.equals(dynamic.getUser())) {
						Set<String> keys = Global.getInstance().getContactList()
								.keySet();
						if (!keys.contains(dynamic.getUser())) {
							EasemobUser user = new EasemobUser();
							user.setUsername(dynamic.getUser());
							user.setNick(dynamic.getUser_name());
							user.setGender(dynamic.getGender());
							user.setIcon(dynamic.getHead_image());
							EaseUtils.setUserHeader(user);
							if (Global.getInstance().getTempContactList().containsKey(
									user.getUsername())) {
								TempUserDao.getInstance().updateContact(user);
							} else {
								TempUserDao.getInstance().saveContact(user);
							}
						}
						startActivity(new Intent(TucaoDetailActivity.this,
								ChatActivity.class).putExtra("userId",
								dynamic.getUser()).putExtra("nick",
								dynamic.getUser_name()));
					}
				}
			});
			ll_2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// After a successful like, the dynamic's praise string is raised by one so the
					// value returned on back matches the counter; a praise that is not a number
					// skips both the update and the counter bump.
					Global.getInstance().likeDynamic(aq, dynamic.getId(),
							new OnResultReturnListener() {

								@Override
								public void onFault(Throwable e) {
								}

								@Override
								public void onError(MAppException e) {
								}

								@Override
								public void onComplete(JSONObject response) {
									try {
										int praise = Integer.valueOf(dynamic
												.getPraise());
										String newPraise = String.valueOf(praise + 1);
										dynamic.setPraise(newPraise);
										itv1.add();
									} catch (Exception e) {
									}

								}
							});
				}
			});
		}else {
			// Same as level 1, but the picker also gets the comment being replied to.
			ll_3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setClass(TucaoDetailActivity.this,
							SelectTextOrVioceActivity.class);
					i.putExtra("level", level);
					i.putExtra("comment", comment);
					i.putExtra("dynamic", dynamic);

					startActivityForResult(i, 21);
				}
			});
			ll_4.setOnClickListener(new View.OnClickListener() {
				

				@Override
				public void onClick(View v) {
					if (!Global.getUserInstance().getUser()
							.equals(comment.getUser())) {
						Set<String> keys = Global.getInstance().getContactList()
								.keySet();
						if (!keys.contains(comment.getUser())) {
							EasemobUser user = new EasemobUser();
							user.setUsername(comment.getUser());
							user.setNick(comment.getUser_name());
							user.setGender(comment.getGender());
							user.setIcon(comment.getHead_image());
							EaseUtils.setUserHeader(user);
							if (Global.getInstance().getTempContactList().containsKey(
									user.getUsername())) {
								TempUserDao.getInstance().updateContact(user);
							} else {
								TempUserDao.getInstance().saveContact(user);
							}
						}
						startActivity(new Intent(TucaoDetailActivity.this,
								ChatActivity.class).putExtra("userId",
								comment.getUser()).putExtra("nick",
								comment.getUser_name()));
					}

				}
			});
			ll_2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The like request is sent with the comment's id; only the counter is bumped,
					// as the comment's praise field is not changed.
					Global.getInstance().likeDynamic(aq, comment.getId(),
							new OnResultReturnListener() {

								@Override
								public void onFault(Throwable e) {
								}

								@Override
								public void onError(MAppException e) {
								}

								@Override
								public void onComplete(JSONObject response) {

									itv1.add();

								}
							});
				}
			});
		}
		
		
	}

	/**
	 * Reads the item from the intent, builds the report/share/save menu, binds the views to the
	 * item for this level and starts the first reply load.
	 */
	private void initViewsOnlyOnce() {
		i = getIntent();
		level = i.getIntExtra("level", 0) + 1;
		position = i.getIntExtra("position", -1);
		dynamic = (Dynamic) i.getSerializableExtra("dynamic");
		comment = (Comment) i.getSerializableExtra("comment");
	    ll_2 = (LinearLayout) findViewById(R.id.ll_2);
	    ll_3 = (LinearLayout) findViewById(R.id.ll_3);
	    ll_4 = (LinearLayout) findViewById(R.id.ll_4);
		titlePopup = new TitlePopup(this, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 给标题栏弹窗添加子项
		titlePopup.addAction(new ActionItem(this, "举报", R.drawable.report));
		// Added order sets the positions the click listener tests below.
		titlePopup.addAction(new ActionItem(this, "分享", R.drawable.sharedynamic));
		titlePopup.addAction(new ActionItem(this, "保存图+文", R.drawable.a_photo_text));
		titlePopup.addAction(new ActionItem(this, "保存原图", R.drawable.a_phone));
		titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
			@Override
			public void onItemClick(ActionItem item, int position) {
				// Positions follow the order the actions were added: report, share, save image
				// with text, save original image. Report names the item this screen shows: the
				// dynamic at level 1, the comment deeper.
				if (position == 0) {
					ReportDialog dialog = new ReportDialog(aq, aq.getContext(),
							R.style.Translucent_NoTitle, level == 1 ? dynamic.getId() : comment.getId(),"动态");
					dialog.show();
				}
				// Sharing always uses the dynamic, also when a deeper screen shows a comment.
				if (position == 1) {
					ShareUtils.showShare3(aq, dynamic.getText(), 
							dynamic
									.getImage1()!=null?dynamic.getImage1():null,
							Global.URL_PRE_SHARE3 + dynamic.getId());
				}
				if (position == 2) {
					img_photo.saveImage(tv_state.getText().toString(), true);
				}
				if (position == 3) {
					img_photo.saveImage(tv_state.getText().toString(), false);
				}

			}
		});
		ptrsv_main = (ControlableScrollView) findViewById(R.id.cs);
		tv_location = (IconTextView) findViewById(R.id.location);
		tv_state = (TextView) findViewById(R.id.tv_state);
		name = (TextView) findViewById(R.id.name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		img_photo = (NetImageView2) findViewById(R.id.nit_photo);
		itv1 = (IconTextView1) findViewById(R.id.itv1);
		itv2 = (IconTextView1) findViewById(R.id.itv2);
		itv3 = (IconTextView1) findViewById(R.id.itv3);
		lvComment = (GriedNoScrollView) findViewById(R.id.gried_replay);
		media = (RelativeLayout) findViewById(R.id.media);
		tv_length = (TextView) findViewById(R.id.tv_length);
		player = (ImageView) findViewById(R.id.player);
		// A non-empty voice clip replaces the text with the player; an empty or null clip shows
		// the text.
		if(level==1){

			String amr = dynamic.getAmr();
			if (amr != null && !"".equals(amr)) {

				tv_state.setVisibility(View.INVISIBLE);
				media.setVisibility(View.VISIBLE);
			} else {

				tv_state.setVisibility(View.VISIBLE);
				media.setVisibility(View.INVISIBLE);
			}
			// Without an image URL a fixed background is shown instead of the placeholder and
			// network load.
			if(dynamic.getImage1()!=null){
				aq.id(img_photo).image(R.drawable.empty_photo).visible();
				img_photo.setImageUrl(dynamic
						.getImage1());
			}else {
				aq.id(img_photo).image(R.drawable.itembg);
			}
			
		    tv_length.setText(dynamic.getSeconds());
			media.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Clips are cached under the item's id in the voice cache folder. A missing or
					// empty file is downloaded before playing; an existing non-empty one plays
					// directly.
					final File file = new File(FileUtils.getVoiceCaches(),
							dynamic.getId());
					if (!(file.exists() && file.length() > 0 && !file.getName().endsWith(".tmp"))) {

						final File tmpFile = new File(FileUtils.getVoiceCaches(),
								dynamic.getId() + ".tmp");

						aq.download(dynamic.getAmr(), file, new AjaxCallback<File>() {
							@Override
							public void callback(String url, File object, AjaxStatus status) {
								tmpFile.renameTo(new File(FileUtils.getVoiceCaches(), dynamic.getId()));
								// A failed download gives no file, and there is nothing to play.
								if (object != null) {
									playVoice(object, player);
								}
							}
						});
					} else {
						playVoice(file, player);
					}
				}
			});
			
			
			// Fake bold and a one-pixel black shadow keep white text readable over the photo; the
			// same style is repeated for the other labels.
			TextPaint tp = tv_state.getPaint();
			tp.setFakeBoldText(true);
			tp.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
			
			tv_state.setText(dynamic.getText());
			TextPaint tp1 = name.getPaint(); 
			tp1.setFakeBoldText(true); 
			tp1.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
			// The view named tv_time gets the author's name and the view named name gets the time
			// string.
			tv_time.setText(dynamic.getUser_name());
	
			TextPaint tp2 = tv_time.getPaint(); 
			tp2.setFakeBoldText(true); 
			tp2.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
			  
			name.setText(dynamic.getTruetime());
			tv_location.setImage(R.drawable.a_location_write);
	
			// A null or empty city shows a fixed placeholder place name.
			if (dynamic.getCityinfos() != null
					&& !dynamic.getCityinfos().isEmpty()) {
				tv_location.setText(dynamic.getCityinfos(), "#ffffff");
			} else {
				tv_location.setText("火星", "#ffffff");
			}
	
	
			itv1.setImage(R.drawable.a_zan);
			// A praise that does not parse as an int shows 0 instead of failing.
			try {
				itv1.setCount(Integer.parseInt(dynamic.getPraise()));
			} catch (Exception e) {
				itv1.setCount(0);
			}
			itv2.setImage(R.drawable.a_comment);
		
			// Unlike praise, the comment count is parsed without a guard; requstData later sets
			// this label from the server's count.
			itv2.setCount(Integer.parseInt(dynamic.getComment()));
			itv3.setImage(R.drawable.a_liaotian);
			itv3.setText("密聊");
			
		}
		else {

			// Same binding as level 1, but from the comment: review text, images and the comment's
			// own voice clip.
			String amr = comment.getAmr();
			if (amr != null && !"".equals(amr)) {

				tv_state.setVisibility(View.INVISIBLE);
				media.setVisibility(View.VISIBLE);
			} else {

				tv_state.setVisibility(View.VISIBLE);
				media.setVisibility(View.INVISIBLE);
			}
			if(comment.getImages()!=null){
				aq.id(img_photo).image(R.drawable.empty_photo).visible();
				img_photo.setImageUrl(comment.getImages());
			}else {
				aq.id(img_photo).image(R.drawable.itembg);
			}
			
			tv_length.setText(comment.getSeconds());
			media.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final File file = new File(FileUtils.getVoiceCaches(),
							comment.getId());
					if (!(file.exists() && file.length() > 0 && !file.getName().endsWith(".tmp"))) {
						final File tmpFile = new File(FileUtils.getVoiceCaches(),
								comment.getId() + ".tmp");

						aq.download(comment.getAmr(), file, new AjaxCallback<File>() {
							@Override
							public void callback(String url, File object, AjaxStatus status) {
								tmpFile.renameTo(new File(FileUtils.getVoiceCaches(), comment.getId()));
								// A failed download gives no file, and there is nothing to play.
								if (object != null) {
									playVoice(object, player);
								}
							}
						});
					} else {
						playVoice(file, player);
					}
				}
			});
				
			TextPaint tp = tv_state.getPaint();
			tp.setFakeBoldText(true);
			tp.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
			tv_state.setText(comment.getReview_text());
			name.setText(comment.getTruetime());
			tv_time.setText(comment.getUser_name());
			tv_location.setImage(R.drawable.a_location_write);
			if (comment.getCityinfos() != null
					&& !comment.getCityinfos().isEmpty()) {
				tv_location.setText(comment.getCityinfos(), "#ffffff");
			} else {
				tv_location.setText("火星", "#ffffff");
			}
	
			// Praise here is parsed without a fallback.
			itv1.setCount(Integer.parseInt(comment.getPraise()));
			itv1.setImage(R.drawable.a_zan);
			// Tapping the counter fetches the comment's praise from the server and shows the
			// returned "data" value, or 0 if it is missing or not a number.
			itv1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					g.getDynamicPraise(aq, comment.getId(),
							new OnResultReturnListener() {

								@Override
								public void onFault(Throwable e) {
								}

								@Override
								public void onError(MAppException e) {
								}

								@Override
								public void onComplete(JSONObject response) {
									try {
										String str = response
												.getString("data");
										itv1.setCount(Integer.parseInt(str));
									} catch (Exception e) {
										itv1.setCount(0);
									}

								}
							});
				}
			});
			itv2.setImage(R.drawable.a_comment);
		
			itv3.setImage(R.drawable.a_liaotian);
			itv3.setText("密聊");
		
		}
		

		// Only used for postDelayed in onActivityResult; handleMessage does not consume messages.
		handler = new Handler(this);
		requstData("");
		// Scrolling the outer view asks for the next page with the stored cursor, unless a load is
		// already running.
		ptrsv_main.setOnScrollListener(new ControlableScrollView.OnScrollListener() {
			
			@Override
			public void onScroll(ControlableScrollView v) {
				if (!isLoading) {
					requstData(nextLmt);
				}
				
			}
		});

	}

	/**
	 * One player for the whole screen, so starting a clip while another plays is treated as stop.
	 */
	private MediaPlayer mediaPlayer = new MediaPlayer();
	private AnimationDrawable voiceAnimation = null;

	/**
	 * Toggles playback: when idle, plays the file and animates the given icon; when playing, stops
	 * and restores the still icon.
	 */
	private void playVoice(File file, ImageView imageView) {
		try {
			if (!mediaPlayer.isPlaying()) {
				String voicePath = file.getAbsolutePath();
				// reset returns the player to its idle state so setDataSource is accepted again
				// after a previous clip.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(voicePath);
				mediaPlayer.prepare();
				mediaPlayer.start();

				imageView
						.setImageResource(R.anim.easemob_voice_from_icon);
				voiceAnimation = (AnimationDrawable) imageView.getDrawable();
				voiceAnimation.start();
				// Restores the still icon when the clip ends on its own, as the stop branch does
				// when stopped by a tap.
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							public void onCompletion(MediaPlayer mp) {
								voiceAnimation.stop();
								imageView
										.setImageResource(R.drawable.easemob_chatfrom_voice_playing);
							}
						});

			} else {
				// Errors from a bad file or player state are only printed, leaving the icon as it
				// was.
				mediaPlayer.stop();
				voiceAnimation.stop();
				imageView
						.setImageResource(R.drawable.easemob_chatfrom_voice_playing);
			}

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Paging cursor from the last response; empty means start from the first page.
	 */
	private String nextLmt="";
	private DAdapter mda;
	/**
	 * Request code 21 (reply written) reloads after 3000 ms; 31 (nested screen closed) reloads at
	 * once with a delay of 0. Other codes are ignored, and resultCode is not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 21 || requestCode == 31) {
			int time = 0;
			if (requestCode == 21) {
				time = 3000;
			}
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					requstData("");

				}
			}, time);
		}

	}
    /**
     * Pull down reloads from the first page; pull up does nothing.
     */
    class MyOnRefreshListener implements
	PullToRefreshBase.OnRefreshListener2<ScrollView> {

	
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ScrollView> refreshView) {
			requstData("");

		}

		@Override
		public void onPullUpToRefresh(
				PullToRefreshBase<ScrollView> refreshView) {

		}

	}
	/**
	 * Returning false leaves any message unhandled by this callback.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
    /**
     * True while a page request is in flight, so scroll events do not start a second one.
     */
    private boolean isLoading;
    private int visibleLastIndex;
	/**
	 * Stores the index of the last visible row minus 3, matched against the adapter count minus 3
	 * in onScrollStateChanged.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		visibleLastIndex=firstVisibleItem+visibleItemCount-3;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The list loads more only when it stops with its last row visible: rows 5 to 14 of 15
		// give 5+10-3 = 12 and 15-3 = 12, so the next page is requested.
		int itemsLastIndex = mda.getCount()-3;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == itemsLastIndex) {
			if(!isLoading){
				requstData(nextLmt);
			}
		}

	}
	/**
	 * Loads one page of replies for the shown item; an empty cursor starts a new list, any other
	 * value appends the next page. It also sets the title buttons for whether the user wrote the
	 * item.
	 */
	public void requstData(String lmt){
		if("".equals(lmt)){
			commentList=new LinkedList<Comment>();
		}
		// The list this page belongs to. A full reload started since makes a new one.
		final LinkedList<Comment> list = commentList;
		// At level 1 report stays visible on the user's own dynamic and only add-friend is hidden;
		// deeper, both are hidden on the user's own comment.
		if(level==1){
			if (Global.getUserInstance().getUser()
					.equals(dynamic.getUser())) {
				aq.find(R.id.titlebar_right_img).visibility(View.INVISIBLE);
				aq.find(R.id.reportBtn).visibility(View.VISIBLE);
			} else {
				aq.find(R.id.titlebar_right_img).visibility(View.VISIBLE);
				aq.find(R.id.reportBtn).visibility(View.VISIBLE);
			}
			// Set before the request and cleared in every callback path but a dropped page's (the
			// newer request clears it), so the scroll listeners start at most one page load at a
			// time.
			isLoading=true;
			aq.find(R.id.tv_loading).visible();
		
			g.getCommentDynamic(aq, dynamic.getId(), lmt,
					new OnResultReturnListener() {

						@Override
						public void onFault(Throwable e) {
							isLoading=false;
							aq.find(R.id.tv_loading).gone();
						}

						@Override
						public void onError(MAppException e) {
							isLoading=false;
							aq.find(R.id.tv_loading).gone();
						}

						@Override
						public void onComplete(JSONObject response) {
							// A page of a list that a full reload has replaced is dropped.
							if (list != commentList) return;
							try {
								// Cursor for the next page, kept in nextLmt and passed back by the
								// scroll listeners.
								nextLmt=response.getString("lmt");
								String str = response.getString("data");
								LinkedList<Comment> tempList = JsonUtils
										.parse2CommentList(str);
								// Pages append to commentList, the same list captured above, so
								// appending to either is the same.
								commentList.addAll(tempList);
								// A new adapter over the whole accumulated list is set on every
								// page, so appended items appear without separate notification.
								// The adapter made for the previous page frees its player first.
								if (mda != null) mda.release();
								mda = new DAdapter(TucaoDetailActivity.this.aq,
										commentList);
								lvComment.setAdapter(mda);
								// The server's total count, not the loaded size, is shown on the
								// comment counter.
								String count = response.getString("count");
								itv2.setText(count);
								// Stored on the dynamic so the count returned on back to the
								// caller is current.
								dynamic.setComment(response.getString("count"));
								lvComment.invalidate();

							} catch (JSONException e) {
								// A response missing any of the expected keys sets the dynamic's
								// comment count to 0, after any fields already read.
								dynamic.setComment("0");
							}finally{
								isLoading=false;
								aq.find(R.id.tv_loading).gone();
							}

						}
					});
		}else {
			// Comment replies come from a separate request keyed by the comment id, with the same
			// cursor and adapter handling as level 1.
			if (Global.getUserInstance().getUser()
					.equals(comment.getUser())) {
				aq.find(R.id.titlebar_right_img).visibility(View.INVISIBLE);
				aq.find(R.id.reportBtn).visibility(View.INVISIBLE);
			} else {
				aq.find(R.id.titlebar_right_img).visibility(View.VISIBLE);
				aq.find(R.id.reportBtn).visibility(View.VISIBLE);
			}
			isLoading=true;
			aq.find(R.id.tv_loading).visible();
			g.getAdynamicOrComments(aq, comment.getId(), lmt,
					new OnResultReturnListener() {

						@Override
						public void onFault(Throwable e) {
							isLoading=false;
							aq.find(R.id.tv_loading).gone();
						}

						@Override
						public void onError(MAppException e) {
							isLoading=false;
							aq.find(R.id.tv_loading).gone();
						}

						@Override
						public void onComplete(JSONObject response) {
							// A page of a list that a full reload has replaced is dropped.
							if (list != commentList) return;
							try {
								 nextLmt=response.getString("lmt");
								String str = response.getString("data");
								LinkedList<Comment> tempList = JsonUtils
										.parse2CommentList(str);
								commentList.addAll(tempList);
								// The adapter made for the previous page frees its player first.
								if (mda != null) mda.release();
								mda = new DAdapter(TucaoDetailActivity.this.aq,
										commentList);
								lvComment.setAdapter(mda);
								String count = response.getString("count");
								itv2.setText(count);
								// Unlike level 1, the count is not stored on the comment, and a
								// malformed response is ignored.
								lvComment.invalidate();

							} catch (JSONException e) {

							}finally{
								isLoading=false;
								aq.find(R.id.tv_loading).gone();
							}

						}
					});
		}
	}
}
