/*
 * A bottom bar of four tab containers plus a home icon. Clicks map the containers to indexes 0 to
 * 3 and the home icon to 4, and all of them go through setSelection. setSelection first asks the
 * registered OnBottomNaviViewClickListener and stops if it returns false. Otherwise it restores
 * the previous tab's normal icon, text color and background, then applies the pressed look to the
 * new tab. currentSelected is the only selection state, so any change of highlight must go through
 * setSelection to keep it correct.
 */
package com.tellelin.sns.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellelin.ttqjh.R;

/**
 * 底部导航view
 */
public class BottomNaviView extends FrameLayout implements
		android.view.View.OnClickListener {

	private ImageView ib1;
	private ImageView ib2;
	private ImageView ib3;
	private ImageView ib4;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private ImageView ivHome;

	/**
	 * -1 means no tab is highlighted, so the first switch's default resets nothing. Index 4 also
	 * leaves every tab unhighlighted.
	 */
	private int currentSelected = -1;

	private OnBottomNaviViewClickListener listener;
	private int normalcolor;
	private int selectedcolor;
	private int normalbgcolor;
	private int selectedbgcolor;

	public void setOnBottomItemClickListener(
			OnBottomNaviViewClickListener listener) {
		this.listener = listener;
	}

	private RelativeLayout rl1;
	private RelativeLayout rl2;
	private RelativeLayout rl3;
	private RelativeLayout rl4;

	// 初始化布局组通过点击图标来改变背景

	public BottomNaviView(Context context) {
		super(context);
		initView();
	}

	public BottomNaviView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public BottomNaviView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {

		FrameLayout flBottom = (FrameLayout) LayoutInflater.from(getContext())
				.inflate(R.layout.view_bottombar, this);
		this.ib1 = (ImageView) flBottom.findViewById(R.id.ib_1);
		this.ib2 = (ImageView) flBottom.findViewById(R.id.ib_2);
		this.ib3 = (ImageView) flBottom.findViewById(R.id.ib_3);
		this.ib4 = (ImageView) flBottom.findViewById(R.id.ib_4);
		this.tv1 = (TextView) flBottom.findViewById(R.id.tv1);
		this.tv2 = (TextView) flBottom.findViewById(R.id.tv2);
		this.tv3 = (TextView) flBottom.findViewById(R.id.tv3);
		this.tv4 = (TextView) flBottom.findViewById(R.id.tv4);
		this.ivHome = (ImageView) flBottom.findViewById(R.id.iv_home);

		// The layout was inflated into this view, so this.findViewById searches the same tree as
		// flBottom.
		rl1 = (RelativeLayout) this.findViewById(R.id.btn_container_1);
		rl1.setOnClickListener(this);
		rl2 = (RelativeLayout) this.findViewById(R.id.btn_container_2);
		rl2.setOnClickListener(this);
		rl3 = (RelativeLayout) this.findViewById(R.id.btn_container_3);
		rl3.setOnClickListener(this);
		rl4 = (RelativeLayout) this.findViewById(R.id.btn_container_4);
		rl4.setOnClickListener(this);
		ivHome.setOnClickListener(this);

		// The colors are resolved once here and reused by every setSelection call.
		normalcolor = getResources().getColor(R.color.bottom_text_color_normal);
		selectedcolor = getResources().getColor(
				R.color.bottom_text_color_selected);

		normalbgcolor = getResources().getColor(R.color.bottom_bg_normal);
		selectedbgcolor = getResources().getColor(R.color.bottom_bg_selected);

	}

	/**
	 * The listener is asked even when index equals currentSelected. Returning false leaves both
	 * the bar and currentSelected untouched, so the listener can block a switch.
	 */
	public void setSelection(int index) {
		if (listener != null) {
			if (!listener.onItemClick(index)) {
				return;
			}
		}
		// For example, going from 1 to 3 resets rl2, ib2 and tv2 to normal, then highlights rl4,
		// ib4 and tv4. Selecting 1 again does nothing past the listener call.
		if (index != currentSelected) {
			switch (currentSelected) {
			case 0:
				rl1.setBackgroundColor(normalbgcolor);
				ib1.setImageResource(R.drawable.fragitem1n);
				tv1.setTextColor(normalcolor);
				break;
			case 1:
				rl2.setBackgroundColor(normalbgcolor);
				ib2.setImageResource(R.drawable.fragitem2n);
				tv2.setTextColor(normalcolor);
				break;
			case 2:
				rl3.setBackgroundColor(normalbgcolor);
				ib3.setImageResource(R.drawable.fragitem3n);
				tv3.setTextColor(normalcolor);
				break;
			case 3:
				rl4.setBackgroundColor(normalbgcolor);
				ib4.setImageResource(R.drawable.fragitem4n);
				tv4.setTextColor(normalcolor);
				break;
			default:
				break;
			}
			// Index 4 (home) matches no case, so no tab is highlighted after the reset, yet
			// currentSelected still becomes 4.
			switch (index) {

			case 0:
				rl1.setBackgroundColor(selectedbgcolor);
				ib1.setImageResource(R.drawable.fragitem1p);
				tv1.setTextColor(selectedcolor);
				break;
			case 1:
				rl2.setBackgroundColor(selectedbgcolor);
				ib2.setImageResource(R.drawable.fragitem2p);
				tv2.setTextColor(selectedcolor);
				break;
			case 2:
				rl3.setBackgroundColor(selectedbgcolor);
				ib3.setImageResource(R.drawable.fragitem3p);
				tv3.setTextColor(selectedcolor);
				break;
			case 3:
				rl4.setBackgroundColor(selectedbgcolor);
				ib4.setImageResource(R.drawable.fragitem4p);
				tv4.setTextColor(selectedcolor);
				break;

			default:
				break;
			}

			currentSelected = index;
		}
	}

	/**
	 * Return true to let the selection change, or false to veto it.
	 */
	public interface OnBottomNaviViewClickListener {
		public boolean onItemClick(int index);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_container_2:
			setSelection(1);
			break;
		case R.id.btn_container_3:
			setSelection(2);
			break;
		case R.id.btn_container_4:
			setSelection(3);
			break;
		case R.id.btn_container_1:
			setSelection(0);
			break;
		case R.id.iv_home:
			setSelection(4);
			break;

		default:
			break;
		}

	}

}
