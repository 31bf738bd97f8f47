/*
 * Two pieces of work: onCreate collects the head image urls of the passed User, and showImages
 * turns any url list into a paged viewer inside an activity that uses the image_details layout.
 * Each page is a new ZoomImageView that the image loader fills, and a page text shows the
 * one-based page number out of the total. ImageDetails4BusinessActivity reuses showImages with its
 * own list.
 */
package com.tellelin.framework.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellelin.framework.BaseActivity;
import com.tellelin.sns.entities.HeadImage;
import com.tellelin.sns.entities.User;
import com.tellelin.ttqjh.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen head images of the "user" extra, one per page, starting at "image_position".
 */
public class ImageDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_details);
		User user = (User) getIntent().getSerializableExtra("user");
		List<String> urls = new ArrayList<String>();
		// Each HeadImage adds its head_image url, so the order of the list becomes the order of
		// the pages.
		for (HeadImage hi : user.getHeadlist()) {
			urls.add(hi.getHead_image());
		}
		showImages(this, urls, getIntent().getIntExtra("image_position", 0));
	}

	/**
	 * Fills the image_details layout of activity: a zoomable page per url and the "n/total" text.
	 */
	static void showImages(final Activity activity, final List<String> urls, int position) {
		final TextView pageText = (TextView) activity.findViewById(R.id.page_text);
		ViewPager vp = (ViewPager) activity.findViewById(R.id.view_pager);
		vp.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page's key object is its view, so instantiateItem returns the view it
				// added.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each visit to a page gets a new ZoomImageView; destroyItem removes it once the
				// pager drops the page, so zoom is not kept.
				ZoomImageView iv = new ZoomImageView(activity);
				ImageLoader.getInstance().displayImage(urls.get(position), iv);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		vp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Pages count from zero and the text counts from one: position 2 of 5 urls shows
				// 3/5.
				pageText.setText((position + 1) + "/" + urls.size());
			}
		});
		vp.setCurrentItem(position);
		// onPageSelected does not fire when the pager starts at page 0, so the first text is set
		// here directly.
		pageText.setText((position + 1) + "/" + urls.size());
	}
}
