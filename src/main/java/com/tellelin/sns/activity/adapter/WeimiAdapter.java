/*
 * Feeds a list view from a linked list of Dynamic entries, choosing among four row layouts from
 * the flag given at construction and each entry's type. getItemViewType decides the layout for a
 * position. getView inflates that layout once per recycled view, keeps its child views in a
 * ViewHolder stored as the view's tag, and binds the entry's data. The bound click handlers open
 * pages, post likes or play voice clips. All rows share one MediaPlayer, so only one clip plays at
 * a time.
 */
package com.tellelin.sns.activity.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.MToast;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.WebViewActivity4;
import com.tellelin.framework.ui.NetImageView2;
import com.tellelin.framework.utils.FileUtils;
import com.tellelin.sns.Global;
import com.tellelin.sns.activity.WeimiThemeActivity;
import com.tellelin.sns.entities.Dynamic;
import com.tellelin.sns.ui.IconTextView2;
import com.tellelin.ttqjh.R;

import java.io.File;
import java.util.LinkedList;

import org.json.JSONObject;

public class WeimiAdapter extends BaseAdapter {

	private AQuery aq;
	/**
	 * The constructor keeps this reference as given and never copies it. A null list becomes an
	 * empty one, so getCount and getView never see null.
	 */
	private LinkedList<Dynamic> list;

	/**
	 * Selects the layout scheme. "1" adds a guide row in front, "2" renders every entry as a theme
	 * card, and any other value picks an ad or item layout per entry type. The constructor
	 * overwrites this default; a null flag falls into the last case.
	 */
	private String flag = "1";
	/**
	 * Scratch copy of the last entry type read by getItemViewType; no other method reads it.
	 */
	private String type_enum;

	public WeimiAdapter(AQuery aq, LinkedList<Dynamic> list, String flag) {
		if (list == null) {
			this.list = new LinkedList<Dynamic>();
		} else {
			this.list = list;
		}

		this.flag = flag;
		this.aq = aq;
	}

	@Override
	public int getCount() {
		// The extra row under flag "1" is the guide row, which has no entry; for example, 3
		// entries give 4 rows.
		if ("1".equals(flag)) {
			return list.size() + 1;
		} else {
			return list.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// Rows are bound straight from the list in getView, so callers get null here.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * View type ids must run from 0 to getViewTypeCount() - 1, so these four take 0 to 3 and the
	 * count is 4.
	 */
	private final static int HEAD_ITEM_FIRST = 0;
	private final static int HEAD_ITEM_SECOND = 1;
	private final static int LIST_ITEM = 2;
	private final static int LIST_ADS = 3;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The type picks both the layout to inflate and the binding branch below. A recycled view
		// is only handed back for the same type, so its tag holds a holder filled for that layout.
		final int type = getItemViewType(position);
		final ViewHolder holder;
		if (convertView == null) {

			// Only the fields of the chosen layout are looked up; the rest of the holder stays
			// null.
			holder = new ViewHolder();
			switch (type) {
			case HEAD_ITEM_FIRST:
				convertView = LayoutInflater.from(aq.getContext()).inflate(
						R.layout.a_item_mosthot_first, null);
				break;
			case HEAD_ITEM_SECOND:
				convertView = LayoutInflater.from(aq.getContext()).inflate(
						R.layout.a_item_theme, null);
				holder.photo_them = (NetImageView2) convertView
						.findViewById(R.id.img_bgg);
				holder.state_them = (TextView) convertView
						.findViewById(R.id.tv_conment);
				holder.comment = (TextView) convertView
						.findViewById(R.id.btn_party);
				break;
			case LIST_ITEM:
				convertView = LayoutInflater.from(aq.getContext()).inflate(
						R.layout.a_item_mosthot, null);
				holder.photo = (NetImageView2) convertView
						.findViewById(R.id.img_bgg);
				holder.state = (TextView) convertView
						.findViewById(R.id.tv_conment);
				holder.time = (TextView) convertView
						.findViewById(R.id.tv_shijian);
				holder.tv_length = (TextView) convertView
						.findViewById(R.id.tv_length);
				holder.itvLike = (IconTextView2) convertView
						.findViewById(R.id.ii_like);
				holder.itvComment = (IconTextView2) convertView
						.findViewById(R.id.itv_say);
				holder.rlmedia = (RelativeLayout) convertView
						.findViewById(R.id.media);
				holder.player = (ImageView) convertView
						.findViewById(R.id.player);
				break;
			case LIST_ADS:
				convertView = LayoutInflater.from(aq.getContext()).inflate(
						R.layout.a_item_ads, null);
				holder.photo_ads = (NetImageView2) convertView
						.findViewById(R.id.img_bgg);
				holder.state_ads = (TextView) convertView
						.findViewById(R.id.tv_conment);
			}
			// The holder rides on the view, so a recycled row skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		switch (type) {

		case HEAD_ITEM_FIRST:
			// The guide row has no entry; a tap opens the web page at Global.URL_NEW_BAI with a
			// fixed title.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(aq.getContext(), WebViewActivity4.class);
					intent.putExtra("title", "新手指引");
					intent.putExtra("url", Global.URL_NEW_BAI);
					aq.getContext().startActivity(intent);
				}
			});
			break;
		case HEAD_ITEM_SECOND:

