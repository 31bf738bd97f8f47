/*
 * Pages a ViewPager through ad views that the caller has already built, one page per list entry in
 * list order. instantiateItem adds the view at a position to the pager and returns that same view
 * as the page key. isViewFromObject matches the key by identity, and destroyItem removes the view
 * again.
 */
package com.tellelin.sns.adpters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.tellelin.framework.ui.AdImageView;

import java.util.List;

/**
 * Pages of the home ad carousel: one ready-made AdImageView per ad, in list order.
 */
public class AdViewPagerAdapter extends PagerAdapter {

	/**
	 * Holds the views themselves, not ad data; the list is used as given.
	 */
	private List<AdImageView> list;

	/**
	 * The views are made by the caller, so the context is not needed here.
	 */
	public AdViewPagerAdapter(Context context, List<AdImageView> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		AdImageView adView = list.get(position);
		// The same view instance is added each time its page comes back. That works only because
		// destroyItem removed it first, since a view can have only one parent.
		container.addView(adView);
		return adView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page key is the view itself, so it can be removed directly.
		container.removeView((View) object);
	}
}
