/*
 * Lists dynamics with an image, either a text caption or a voice clip, like and comment counts and
 * a delete button. Voice clips are cached in the voice cache directory under the dynamic's id,
 * downloaded on the first tap and played through one MediaPlayer shared by all rows. Likes and
 * deletions change the local list only after the server call completes. The player lives as long
 * as the adapter, so the owner must call release when it is done.
 */
package com.tellelin.sns.adpters;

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
import com.tellelin.framework.MAppException;
import com.tellelin.framework.MToast;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.ui.NetImageView2;
import com.tellelin.framework.utils.FileUtils;
import com.tellelin.sns.Global;
import com.tellelin.sns.entities.Dynamic;
import com.tellelin.sns.listeners.DeleteDynamicWmiListener;
import com.tellelin.sns.ui.DialogDelDynamic;
import com.tellelin.sns.ui.IconTextView2;
import com.tellelin.ttqjh.R;

import java.io.File;
import java.util.LinkedList;

import org.json.JSONObject;

public class MostNewDeleAdapter extends BaseAdapter{

	private AQuery aq;
	private LinkedList<Dynamic> list;
	private String recorderPath;
	
	/**
	 * Holds the animation of the clip that last started, so a completion or a later tap can stop
	 * it; one field is shared by all rows.
	 */
	private AnimationDrawable voiceAnimation = null;
	
	/**
	 * One player serves every row, so at most one clip plays at a time.
	 */
	MediaPlayer mediaPlayer = new MediaPlayer();
	
	public MostNewDeleAdapter(AQuery aq, LinkedList<Dynamic> list) {
		this.aq = aq;
		if(list == null) this.list = new LinkedList<Dynamic>();
		else this.list = list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(aq.getContext()).inflate(R.layout.a_item_mosthotdele, null);
			holder.img_del = (ImageView) convertView.findViewById(R.id.img_del);
			holder.player = (ImageView) convertView.findViewById(R.id.player);
			holder.media = (RelativeLayout) convertView.findViewById(R.id.media);
			holder.photo = (NetImageView2) convertView.findViewById(R.id.img_bgg);
			holder.state = (TextView) convertView.findViewById(R.id.tv_conment);
			holder.tv_length = (TextView) convertView.findViewById(R.id.tv_length);
			holder.itvLike = (IconTextView2) convertView.findViewById(R.id.ii_like);
			holder.itvComment = (IconTextView2) convertView.findViewById(R.id.itv_say);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final Dynamic dynamic = list.get(position);
		
		// An empty amr string marks a text-only dynamic; any other value, null included, hides the
		// caption and shows the voice area.
		if("".equals(dynamic.getAmr())){
			holder.state.setVisibility(View.VISIBLE);
			holder.media.setVisibility(View.INVISIBLE);
		}else{
			holder.state.setVisibility(View.INVISIBLE);
			holder.media.setVisibility(View.VISIBLE);
		}
		
		holder.photo.setImageUrl(dynamic.getImage1());
		// The paint belongs to the caption TextView, so bold text and shadow are reapplied on
		// every bind, recycled rows included.
		TextPaint paint = holder.state.getPaint();
		paint.setFakeBoldText(true);//加粗
		// A clip of 12 seconds is shown as "12''".
		holder.tv_length.setText(dynamic.getSeconds() + "''");
		paint.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK); // 根据颜色值来配置阴影效果
		holder.state.setText(dynamic.getText());
		// A null praise count shows 0 and keeps the like view's current icon; any other value must
		// be a decimal integer, or parseInt throws during binding.
		if(dynamic.getPraise() == null){
			holder.itvLike.setCount(0);
		}else{
			holder.itvLike.setCount(Integer.parseInt(dynamic.getPraise()));
			holder.itvLike.setImage(R.drawable.a_zan);
		}
		holder.itvComment.setText(dynamic.getComment());
		holder.itvComment.setImage(R.drawable.a_comment);
		
