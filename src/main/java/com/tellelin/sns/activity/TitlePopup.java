/*
 * A PopupWindow whose content is the title_popup layout and whose list is filled from
 * mActionItems. Callers add items with addAction, set a listener, then call show, which builds a
 * fresh adapter over the item list and drops the popup below the given view. A row tap closes the
 * popup and then reports the item at that index.
 */
package com.tellelin.sns.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tellelin.ttqjh.R;

import java.util.ArrayList;

/**
 * Drop-down menu under a view. Items are shown in the order they were added, and a tap closes
 * the popup and reports the item with its position.
 */
public class TitlePopup extends PopupWindow {
	private Context mContext;
	private ListView mListView;
	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnItemOnClickListener mItemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		// The title_popup layout must contain a ListView with id title_list, which is looked up
		// below.
		super(LayoutInflater.from(context).inflate(R.layout.title_popup, null), width, height);
		mContext = context;
		// Focusable lets the popup take the back key and taps outside it.
		setFocusable(true);
		setOutsideTouchable(true);
		// A background is needed for a tap outside to close the popup.
		setBackgroundDrawable(new ColorDrawable(0));
		mListView = (ListView) getContentView().findViewById(R.id.title_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup closes before the callback, so the listener can open another screen or
				// popup.
				dismiss();
				// The adapter is built over this same list, so the tapped row's position indexes
				// the right item.
				if (mItemOnClickListener != null)
					mItemOnClickListener.onItemClick(mActionItems.get(position), position);
			}
		});
	}

	public void addAction(ActionItem action) {
		// A new item shows up the next time show builds its adapter.
		mActionItems.add(action);
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		this.mItemOnClickListener = onItemOnClickListener;
	}

	public void show(View view) {
		// A new adapter on every show picks up all the items added so far.
		mListView.setAdapter(new ArrayAdapter<ActionItem>(mContext, android.R.layout.simple_list_item_1, mActionItems) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView textView = (TextView) convertView;
				// Reused rows keep the padding they were given; only new rows set it.
				if (textView == null) {
					textView = new TextView(mContext);
					textView.setPadding(20, 20, 20, 20);
					textView.setCompoundDrawablePadding(10);
				}
				ActionItem item = getItem(position);
				textView.setText(item.mTitle);
				textView.setCompoundDrawablesWithIntrinsicBounds(item.mDrawable, null, null, null);
				return textView;
			}
		});
		// Shows the popup just below view, lined up with its left edge.
		showAsDropDown(view);
	}

	/**
	 * position is the item's index in the order addAction was called.
	 */
	public static interface OnItemOnClickListener {
		public void onItemClick(ActionItem item, int position);
	}
}
