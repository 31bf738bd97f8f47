/*
 * Fills the same row layout as the comment adapter and offers the same voice playback, but it is
 * fed with Dynamic posts and adds a like button. Each bind fills the row from one Dynamic and
 * chooses text or voice button by whether the post has an audio URL. It then wires two listeners.
 * The voice area plays the clip from a cache file named by the post id, downloading it first if
 * needed. The like icon sends a like request through Global; on success it raises both the praise
 * string stored on the Dynamic and the icon's displayed count, so later binds of that row show the
 * new total.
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

public class MyWeiMiAdapter extends BaseAdapter {

	private LinkedList<Dynamic> list;// list链表
	private AQuery aq;
	private AnimationDrawable voiceAnimation = null;
	/**
	 * Shared by all rows and reused by playVoice for each clip.
	 */
	MediaPlayer mediaPlayer = new MediaPlayer();

	/**
	 * Null becomes an empty list. Otherwise the caller's list is used directly, so posts added to
	 * it appear after notifyDataSetChanged.
	 */
	public MyWeiMiAdapter(AQuery aq, LinkedList<Dynamic> list) {
		if (list == null) {
			this.list = new LinkedList<Dynamic>();
		} else {
			this.list = list;
		}
		this.aq = aq;
	}

	@Override
	public int getCount() {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// Views are looked up only when a row is first inflated; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(aq.getContext()).inflate(R.layout.a_item_mosthot, null);

			holder.photo = (NetImageView2) convertView.findViewById(R.id.img_bgg);
			holder.state = (TextView) convertView.findViewById(R.id.tv_conment);
			holder.time = (TextView) convertView.findViewById(R.id.tv_shijian);
			holder.tv_length = (TextView) convertView.findViewById(R.id.tv_length);
			holder.itvLike = (IconTextView2) convertView.findViewById(R.id.ii_like);

			holder.itvComment = (IconTextView2) convertView.findViewById(R.id.itv_say);
			holder.rlmedia = (RelativeLayout) convertView.findViewById(R.id.media);
			holder.player = (ImageView) convertView.findViewById(R.id.player);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Dynamic dynamic = list.get(position);

		String amr = dynamic.getAmr();

		// A null or empty audio URL shows the text, and any other value shows the voice button in
		// its place. Both views stay INVISIBLE rather than GONE, so the row size stays fixed.
		if (amr == null || "".equals(amr)) {
			holder.state.setVisibility(View.VISIBLE);
			holder.rlmedia.setVisibility(View.INVISIBLE);
		} else {
			holder.state.setVisibility(View.INVISIBLE);
			holder.rlmedia.setVisibility(View.VISIBLE);
		}
		// The seconds value is followed by two apostrophes as a duration mark, so 7 becomes 7''.
		holder.tv_length.setText(dynamic.getSeconds() + "''");

		holder.photo.setImageThumbnail(dynamic.getImage1());

		TextPaint paint = holder.state.getPaint();
		paint.setFakeBoldText(true);
		paint.setShadowLayer(1, 1, 1, Color.BLACK);// 设置阴影
		holder.state.setText(dynamic.getText());
		holder.time.setText(dynamic.getTruetime());

		// 设置赞的数量
		if (dynamic.getPraise() == null) {
			holder.itvLike.setCount(0);
		} else {
			holder.itvLike.setCount(Integer.parseInt(dynamic.getPraise()));
			holder.itvLike.setImage(R.drawable.a_zan);
		}

		holder.itvComment.setText(dynamic.getComment());
		holder.itvComment.setImage(R.drawable.a_comment);

		// Rebound on each bind so the captured dynamic and holder match the current position of a
		// recycled row.
		holder.rlmedia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final File file = new File(FileUtils.getVoiceCaches(), dynamic.getId());

				// Only an existing non-empty cache file is played directly. Otherwise the clip is
				// fetched into that file and played from the download callback.
				if (file.exists() && file.length() > 0 && !file.getName().endsWith(".tmp")) {

					playVoice(file, holder.player);

				} else {
					final File tempFile = new File(FileUtils.getVoiceCaches(),
							dynamic.getId() + ".tmp");

					aq.download(dynamic.getAmr(), file, new AjaxCallback<File>() {

						@Override
						public void callback(String url, File object, AjaxStatus status) {

							tempFile.renameTo(new File(FileUtils.getVoiceCaches(), dynamic.getId()));

							playVoice(object, holder.player);

						}
					});
				}
			}
		});

		// Also rebound on each bind. onFault and onError do nothing, so a failed request leaves
		// both the count and the stored praise unchanged.
		holder.itvLike.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
								// 没有赞数时按0计算
								int praise = dynamic.getPraise() == null ? 0 : Integer.valueOf(dynamic.getPraise());
								// For example, "4" becomes "5". Writing it back to the Dynamic
								// keeps the stored value in step with the add() below for later
								// binds.
								String newPraise = String.valueOf(praise + 1);
								dynamic.setPraise(newPraise);

								// 赞的显示
								holder.itvLike.add();

							}
						});
			}
		});

		return convertView;
	}

	public static class ViewHolder {
		NetImageView2 photo;
		TextView tv_length;
		TextView comment;
		TextView state;// 状态

		NetImageView2 photo_them;
		TextView state_them;
		TextView second_tv_conment;
		NetImageView2 photo_ads;
		TextView state_ads;
		Button a_btn_party;
		TextView time;
		IconTextView2 itvLike;
		IconTextView2 itvComment;
		RelativeLayout rlmedia;
		ImageView player;
	}

	/**
	 * Works as the same toggle as in the comment adapter. An idle player is reset, given the file
	 * path, prepared synchronously, started, and the row icon animates until completion. A playing
	 * player is stopped and the tapped row's icon restored. A missing or unreadable file ends in a
	 * short toast.
	 */
	private void playVoice(final File file, final ImageView view) {

		try {

			if (!mediaPlayer.isPlaying()) {
				String path = file.getAbsolutePath();

				mediaPlayer.reset();// 把各项参数恢复到初始状态
				mediaPlayer.setDataSource(path);

				mediaPlayer.prepare();
				mediaPlayer.start();
				view.setImageResource(R.anim.easemob_voice_from_icon);
				voiceAnimation = (AnimationDrawable) view.getDrawable();
				voiceAnimation.start();
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						voiceAnimation.stop();
						view.setImageResource(R.drawable.easemob_chatfrom_voice_playing);
					}
				});
			} else {
				mediaPlayer.stop();
				voiceAnimation.stop();
				view.setImageResource(R.drawable.easemob_chatfrom_voice_playing);
			}
		} catch (Exception e) {

			MToast.showToast(aq.getContext(), "声音文件木有了...", 1000);
		}
	}

}
