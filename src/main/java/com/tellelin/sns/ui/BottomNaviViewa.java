/*
 * A bottom bar with four tab containers, mapped to indexes 0 to 3, and a cursor image that slides
 * under the selected tab. setSelection notifies OnBottomNaviViewClickListener, which cannot veto
 * the change. It then swaps the old tab's icon back to normal, animates the cursor from the old
 * tab's offset to the new one and shows the new tab as pressed. initImageView computes the cursor
 * geometry once from the screen width, and it requires the view's context to be an Activity.
 */
package com.tellelin.sns.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tellelin.ttqjh.R;

public class BottomNaviViewa extends FrameLayout implements
		android.view.View.OnClickListener {

	private ImageView ib2;
	private ImageView ib3;
	private ImageView ib4;
	private ImageView ib5;
	private ImageView imageView;
	private int bmpW;// 动画图片宽度
	private int offset = 0;
	private int tabWidth;
	/**
	 * Starts at 0, so the first tab counts as selected before any call, and its icon is left as
	 * the layout sets it.
	 */
	private int currentSelected = 0;

	private OnBottomNaviViewClickListener listener;

	/**
	 * Since currentSelected is already 0, setSelection(0) only notifies the listener, and the
	 * direct call notifies it again. A new listener therefore receives onItemClick(0) twice and no
	 * visuals change.
	 */
	public void setOnBottomItemClickListener(
			OnBottomNaviViewClickListener listener) {
		this.listener = listener;
		setSelection(0);
		listener.onItemClick(0);
	}

	// 初始化布局组通过点击图标来改变背景

	public BottomNaviViewa(Context context) {
		super(context);
		initView();
	}

	public BottomNaviViewa(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public BottomNaviViewa(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {

		FrameLayout flBottom = (FrameLayout) LayoutInflater.from(getContext())
				.inflate(R.layout.a_view_bottombar, this);
		this.ib2 = (ImageView) flBottom.findViewById(R.id.ib_2);
		this.ib3 = (ImageView) flBottom.findViewById(R.id.ib_3);
		this.ib4 = (ImageView) flBottom.findViewById(R.id.ib_4);
		this.ib5 = (ImageView) flBottom.findViewById(R.id.ib_5);
		initImageView(flBottom);
		findViewById(R.id.btn_container_2).setOnClickListener(this);
		findViewById(R.id.btn_container_3).setOnClickListener(this);
		findViewById(R.id.btn_container_4).setOnClickListener(this);
		findViewById(R.id.btn_container_5).setOnClickListener(this);
	}

	public void setSelection(int index) {
		if (listener != null) {
			// Called for every index, including the current one; the method returns void, so the
			// listener cannot block the change.
			listener.onItemClick(index);
		}
		if (index != currentSelected) {
			switch (currentSelected) {
			case 0:
				ib2.setImageResource(R.drawable.title_bar_normal);
				break;
			case 1:
				ib3.setImageResource(R.drawable.title_bar_normal);
				break;
			case 2:
				ib4.setImageResource(R.drawable.title_bar_normal);
				break;
			case 3:
				ib5.setImageResource(R.drawable.title_bar_normal);
				break;
			default:
				break;
			}
			
			 // The animation is built before currentSelected is updated, because its start
			 // position uses the old index. For example, with tabWidth 270, moving from tab 1 to
			 // tab 3 slides the cursor from 270 to 810 pixels.
			 Animation animation = new TranslateAnimation(tabWidth *
			 currentSelected, tabWidth * index, 0, 0);
			currentSelected=index;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			imageView.startAnimation(animation);

			switch (index) {

			case 0:
				ib2.setImageResource(R.drawable.title_bar_press);
				break;
			case 1:
				ib3.setImageResource(R.drawable.title_bar_press);
				break;
			case 2:
				ib4.setImageResource(R.drawable.title_bar_press);
				break;
			case 3:
				ib5.setImageResource(R.drawable.title_bar_press);
				break;

			default:
				break;
			}

		}
	}

	public interface OnBottomNaviViewClickListener {
		public void onItemClick(int index);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_container_2:
			setSelection(0);
			break;
		case R.id.btn_container_3:
			setSelection(1);
			break;
		case R.id.btn_container_4:
			setSelection(2);
			break;
		case R.id.btn_container_5:
			setSelection(3);
			break;
		default:
			break;
		}
	}

	private void initImageView(FrameLayout flBottom) {
		imageView = (ImageView) flBottom.findViewById(R.id.cursor);
		bmpW = getResources().getDrawable(R.drawable.vpbg)
				.getIntrinsicWidth();
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centers the cursor within a quarter of the screen. For example, a 1080-pixel screen and
		// a 120-pixel drawable give offset (270 - 120) / 2 = 75 and tabWidth 75 * 2 + 120 = 270,
		// which is one tab's width.
		offset = (screenW / 4 - bmpW) / 2;// 计算偏移量
		 Matrix matrix = new Matrix();
		 matrix.postTranslate(offset, 0);
		 imageView.setImageMatrix(matrix);
		tabWidth = offset * 2 + bmpW;// 页卡1 -> 页卡2
	}
}
