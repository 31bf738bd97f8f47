/*
 * Runs a home screen with four tiles and a paged ad banner filled from a server request. initViews
 * creates the handler and wires the tile clicks, then initAds requests the ad data. When the
 * response arrives, onComplete stores the ad list and the two tile URLs, sets the name text,
 * builds the banner through showAds and starts auto-scrolling. The fields adlist, distname,
 * business and official are shared between that callback and the click handlers, so the chat tile
 * and the two web tiles do nothing until a response has been parsed. Touching the pager pauses
 * auto-scroll, and lifting the finger restarts it.
 */
package com.tellelin.sns.frags;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.adonis.ui.ChildViewPager;
import com.tellelin.framework.BaseFragment;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.framework.WebViewActivity;
import com.tellelin.framework.WebViewActivity4;
import com.tellelin.framework.ui.AdImageView;
import com.tellelin.framework.utils.JsonUtils;
import com.tellelin.sns.Global;
import com.tellelin.sns.activity.TouGaoActivity;
import com.tellelin.sns.acts.MainActivity;
import com.tellelin.sns.adpters.AdViewPagerAdapter;
import com.tellelin.sns.entities.Ad;
import com.tellelin.ttqjh.R;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chatuidemo.activity.ChatActivity;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment1x extends BaseFragment implements Handler.Callback {
	private static MainActivity instance;
	public static MainActivity getInstance() {
		return instance;
	}

	private ChildViewPager viewpager_ad;
	/**
	 * Index of the page whose dot is lit. onPageSelected updates it, and auto-scroll advances from
	 * it, wrapping by the ad count.
	 */
	private int ad_currentItem = 0;
	private LinkedList<Ad> adlist;

	private Handler handler;
	private boolean isInit = false;
	
	private String distname, business, official;

	@Override
	protected void initViews(View containerView) {
		// The handler is bound to the thread that runs initViews, and this fragment's
		// handleMessage is its callback. showAds and auto-scroll post their Runnables here.
		handler = new Handler(this);

		init(containerView);
		initAds();
		isInit = true;
	}
	protected  boolean isTouched;
	public boolean isInit(){
		return isInit;
	}
	@Override
	protected int getContainerView() {
		return R.layout.frag1x;
	}

	private void init(View containerView) {

		aq.find(R.id.rl_2).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first ad's group is opened. With no loaded ads, or an ad without a
				// group id, the click is ignored.
				if(adlist != null && adlist.size() > 0){
					Ad a = adlist.get(0);
					String groupid = a.getGroupid();
					distname = a.getDistname();

					
					if(groupid == null || "".equals(groupid)){
						return;
					}
		
					List<EMGroup> grouplist = EMGroupManager.getInstance()
							.getAllGroups();
		
					// Scans the groups known locally for the ad's group id, and sends the result
					// to the chat screen as the isingroup extra.
					boolean isingroup = false;
					for (EMGroup group : grouplist) {
						if (group.getGroupId().equals(groupid)) {
							isingroup = true;
							break;
						}
					}
					
					Intent intent = new Intent(aq.getContext(),
							ChatActivity.class);
					intent.putExtra("chatType", 2);
					intent.putExtra("groupId", groupid);
					intent.putExtra("groupname", distname);
					intent.putExtra("isingroup", isingroup);
					intent.putExtra("isspecial", true);
					aq.getContext().startActivity(intent);
		
				}
			}
		});

		aq.find(R.id.rl_3).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goTo(TouGaoActivity.class);
			}
		});
		
		aq.find(R.id.rl_1).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The official URL comes from the response's off field. While it is absent or
				// empty, the tile does nothing.
				if(official == null || official.length() == 0) return;
				
				Intent i = new Intent();
				i.putExtra("url", official);
				i.putExtra("title", "官方网站");
				goTo(WebViewActivity.class, i);
			}
		});
		
		aq.find(R.id.rl_4).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same rule for the business URL, which comes from the bus field.
				if(business == null || business.length() == 0) return;
				
				Intent i = new Intent();
				i.putExtra("url", business);
				i.putExtra("title", "商家联盟");
				goTo(WebViewActivity.class, i);
			}
		});
	}

	private void showAds() {
        // The banner is built inside a Runnable posted to the handler, so all view work runs on
        // the handler's thread after the current message finishes.
        Runnable r = new Runnable() {
			@Override
			public void run() {
				viewpager_ad = (ChildViewPager) getView().findViewById(
						R.id.viewPager);
				ViewGroup group = (ViewGroup) getView().findViewById(
						R.id.viewGroup);
				// Clearing the dot row first stops repeated builds from stacking old indicators.
				group.removeAllViews();
				// One 10x10 dot is made per ad, and only the first is lit. This matches
				// ad_currentItem being reset to 0 below.
				final ImageView[] tips = new ImageView[adlist.size()];
				for (int i = 0; i < tips.length; i++) {
					ImageView imageView = new ImageView(getActivity());
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
					lp.setMargins(8, 8, 8, 8);
					imageView.setLayoutParams(lp);
					tips[i] = imageView;
					if (i == 0) {
						tips[i]
								.setImageResource(R.drawable.page_indicator_focused);
					} else {
						tips[i]
								.setImageResource(R.drawable.page_indicator_unfocused);
					}
					group.addView(imageView);
				}
		        
				ad_currentItem = 0;
				LinkedList<AdImageView> templist = new LinkedList<AdImageView>();
				for (int i = 0; i < adlist.size(); i++) {
					final Ad a = adlist.get(i);
					AdImageView adView = new AdImageView(getActivity(), a.getImg());
					adView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent();
							i.setClass(aq.getContext(), WebViewActivity4.class);
							i.putExtra("title", "我们聚会吧");
							i.putExtra("groupid", a.getGroupid());
							i.putExtra("groupname", a.getDistname());
							i.putExtra("distname", a.getDistname());
							i.putExtra("distimg", a.getDistimg());
							String url = a.getUrl();
							// An ad without its own URL opens Global.URL_NEW_BAI2 instead.
							if(url != null && !"".equals(url)){
								i.putExtra("url", url);
							}else{
								i.putExtra("url", Global.URL_NEW_BAI2);
							}
							aq.getContext().startActivity(i);
							
						}
					});
					templist.add(adView);
				}
				viewpager_ad.setAdapter(new AdViewPagerAdapter(getActivity(),
						templist));
				viewpager_ad.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int state) {

					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageSelected(int position) {
						// Unlights the previous dot, lights the new one, then records the position
						// for the next change and for auto-scroll.
						tips[ad_currentItem]
								.setImageResource(R.drawable.page_indicator_unfocused);
						tips[position % tips.length]
								.setImageResource(R.drawable.page_indicator_focused);
						ad_currentItem = position;
					}

				});
				viewpager_ad.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
                        // Any touch event other than a lift cancels the pending auto-scroll, and a
                        // lift schedules it again 4 seconds out. Returning false leaves the event
                        // to the pager, so swiping still works.
                        switch(action){
				        case MotionEvent.ACTION_UP:
				            autoScrollAd();
				            break;
				        default:
				            stopScrollAd();
				            break;
                        }
						return false;
					}
				});
			}
		};
		handler.post(r);
		
	}
	private Runnable autoScrollAdRun;
	/**
	 * Creates the Runnable once, then reschedules it. Each run advances a page and posts itself
	 * again, so scrolling repeats every 4 seconds. With no ads nothing is scheduled.
	 */
	private void autoScrollAd(){
		if(autoScrollAdRun == null) autoScrollAdRun = new Runnable() {
			@Override
			public void run() {
				// Example: with 3 ads and current item 2, (2 + 1) % 3 = 0, so the banner scrolls
				// smoothly back to the first page.
				viewpager_ad.setCurrentItem(
						(ad_currentItem + 1) % adlist.size(), true);
				autoScrollAd();
			}
		};
		
		// Removing any pending run first keeps at most one run queued. Repeated calls, such as
		// several finger lifts, therefore don't speed up the cycle.
		stopScrollAd();
		if (adlist.size() > 0) handler.postDelayed(autoScrollAdRun, 4 * 1000);
	}
	
	private void stopScrollAd(){
		// Before the first autoScrollAd call the Runnable doesn't exist yet, so this does nothing.
		if(autoScrollAdRun != null) handler.removeCallbacks(autoScrollAdRun);
	}

	/** The pager goes with the view, so its auto-scroll stops with it; a new view starts its own. */
	@Override
	public void onDestroyView() {
		stopScrollAd();
		super.onDestroyView();
	}

	private void initAds() {
		g.getAdPics(aq, new OnResultReturnListener() {

			@Override
			public void onFault(Throwable e) {
			}

			@Override
			public void onError(MAppException e) {
			}

			@Override
			public void onComplete(JSONObject response) {
				try {
					// The data field holds the ad list, and bus and off hold the two tile URLs. A
					// missing key throws JSONException, which skips everything after it, including
					// the banner.
					adlist = JsonUtils.parseAdList(response.getString("data"));
					
					if(adlist != null && adlist.size() > 0){
						Ad a = adlist.get(0);
						distname = a.getDistname();
					}
					
					business = response.getString("bus");
					official = response.getString("off");
					
					// The name text is the first ad's distname, set only when ads were parsed.
					if(distname != null)
					aq.find(cn.smssdk.R.id.tv_name).text(distname);

					// showAds only queues its build, but that build is queued ahead of the first
					// 4-second tick, so the pager exists by the time the tick runs.
					showAds();
					autoScrollAd();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Messages are not handled; the handler is only used for posted Runnables.
		return false;
	}

}
