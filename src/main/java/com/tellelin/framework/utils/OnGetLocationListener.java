/*
 * Callback for LocationUtils lookups: an address with coordinates, or failure.
 */
package com.tellelin.framework.utils;

public interface OnGetLocationListener {
	void onGetLocation(String address, double latitude, double longitude);
	
	void onGetLocationFail();
}
