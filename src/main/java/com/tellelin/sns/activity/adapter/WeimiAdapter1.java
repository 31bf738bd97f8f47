/*
 * Binds a linked list of Dynamic entries to a list view with one row per entry and no header,
 * picking an ad or item layout per position. getItemViewType chooses the layout, and getView
 * inflates it once, keeps its child views in a ViewHolder tag, then binds text, images, the like
 * counter and the voice button. Likes go through Global and raise the entry's own count. Voice
 * clips are cached in FileUtils.getVoiceCaches() and played through one MediaPlayer shared by all
 * rows.
 */
package com.tellelin.sns.activity.adapter;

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
import com.tellelin.framework.ui.NetImageView2;
import com.tellelin.framework.utils.FileUtils;
import com.tellelin.sns.Global;
import com.tellelin.sns.entities.Dynamic;
import com.tellelin.sns.ui.IconTextView2;
import com.tellelin.ttqjh.R;

import java.io.File;
import java.util.LinkedList;

import org.json.JSONObject;

/**
 * Variant without headers: one row per Dynamic entry, shown either as an ad or as an ordinary
 * item. As in WeimiAdapter, entry type "2" selects the ad layout.
 */
public class WeimiAdapter1 extends BaseAdapter {

	private AQuery aq;
	private LinkedList<Dynamic> list;

	private String flag = "1";
	private String type_enum;

	public WeimiAdapter1(AQuery aq, LinkedList<Dynamic> list, String flag) {
		if (list == null) {
			// A null list becomes an empty one, so getCount returns 0 and no row is built.
			this.list = new LinkedList<Dynamic>();
		} else {
			this.list = list;
		}

		this.flag = flag;
		this.aq = aq;
	}

	@Override
	public int getCount() {
		// One row per entry, so 5 entries give 5 rows.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Ids 0 and 1 stay inside the range that getViewTypeCount() allows.
	 */
	private final static int LIST_ADS = 0;
	private final static int LIST_ITEM = 1;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A recycled view is only handed back for the same type, so its tag holds a holder filled
		// for that layout.
		final int type = getItemViewType(position);
		final ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();
			switch (type) {
			case LIST_ADS:
				convertView = LayoutInflater.from(aq.getContext()).inflate(
						R.layout.a_item_ads, null);
				holder.photo_ads = (NetImageView2) convertView
						.findViewById(R.id.img_bgg);
				holder.state_ads = (TextView) convertView
						.findViewById(R.id.tv_conment);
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
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		switch (type) {

		case LIST_ADS:

			// The position maps straight to the list index, since there is no header row.
			final Dynamic dynamic = list.get(position);

			holder.photo_ads.setImageUrl(dynamic.getImage1());
			TextPaint paint = holder.state_ads.getPaint();
			paint.setFakeBoldText(true);
			paint.setShadowLayer(1, 1, 1, Color.BLACK);
			holder.state_ads.setText(dynamic.getText());
			break;
		case LIST_ITEM:
			final Dynamic dynamic1 = list.get(position);

			// A non-empty voice URL shows the play button instead of the text. Both branches set
			// both views because rows are reused.
			String amr = dynamic1.getAmr();
			if (amr != null && !"".equals(amr)) {
				holder.state.setVisibility(View.INVISIBLE);
				holder.rlmedia.setVisibility(View.VISIBLE);
			} else {
				holder.state.setVisibility(View.VISIBLE);
				holder.rlmedia.setVisibility(View.INVISIBLE);
			}
			holder.tv_length.setText(dynamic1.getSeconds() + "''");

			holder.photo.setImageThumbnail(dynamic1.getImage1());
			TextPaint paint1 = holder.state.getPaint();
			paint1.setFakeBoldText(true);
			paint1.setShadowLayer(1, 1, 1, Color.BLACK);
			holder.state.setText(dynamic1.getText());
			holder.time.setText(dynamic1.getTruetime());
			// A null praise shows 0; otherwise the string is parsed as an int, so "12" shows 12.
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

			// A cached clip named by the entry id plays at once. A missing or empty one is first
			// downloaded to that file, then played from the callback.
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

					// Failures do nothing. On success the entry's count rises by one, "4" becoming
					// "5", and the counter moves only if it still shows this entry.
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
									// 修改数据源
									int praise = dynamic1.getPraise() == null ? 0
											: Integer.valueOf(dynamic1
													.getPraise());
									String newPraise = String.valueOf(praise + 1);
									dynamic1.setPraise(newPraise);
									// 更新自己, unless the row shows another entry by now
									if (holder.itvLike.getTag() == dynamic1) holder.itvLike.add();
								}
							});
				}
			});
			break;
		}
		return convertView;
	}

	private AnimationDrawable voiceAnimation = null;
	/** The speaker icon of the row whose clip plays, or played last. */
	private ImageView voiceView;
	/**
	 * Shared by all rows, so one clip plays at a time; release frees it.
	 */
	MediaPlayer mediaPlayer = new MediaPlayer();

	private void playVoice(File file, final ImageView view) {

		try {
			// While any clip plays, a tap only stops it and restores the last icon; the tapped
			// clip starts on the next tap.
			if (!mediaPlayer.isPlaying()) {
				String path = file.getAbsolutePath();

				mediaPlayer.reset();// 把各项参数恢复到初始状态
				// Allowed only after the reset has returned the player to idle. prepare then loads
				// the file synchronously, before start.
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();
				mediaPlayer.start();

				// The icon becomes the animation resource, and its drawable is cast and started.
				// voiceView keeps the icon so the stop branch can reset it.
				view.setImageResource(R.anim.easemob_voice_from_icon);
				voiceAnimation = (AnimationDrawable) view.getDrawable();
				voiceAnimation.start();
				voiceView = view;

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
			// Any exception above, such as an unreadable file, ends in a toast instead of a crash.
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
		// This count matches the two ids above.
		return 2;
	}

	// 此方法是关键,必须重写,否会造成多个item复用一个view
	@Override
	public int getItemViewType(int position) {
		// Type "2" picks the ad layout; any other value, null included, picks the item layout.
		type_enum = list.get(position).getType();
		return "2".equals(type_enum) ? LIST_ADS : LIST_ITEM;
	}

	/**
	 * Child views of one row, filled per layout; fields for a layout that was not inflated stay
	 * null.
	 */
	public static class ViewHolder {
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
