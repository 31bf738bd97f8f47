// Stand-in for Baidu's com.baidu.location.BDLocation: one fix, taken from Android's LocationManager.
// Baidu's server would add the address; offline there is none, so the address fields are empty strings
// (LocationUtils joins city and district into the user's city_area).
package com.baidu.location;

import android.location.Location;

public class BDLocation {
	private final double latitude;
	private final double longitude;

	BDLocation(Location location) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return "";
	}

	public String getDistrict() {
		return "";
	}

	public String getStreet() {
		return "";
	}

	public String getAddrStr() {
		return "";
	}
}
