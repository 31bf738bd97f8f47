/*
 * Binds a list of Comment records to rows of the a_item_mosthot layout, showing a thumbnail,
 * review text, time, like count and reply count for each row. A row whose record carries an audio
 * URL hides the text and shows a voice button instead. Tapping the button plays the clip from a
 * voice cache file named after the record id, and downloads it through AQuery first when that file
 * is missing or empty. All rows share one MediaPlayer held by the adapter, so playVoice acts as a
 * single toggle across the whole list.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.tellelin.framework.MToast;
import com.tellelin.framework.ui.NetImageView2;
import com.tellelin.framework.utils.FileUtils;
import com.tellelin.sns.entities.Comment;
import com.tellelin.sns.ui.IconTextView2;
import com.tellelin.ttqjh.R;

import java.io.File;
import java.util.LinkedList;

public class DAdapter extends BaseAdapter {

	private LinkedList<Comment> list;// list链表
	private AQuery aq;
	/**
	 * Animation of the icon that playVoice last started; both the stop branch and the completion
	 * listener stop this one.
	 */
	private AnimationDrawable voiceAnimation = null;
	/**
	 * One player shared by every row; playVoice resets and reuses it for each clip.
	 */
	MediaPlayer mediaPlayer = new MediaPlayer();

	/**
	 * A null list is replaced by an empty one, so getCount and getView never see null. A non-null
	 * list is kept by reference, not copied, so changes the caller makes show after
	 * notifyDataSetChanged.
	 */
	public DAdapter(AQuery aq, LinkedList<Comment> list) {
		if (list == null) {
			this.list = new LinkedList<Comment>();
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
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A recycled row carries its ViewHolder as the tag, so findViewById runs only once per
		// inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(aq.getContext()).inflate(R.layout.a_item_mosthot, null);

			holder.photo = (NetImageView2) convertView.findViewById(R.id.img_bgg);
			holder.media = (RelativeLayout) convertView.findViewById(R.id.media);
			holder.player = (ImageView) convertView.findViewById(R.id.player);
			holder.tv_length = (TextView) convertView.findViewById(R.id.tv_length);
			holder.state = (TextView) convertView.findViewById(R.id.tv_conment);
			holder.time = (TextView) convertView.findViewById(R.id.tv_shijian);
			holder.itvLike = (IconTextView2) convertView.findViewById(R.id.ii_like);
			holder.itvComment = (IconTextView2) convertView.findViewById(R.id.itv_say);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Comment comment = list.get(position);

		// 设置赞的数量
		if (comment.getPraise() == null) {
			holder.itvLike.setCount(0);
		} else {
			holder.itvLike.setCount(Integer.parseInt(comment.getPraise()));
			holder.itvLike.setImage(R.drawable.a_zan);
		}

		String amr = comment.getAmr();

		// Text and voice button are shown one at a time. INVISIBLE rather than GONE keeps the
		// hidden view's space, so the row height does not change.
		if (amr == null || "".equals(amr)) {

			holder.state.setVisibility(View.VISIBLE);
			holder.media.setVisibility(View.INVISIBLE);
		} else {
			holder.state.setVisibility(View.INVISIBLE);
			holder.media.setVisibility(View.VISIBLE);
		}
		// The listener is replaced on every bind because a recycled row would otherwise keep the
		// comment and holder of an earlier position.
		holder.media.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final File file = new File(FileUtils.getVoiceCaches(), comment.getId());

				// A cached clip is played only when it exists and is non-empty, so a zero-length
				// leftover leads to a fresh download.
				if (file.exists() && file.length() > 0 && !file.getName().endsWith(".tmp")) {

					playVoice(file, holder.player);

				} else {
					final File tempFile = new File(FileUtils.getVoiceCaches(),
							comment.getId() + ".tmp");

					// The download runs asynchronously, and playback starts only when the callback
					// fires with the downloaded file.
					aq.download(comment.getAmr(), file, new AjaxCallback<File>() {

						@Override
						public void callback(String url, File object, AjaxStatus status) {

							tempFile.renameTo(new File(FileUtils.getVoiceCaches(), comment.getId()));

							playVoice(object, holder.player);

						}
					});
				}
			}
		});
		holder.tv_length.setText(comment.getSeconds());

		holder.itvComment.setText(comment.getCount());
		holder.itvComment.setImage(R.drawable.a_comment);

		holder.photo.setImageThumbnail(list.get(position).getImages());

		// Applies bold and a black shadow (radius 1, offset 1,1) to the text paint on each bind.
		TextPaint paint = holder.state.getPaint();
		paint.setFakeBoldText(true);
		paint.setShadowLayer(1, 1, 1, Color.BLACK);// 设置阴影
		holder.state.setText(list.get(position).getReview_text());
		holder.time.setText(list.get(position).getTimes());
		return convertView;
	}

	public static class ViewHolder {
		NetImageView2 photo;	
		TextView state;// 状态
		TextView time;
		IconTextView2 itvLike;
		IconTextView2 itvComment;
		RelativeLayout media;
		ImageView player;
		TextView tv_length;
		
	}

	/**
	 * Toggles the shared player. When it is idle, reset returns it to its initial state, which
	 * setDataSource requires on a used player. The clip is then loaded synchronously with prepare
	 * and started, and the row icon animates until completion restores the static icon. When any
	 * clip is playing, a tap on any row stops it instead of starting the tapped clip, so a second
	 * tap is needed to play. Any exception, such as one from a missing or unreadable file, shows a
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

	/**
	 * Returns the row count as text, so three comments give "3"; the null case gives "0".
	 */
	public String getComment() {
		return list == null ? "0" : String.valueOf(list.size());
	}

	/**
	 * Frees the shared player. The owner calls it when it replaces this adapter or is destroyed.
	 */
	public void release() {
		mediaPlayer.release();
	}
}
