// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (third-party sign-in and sharing), which can't be had here.
// Sign-in makes one user id and token per platform and keeps them for the process; results come on the main looper.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

public abstract class Platform {

	public static final int ACTION_AUTHORIZING = 1;
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;
	public static final int SHARE_TEXT = 1;

	/** Platform name -> {user id, token}, made on the first sign-in and kept for the process. */
	private static final HashMap<String, String[]> accounts = new HashMap<String, String[]>();
	/** Names of the platforms signed in now (removeAccount signs out). */
	private static final HashSet<String> signedIn = new HashSet<String>();

	private final String name;
	private PlatformActionListener listener;

	protected Platform(Context context, String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void SSOSetting(boolean disable) {
		// There is no platform client to sign in through here, so SSO or not is the same.
	}

	/**
	 * Makes a random 16-hex-character user id and a 32-hex-character token at once and always
	 * reports success, with no sign-in page. ShareSDK's authorize instead has the user sign in
	 * through the platform and may report an error or a cancel.
	 */
	public void authorize() {
		synchronized (accounts) {
			if (!accounts.containsKey(name)) {
				String id = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
				accounts.put(name, new String[] { id, UUID.randomUUID().toString().replace("-", "") });
			}
			signedIn.add(name);
		}
		complete(ACTION_AUTHORIZING);
	}

	public boolean isValid() {
		synchronized (accounts) {
			return signedIn.contains(name);
		}
	}

	public PlatformDb getDb() {
		synchronized (accounts) {
			String[] account = signedIn.contains(name) ? accounts.get(name) : new String[2];
			return new PlatformDb(account[0], account[1]);
		}
	}

	public void removeAccount() {
		synchronized (accounts) {
			signedIn.remove(name);
		}
	}

	/**
	 * Only logs the content and always reports success. ShareSDK's share sends the content to the
	 * platform.
	 */
	public void share(ShareParams sp) {
		Log.i("ShareSDK", "share to " + name + " (type " + sp.shareType + "): " + sp.title + " " + sp.text + " " + sp.imageUrl + " " + sp.url);
		complete(ACTION_SHARE);
	}

	private void complete(final int action) {
		final PlatformActionListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onComplete(Platform.this, action, new HashMap<String, Object>());
			}
		});
	}

	public static class ShareParams {
		private int shareType;
		private String title, text, imageUrl, url;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
