/*
 * Lists the games whose package file is missing from the games directory, the complement of the
 * grid adapter's set. notDownloaded maps a row position to the game's index in the full list.
 * getItem and getView use it, so each row shows the matching game's icon, name and friend count.
 * Each count and lookup checks the files again, so the list follows downloads made between calls.
 */
package com.tellelin.sns.adpters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.tellelin.framework.ui.IconImageView;
import com.tellelin.framework.utils.FileUtils;
import com.tellelin.sns.entities.Game;
import com.tellelin.ttqjh.R;

import java.io.File;
import java.util.LinkedList;

/**
 * 
 * 类名： GameListAdapter 
 * 详述： 游戏adapter
 */
public class GameListAdapter extends BaseAdapter {
	Context context;
	private LinkedList<Game> gamelist;
	private AQuery aq;
	
	public GameListAdapter(AQuery aq, LinkedList<Game> gamelist,Context context) {
		this.context=context;
		this.gamelist = gamelist;
		this.aq = aq;
	}
	
	@Override
	public int getCount() {
		// Counts only games whose file does not exist locally, the ones getView fills.
		int i=0;
		// E.g. with five games of which only the 2nd exists locally, the count is 4.
		for(int j=0;j<gamelist.size();j++){
			if(!FileUtils.isFileExist(FileUtils.getGames().getPath()+File.separator+gamelist.get(j).getPackagename())){
				i++;
			}
		}
		return i;
	}

	@Override
	public Object getItem(int position) {
		return gamelist.get(notDownloaded(position));
	}

	/** The gamelist index of the position-th game whose file does not exist, as getCount counts them. */
	private int notDownloaded(int position) {
		for(int j=0;j<gamelist.size();j++){
			// position counts down only for missing files: with files missing at indices 0, 2 and
			// 4, position 2 returns 4. Returns -1 when fewer games are missing.
			if(!FileUtils.isFileExist(FileUtils.getGames().getPath()+File.separator+gamelist.get(j).getPackagename()) && position-- == 0){
				return j;
			}
		}
		return -1;
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position among missing games, not the index in gamelist.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(aq.getContext()).inflate(R.layout.item_game, null);
			holder.icon = (IconImageView) convertView.findViewById(R.id.bangzhu_im);
			holder.gameName =(TextView) convertView.findViewById(R.id.bangzhu_tv1);
			holder.playersNum=(TextView) convertView.findViewById(R.id.bangzhu_tv2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Rows are the games getCount counts, so the position is taken among them.
		position = notDownloaded(position);
		// Repeats the same path check that notDownloaded made before filling the row.
		if(!FileUtils.isFileExist(FileUtils.getGames().getPath()+File.separator+gamelist.get(position).getPackagename())){
			holder.icon.setImageUrl(gamelist.get(position).getIcon());
			holder.gameName.setText(gamelist.get(position).getName());
			// The friend count is placed inside a fixed sentence, e.g. 3 gives 有3个好友在玩.
			holder.playersNum.setText("有"+gamelist.get(position).getPlayercount()+"个好友在玩");
		}
		
	
		return convertView;
	}

	/**
	 * Holds a row's views so later binds skip findViewById.
	 */
	public static class ViewHolder {
		IconImageView icon;
		TextView gameName;
		TextView playersNum;
	}
}
