/*
 * Shows as grid cells only the games whose package file exists in the games directory. getCount
 * counts those games, and downloaded maps a cell position to that game's index in the full list
 * for getItem and getView. Each count and lookup checks the files again, so the grid follows files
 * added or removed between calls.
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
 * 类名： GameGridAdapter 
 * 详述： 游戏adapter
 */
public class GameGridAdapter extends BaseAdapter {
	private LinkedList<Game> gamelist;
	private AQuery aq;
	Context context;
	
	public GameGridAdapter(AQuery aq, LinkedList<Game> gamelist,Context context) {
		this.aq = aq;
		this.gamelist = gamelist;
		this.context=context;
	}
	
	@Override
	public int getCount() {
		// One existence check per game; e.g. with five games of which only the 2nd and 4th exist,
		// the count is 2.
		int i=0;
		for(int j=0;j<gamelist.size();j++){
			if(FileUtils.isFileExist(FileUtils.getGames().getPath()+File.separator+gamelist.get(j).getPackagename())){
				i++;
			}
		}
		return i;
	}

	@Override
	public Object getItem(int position) {
		return gamelist.get(downloaded(position));
	}

	/** The gamelist index of the position-th game whose file exists, as getCount counts them. */
	private int downloaded(int position) {
		for(int j=0;j<gamelist.size();j++){
			// position counts down only for existing files, so the match is the position-th one:
			// with files at indices 1 and 3, position 1 returns 3. Returns -1 when fewer files
			// exist.
			if(FileUtils.isFileExist(FileUtils.getGames().getPath()+File.separator+gamelist.get(j).getPackagename()) && position-- == 0){
				return j;
			}
		}
		return -1;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position among downloaded games, not the index in gamelist.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(aq.getContext()).inflate(R.layout.item_gridview_downloadgame, null);
			holder.icon = (IconImageView) convertView.findViewById(R.id.gameIcon);
			holder.gameName =(TextView) convertView.findViewById(R.id.gameName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Rows are the games getCount counts, so the position is taken among them.
		position = downloaded(position);
		// Repeats the same path check that downloaded made before filling the cell.
		if(FileUtils.isFileExist(FileUtils.getGames().getPath()+File.separator+gamelist.get(position).getPackagename())){
			holder.icon.setImageUrl(gamelist.get(position).getIcon());
			holder.gameName.setText(gamelist.get(position).getName());
		}
		
	
		return convertView;
	}

	/**
	 * Holds a cell's views so later binds skip findViewById.
	 */
	public static class ViewHolder {
		IconImageView icon;
		TextView gameName;
	}
}
