/*
 * Binds a LinkedList of Dynamic entries to list rows inflated from a_item_theme. Each row shows
 * the entry's first image, its text in bold with a black shadow, and a participant count built
 * from its comment count. Rows are recycled through a ViewHolder kept as the view tag, so only a
 * freshly inflated row pays for the findViewById lookups. Tapping a row starts WeimiThemeActivity
 * with the whole Dynamic. A MediaPlayer and an AnimationDrawable are kept as fields, so the voice
 * helper can switch between starting a file and stopping the current one.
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
import com.tellelin.framework.MToast;
import com.tellelin.framework.ui.NetImageView2;
import com.tellelin.sns.activity.WeimiThemeActivity;
import com.tellelin.sns.entities.Dynamic;
import com.tellelin.sns.ui.IconTextView2;
import com.tellelin.ttqjh.R;

import java.io.File;
import java.util.LinkedList;

public class WeimiAdapter2 extends BaseAdapter {
	/**
	 * Defaults to "1", but the constructor always overwrites it with its argument, even when that
	 * argument is null.
	 */
	private String flag = "1";

	/**
	 * Never null after construction. The caller's list is held by reference, so adding to it and
	 * then calling notifyDataSetChanged updates the rows.
	 */
	private LinkedList<Dynamic> list;
	/**
	 * Supplies the Context used to inflate rows, start the theme activity and show toasts.
	 */
	private AQuery aq;

	public WeimiAdapter2(AQuery aq, LinkedList<Dynamic> list,String flag) {
		super();
		// A null list is replaced by an empty one, so getCount returns 0 instead of throwing.
		if (list == null)
			this.list = new LinkedList<Dynamic>();
		else
			this.list = list;
		this.flag=flag;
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
		// The position doubles as the id, so an id names the same entry only while the list stays
		// unchanged.
		return position;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// On a row's first use it is inflated with a null root and its three views are cached in a
		// new holder. A recycled row reuses the holder stored in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(aq.getContext()).inflate(
					R.layout.a_item_theme, null);
			holder.photo_them = (NetImageView2) convertView
					.findViewById(R.id.img_bgg);
			holder.state_them = (TextView) convertView
					.findViewById(R.id.tv_conment);
			holder.comment = (TextView) convertView.findViewById(R.id.btn_party);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Dynamic dynamic = list.get(position);

		holder.photo_them.setImageUrl(dynamic.getImage1());
		
		// The paint belongs to the TextView, so fake-bold and the one-pixel shadow offset by (1,1)
		// stay on the view. Setting them again on a recycled row changes nothing.
		TextPaint tp = holder.state_them.getPaint(); 	
		tp.setFakeBoldText(true); 
		
		tp.setShadowLayer(1,1,1,Color.BLACK ); 
		
		holder.state_them.setText(dynamic.getText());		
		// For example, a comment count of 12 is shown as "已有 12 人参加".
		holder.comment.setText("已有 "+ dynamic.getComment() + " 人参加");
		
		// A new listener is set on every bind and replaces the one from the row's previous
		// position, so a recycled row opens the Dynamic it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(aq.getContext(), WeimiThemeActivity.class);
				// Passed as an extra, so Dynamic must be Serializable or Parcelable for putExtra
				// to accept it.
				i.putExtra("dynamic", dynamic);
				i.putExtra("level", 0);
				aq.getContext().startActivity(i);
			}
		});
		
		return convertView;
	}

	/**
	 * Caches the child views of one row; getView fills only photo_them, state_them and comment.
	 */
	public static class ViewHolder {
		TextView state_them;
		NetImageView2 photo;
		TextView state;
		TextView comment;
		Button a_btn_party;
		TextView second_tv_conment;
		ImageView player;
		TextView tv_length;
		RelativeLayout rlmedia;
		IconTextView2 itvComment;
		TextView time;
		NetImageView2 photo_ads;
		TextView state_ads;
		NetImageView2 photo_them;
		IconTextView2 itvLike;
	}


	private String type_enum;

	// 动画资源文件,用于播放语音时
	private AnimationDrawable voiceAnimation = null;
	/**
	 * Shared by all playVoice calls; whether it is playing decides if a call starts or stops
	 * playback.
	 */
	MediaPlayer mediaPlayer = new MediaPlayer();

	/**
	 * When the player is idle, this loads the file's absolute path, prepares synchronously, starts
	 * playback and swaps the view to the animated voice icon. When it is already playing, it stops
	 * the player and the animation and restores the static icon. Any exception, such as a missing
	 * file, ends in a toast.
	 */
	private void playVoice(File file, final ImageView view) {
		try {
			if (!mediaPlayer.isPlaying()) {
				String path = file.getAbsolutePath();
				// reset returns the player to idle, so setDataSource is allowed after an earlier
				// playback.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepare();
				mediaPlayer.start();
				view.setImageResource(R.anim.easemob_voice_from_icon);
				// Kept in a field so the stop branch and the completion listener can stop the same
				// animation.
				voiceAnimation = (AnimationDrawable) view.getDrawable();
				voiceAnimation.start();
				// Restores the static icon when playback ends by itself.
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
				view.setImageResource(R.drawable.easemob_chatfrom_voice_playing);
			}
		} catch (Exception e) {
			MToast.showToast(aq.getContext(), "声音文件木有了...", 1000);
		}
	}

}