		holder.media.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cache path is the cache directory string joined directly with the dynamic's
				// id.
				File file = new File(FileUtils.getVoiceCaches() + dynamic.getId());
		        // A cached file is played only if it exists and is not empty; otherwise the clip
		        // is downloaded.
		        if(file.exists() && file.length() > 0 && !(file.getName().endsWith(".tmp"))){
		        	playVoice(file, holder.player);
		        }else{
		        	final File tempFile = new File(FileUtils.getVoiceCaches() + dynamic.getId() + ".tmp");
		        	// The download targets the cache path, and the callback plays whatever file
		        	// AQuery hands back.
		        	aq.download(dynamic.getAmr(), file, new AjaxCallback<File>() {
		        		@Override
		        		public void callback(String url, final File file,
		        				AjaxStatus status) {
								tempFile.renameTo(new File(FileUtils.getVoiceCaches() + dynamic.getId()));
								playVoice(file, holder.player);
		        		}
		        	});
		        }
			}
		});
		
		holder.itvLike.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Global.getInstance().likeDynamic(aq, dynamic.getId(),new OnResultReturnListener() {
					
					@Override
					public void onFault(Throwable e) {
						
					}
					
					@Override
					public void onError(MAppException e) {
						
					}
					
					@Override
					public void onComplete(JSONObject response) {
						// Recomputes from the stored string, so "3" becomes "4" and null becomes
						// "1"; add() bumps the shown count without rebinding the row.
						int praise = dynamic.getPraise() == null ? 0 : Integer.valueOf(dynamic.getPraise());
						String newPraise = String.valueOf(praise+1);
						dynamic.setPraise(newPraise);
						holder.itvLike.add();
					}
				});
			}
		});
		holder.img_del.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog receives the dynamic's id and passes it back through
				// deleteDynamicListener, which sends the delete request.
				new DialogDelDynamic(aq.getContext(), dynamic.getId(), R.style.Translucent_NoTitle, new DeleteDynamicWmiListener() {
					
					@Override
					public void deleteDynamicListener(String dynamicId) {
						Global.getInstance().deleteDynamic(aq, dynamicId, new OnResultReturnListener() {
							
							@Override
							public void onFault(Throwable e) {
								
							}
							
							@Override
							public void onError(MAppException e) {
								
							}
							
							@Override
							public void onComplete(JSONObject response) {
								// Removes the dynamic itself: the position captured when this row
								// was bound may have moved since.
								list.remove(dynamic);
								MostNewDeleAdapter.this.notifyDataSetChanged();
							}
						});
					}
				}).show();
			}
		});
		return convertView;
		
	}
	/**
	 * Toggles playback: when idle it plays the file and animates the given icon, and when a clip
	 * is already playing a tap only stops it, without starting the new one.
	 */
	private void playVoice(final File file, final ImageView view) {
		try {
			if(!mediaPlayer.isPlaying()){
				String path = file.getAbsolutePath();
				// The shared player may hold a previous clip, and reset returns it to the idle
				// state that setDataSource requires.
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path);
				// Prepares synchronously, so the calling thread waits until the file is ready.
				mediaPlayer.prepare();
				mediaPlayer.start();
				view.setImageResource(R.anim.easemob_voice_from_icon);
				// The cast relies on the anim resource inflating to an AnimationDrawable.
				voiceAnimation = (AnimationDrawable) view.getDrawable();
				voiceAnimation.start();
				// When the clip ends, the animation stops and the icon returns to the static voice
				// image.
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						voiceAnimation.stop();
						view.setImageResource(R.drawable.easemob_chatfrom_voice_playing);
					}
				});
			}else{
				mediaPlayer.stop();
				voiceAnimation.stop();
				view.setImageResource(R.drawable.easemob_chatfrom_voice_playing);
			}
		} catch (Exception e) {
			MToast.showToast(aq.getContext(), "声音文件木有了...", 1000);
		}
	}
	
	public static class ViewHolder{
		RelativeLayout media;
		IconTextView2 itvLike, itvComment;
		NetImageView2 photo;
		TextView state;
		ImageView img_del, player;
		TextView tv_length;
	}
	

	/**
	 * Frees the shared player. The owner calls it when it replaces this adapter or is destroyed.
	 */
	public void release() {
		// A released player cannot be reused, so a later playVoice call fails inside its try block
		// and shows the toast.
		mediaPlayer.release();
	}
}
