/*
 * Every public showShare variant maps its arguments onto the private showShare. That method opens
 * a list dialog of platforms, then builds the share parameters for the chosen entry and shares
 * through ShareSDK. Success or failure comes back as a toast posted to the main thread.
 */
package com.tellelin.framework.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.androidquery.AQuery;

import java.util.HashMap;

/**
 * 分享: each showShare asks for a platform, then shares title, text, image url and link there.
 */
public class ShareUtils {

	/**
	 * PLATFORMS and LABELS run in parallel: the dialog item at index i shares to PLATFORMS[i].
	 */
	private static final String[] PLATFORMS = { SinaWeibo.NAME, Wechat.NAME, WechatMoments.NAME, QQ.NAME };
	private static final String[] LABELS = { "新浪微博", "微信好友", "微信朋友圈", "QQ" };

	/** 分享话题: title is the topic's city line. */
	public static void showShare2(AQuery aq, String title, String text, String imageUrl, String url) {
		showShare(aq, title, text, imageUrl, url);
	}

	/** 分享动态 */
	public static void showShare3(AQuery aq, String text, String imageUrl, String url) {
		// The text also serves as the title.
		showShare(aq, text, text, imageUrl, url);
	}

	/** 分享广告页: distname and distimg are the ad's name and picture. */
	public static void showShare4(AQuery aq, String distname, String distimg, String url) {
		// The ad's name is used as both the title and the text.
		showShare(aq, distname, distname, distimg, url);
	}

	/** 分享贺卡 */
	public static void showShareGift(AQuery aq, String imageUrl, String url) {
		// The link is also sent as the text.
		showShare(aq, "赠送贺卡", url, imageUrl, url);
	}

	private static void showShare(AQuery aq, final String title, final String text, final String imageUrl,
			final String url) {
		final Context context = aq.getContext();
		// The SDK is initialised before every dialog, because getPlatform below depends on it.
		ShareSDK.initSDK(context);
		new AlertDialog.Builder(context).setTitle("分享到").setItems(LABELS, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Platform.ShareParams sp = new Platform.ShareParams();
				sp.setTitle(title);
				sp.setText(text);
				sp.setImageUrl(imageUrl);
				sp.setUrl(url);
				// which is the tapped row of LABELS, so it indexes the matching platform name.
				Platform platform = ShareSDK.getPlatform(context, PLATFORMS[which]);
				platform.setPlatformActionListener(new PlatformActionListener() {

					@Override
					public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
						toast(context, "分享成功.");
					}

					@Override
					public void onError(Platform platform, int action, Throwable t) {
						toast(context, "分享失败.");
					}

					@Override
					public void onCancel(Platform platform, int action) {
					}
				});
				// share returns at once; the outcome arrives through the listener set above.
				platform.share(sp);
			}
		}).show();
	}

	/** The share SDK may answer on another thread. */
	private static void toast(final Context context, final String text) {
		// Posting to the main looper lets the toast show whichever thread the callback ran on.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
