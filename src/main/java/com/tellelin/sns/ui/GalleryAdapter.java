/*
 * Adapts a list of album entries to views that each show one head image, loaded from its address.
 */
package com.tellelin.sns.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.tellelin.framework.ui.NetImageView;
import com.tellelin.sns.entities.HeadImage;
import com.tellelin.ttqjh.R;

import java.util.LinkedList;

/**
 * Head images for HeadGallery and PhotoGallery, which lay the views out themselves. Item ids are
 * the positions, because the galleries use them as indexes into the head list.
 */
public class GalleryAdapter extends BaseAdapter {

	private AQuery aq;
	/**
	 * Kept by reference, so changes to the caller's list appear after notifyDataSetChanged; only a
	 * null list is replaced, by a new empty one.
	 */
	private LinkedList<HeadImage> list;

	public GalleryAdapter(AQuery aq, LinkedList<HeadImage> list) {
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if (list == null) this.list = new LinkedList<HeadImage>();
		else this.list = list;
		this.aq = aq;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HeadImage getItem(int position) {
		// A position outside 0 to getCount() - 1 throws IndexOutOfBoundsException; LinkedList.get
		// walks the list, so each call takes up to about n/2 steps.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The galleries always pass a null convertView, so each call inflates a new view.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated with a null parent, so the layout's root layout_ attributes are not applied to
		// the returned view.
		View view = LayoutInflater.from(aq.getContext()).inflate(R.layout.item_head_gallery, null);
		NetImageView ivHead = (NetImageView) view.findViewById(R.id.iv_head);
		ivHead.setImageUrl(list.get(position).getHead_image());
		return view;
	}
}
