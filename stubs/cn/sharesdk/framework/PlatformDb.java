// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb: the signed-in account of one platform.
package cn.sharesdk.framework;

public class PlatformDb {
	private final String userId;
	private final String token;

	PlatformDb(String userId, String token) {
		this.userId = userId;
		this.token = token;
	}

	public String getUserId() {
		return userId;
	}

	public String getToken() {
		return token;
	}
}
