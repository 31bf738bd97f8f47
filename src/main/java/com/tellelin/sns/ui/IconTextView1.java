/*
 * Compound view inflated from view_icontextview1 that shows an icon beside a text. Callers set the
 * text as a string, a coloured string or a count. add, from ITVListener, raises the stored count
 * by one and shows it 200 ms later.
 */
package com.tellelin.sns.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellelin.sns.listeners.ITVListener;
import com.tellelin.ttqjh.R;

public class IconTextView1 extends LinearLayout implements ITVListener {
	private TextView tvText;
	private ImageView ivIcon;
	private int count;

	public IconTextView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public IconTextView1(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		LinearLayout ivt = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_icontextview1, this);
		tvText = (TextView) ivt.findViewById(R.id.tv_itv);
		ivIcon = (ImageView) ivt.findViewById(R.id.iv_itv);
		tvText.setTextColor(getResources().getColor(R.color.black));
	}

	public void setImage(int ResId) {
		ivIcon.setImageResource(ResId);
	}

	public void setCount(int count) {
		tvText.setText(String.valueOf(count));
		this.count=count;
	}

	public void setText(String text) {
		tvText.setText(text);
	}

	/**
	 * Color.parseColor throws IllegalArgumentException on a string it cannot parse, before the
	 * text changes.
	 */
	public void setText(String text, String colorString) {
		tvText.setTextColor(Color.parseColor(colorString));
		tvText.setText(text);
	}

	@Override
	public void add() {

		// Each call posts its own increment on a Handler tied to the calling thread's Looper, so
		// the UI thread is expected.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				count++;
				tvText.setText(String.valueOf(count));
			}
		}, 200);
	}

}
