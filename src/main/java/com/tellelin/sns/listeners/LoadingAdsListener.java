/*
 * Callback contract whose one method receives two Strings, adsName and adsUrl.
 */
package com.tellelin.sns.listeners;

public interface LoadingAdsListener {
	 
	public void loadingAdsListener(String adsName,String adsUrl);

	
}