			final Dynamic dynamic;

			// Under flag "1", position 1 shows list element 0; under flag "2" each position shows
			// its own element.
			if ("1".equals(flag)) {
				dynamic = list.get(position - 1);
			} else {
				dynamic = list.get(position);
			}

			holder.photo_them.setImageUrl(dynamic.getImage1());
			TextPaint paint = holder.state_them.getPaint();
			paint.setFakeBoldText(true);
			paint.setShadowLayer(1, 1, 1, Color.BLACK);
			holder.state_them.setText(dynamic.getText());
			holder.comment.setText("已有 " + dynamic.getComment() + " 人参加");

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(aq.getContext(), WeimiThemeActivity.class);
					// putExtra accepts the entry only as Serializable or Parcelable, so the theme
					// page receives it through the intent.
					intent.putExtra("dynamic", dynamic);
					intent.putExtra("level", 0);
					aq.getContext().startActivity(intent);
				}
			});

			break;
		case LIST_ITEM:
			final Dynamic dynamic1;
			if ("1".equals(flag)) {
				dynamic1 = list.get(position - 1);
			} else {
				dynamic1 = list.get(position);
			}

			// A non-empty voice URL hides the text and shows the play button, while null or ""
			// shows the text. Both branches set both views, because a recycled row may still carry
			// the other state.
			String amr = dynamic1.getAmr();
			if (amr != null && !"".equals(amr)) {
				holder.state.setVisibility(View.INVISIBLE);
				holder.rlmedia.setVisibility(View.VISIBLE);
			} else {
				holder.state.setVisibility(View.VISIBLE);
				holder.rlmedia.setVisibility(View.INVISIBLE);
			}
			// The seconds value is followed by two quote marks, so 12 shows as 12''.
			holder.tv_length.setText(dynamic1.getSeconds() + "''");

			holder.photo.setImageThumbnail(dynamic1.getImage1());
			TextPaint paint1 = holder.state.getPaint();
			paint1.setFakeBoldText(true);
			paint1.setShadowLayer(1, 1, 1, Color.BLACK);
			holder.state.setText(dynamic1.getText());
			holder.time.setText(dynamic1.getTruetime());
			// A null praise shows 0; otherwise the string is parsed, so "7" shows 7.
			if (dynamic1.getPraise() == null) {
				holder.itvLike.setCount(0);
			} else {
				holder.itvLike.setCount(Integer.parseInt(dynamic1.getPraise()));
				holder.itvLike.setImage(R.drawable.a_zan);
			}
			holder.itvComment.setText(dynamic1.getComment());
			holder.itvComment.setImage(R.drawable.a_comment);
			// Marks the entry the like counter shows now, for a like answered after the row is reused.
			holder.itvLike.setTag(dynamic1);

			// Clips are cached in FileUtils.getVoiceCaches() under the entry id. A missing or
			// empty file is downloaded first and played from the callback; a present file plays at
			// once.
			holder.rlmedia.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					File file = new File(FileUtils.getVoiceCaches(), dynamic1
							.getId());
					if (!file.exists() || file.length() <= 0
							|| file.getName().endsWith(".tmp")) {
						final File tmpFile = new File(FileUtils
								.getVoiceCaches(), dynamic1.getId() + ".tmp");
						aq.download(dynamic1.getAmr(), file,
								new AjaxCallback<File>() {
									@Override
									public void callback(String url,
											File object, AjaxStatus status) {
										// Runs when the download finishes, then plays the returned
										// file into the speaker icon of the holder captured when
										// this row was bound.
										tmpFile.renameTo(new File(FileUtils
												.getVoiceCaches(), dynamic1
												.getId()));
										playVoice(object, holder.player);
									}
								});
					} else {
						playVoice(file, holder.player);
					}
				}
			});

			holder.itvLike.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Only onComplete acts, so a fault or an error leaves the stored count and the
					// counter unchanged.
					Global.getInstance().likeDynamic(aq, dynamic1.getId(),
							new OnResultReturnListener() {

								@Override
								public void onFault(Throwable exception) {
								}

								@Override
								public void onError(MAppException e) {
								}

								@Override
								public void onComplete(JSONObject json) {
									// a missing praise count is shown as 0
									int praise = dynamic1.getPraise() == null ? 0
											: Integer.valueOf(dynamic1
													.getPraise());
									// The count is bumped on the entry itself, "7" becoming "8",
									// so a later rebind of this entry shows the new value.
									String newPraise = String.valueOf(praise + 1);
									dynamic1.setPraise(newPraise);

									// 更新自己, unless the row shows another entry by now
									if (holder.itvLike.getTag() == dynamic1) holder.itvLike.add();

								}
							});
				}
			});
			break;
		case LIST_ADS:
			final Dynamic dynamic2;
			if ("1".equals(flag)) {
				dynamic2 = list.get(position - 1);
			} else {
				dynamic2 = list.get(position);
			}
			holder.photo_ads.setImageUrl(dynamic2.getImage1());
			TextPaint paint2 = holder.state_ads.getPaint();
			paint2.setFakeBoldText(true);
			paint2.setShadowLayer(1, 1, 1, Color.BLACK);
			holder.state_ads.setText(dynamic2.getText());
			break;
		}
		return convertView;
	}

	/**
	 * Animation of the icon now playing; both the stop branch and the completion listener stop it.
	 */
	private AnimationDrawable voiceAnimation = null;
	/** The speaker icon of the row whose clip plays, or played last. */
	private ImageView voiceView;
	/**
	 * One player for all rows. It is created with the adapter and lives until release.
	 */
	MediaPlayer mediaPlayer = new MediaPlayer();

	private void playVoice(File file, final ImageView view) {

		try {
			// A tap while any clip plays only stops it, whichever row was tapped; the next tap
			// starts the tapped clip afresh.
			if (!mediaPlayer.isPlaying()) {
				String path = file.getAbsolutePath();

				mediaPlayer.reset();// 把各项参数恢复到初始状态
				// setDataSource is only allowed in the idle state, which the reset restores after
				// an earlier clip. prepare then loads the file synchronously, before start.
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();
				mediaPlayer.start();

				// The icon switches to the animation resource, whose drawable is cast to
				// AnimationDrawable and started by hand. voiceView remembers the icon so the stop
				// branch can reset it.
				view.setImageResource(R.anim.easemob_voice_from_icon);
				voiceAnimation = (AnimationDrawable) view.getDrawable();
				voiceAnimation.start();
				voiceView = view;

				// When the clip ends by itself, the animation stops and this call's icon returns
				// to the still image.
				mediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								voiceAnimation.stop();
								view.setImageResource(R.drawable.easemob_chatfrom_voice_playing);
							}
						});

			} else {
				mediaPlayer.stop();
				voiceAnimation.stop();
				voiceView.setImageResource(R.drawable.easemob_chatfrom_voice_playing);
			}

		} catch (Exception e) {
			// Any exception above, such as a missing or unreadable file, ends in a toast instead
			// of a crash.
			MToast.showToast(aq.getContext(), "声音文件木有了...", 1000);
		}
	}

	/**
	 * Frees the shared player. The owner calls it when it replaces this adapter or is destroyed.
	 */
	public void release() {
		mediaPlayer.release();
	}

	@Override
	public int getViewTypeCount() {
		// This count must cover all four ids above, or view recycling breaks.
		return 4;
	}

	// 此方法是关键,必须重写,否会造成多个item复用一个view
	@Override
	public int getItemViewType(int position) {

		// Under flag "1", position 0 is the guide row and position 1 is the theme card for entry
		// 0. Each later position p reads entry p - 1, so position 3 reads entry 2, and type "2"
		// makes it an ad.
		if ("1".equals(flag)) {
			if (position == 0) {
				return HEAD_ITEM_FIRST;
			} else if (position == 1) {
				return HEAD_ITEM_SECOND;
			} else {
				type_enum = list.get(position - 1).getType();
				return "2".equals(type_enum) ? LIST_ADS : LIST_ITEM;
			}
		} else if (!"2".equals(flag)) {

			type_enum = list.get(position).getType();
			return "2".equals(type_enum) ? LIST_ADS : LIST_ITEM;
		} else {
			// Under flag "2", every row is a theme card, whatever the entry type.
			return HEAD_ITEM_SECOND;
		}
	}

	/**
	 * Child views of one inflated row. Which fields are set depends on the layout chosen in
	 * getView.
	 */
	public static class ViewHolder {
		// 两个头部的view
		NetImageView2 photo_them;
		TextView state_them;
		TextView comment;
		// 数据项
		NetImageView2 photo;
		TextView state;
		TextView time;
		TextView tv_length;
		IconTextView2 itvLike;
		IconTextView2 itvComment;
		ImageView player;
		RelativeLayout rlmedia;
		Button a_btn_party;
		NetImageView2 photo_ads;
		TextView state_ads;
		TextView second_tv_conment;
	}
}
