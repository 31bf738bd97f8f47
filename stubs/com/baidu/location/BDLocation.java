// Stand-in for Baidu's com.baidu.location.BDLocation: one fix, taken from Android's LocationManager, with
// the address Android's Geocoder knows for it (locality, sub-locality, thoroughfare, first address line);
// where it knows none, the address fields are empty strings
// (LocationUtils joins city and district into the user's city_area).
package com.baidu.location;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.List;

public class BDLocation {
	private final double latitude;
	private final double longitude;
	private Address address;

	BDLocation(Location location, Geocoder geocoder) {
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		try {
			List<Address> found = geocoder.getFromLocation(latitude, longitude, 1);
			if (found != null && !found.isEmpty()) {
				address = found.get(0);
			}
		} catch (IOException e) {
			// no address: the fields stay empty
		}
	}

	/**
	 * Gives Android's coordinates as they are. Baidu's BDLocation gives them in the coordinate
	 * type set with setCoorType.
	 */
	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return address == null || address.getLocality() == null ? "" : address.getLocality();
	}

	public String getDistrict() {
		return address == null || address.getSubLocality() == null ? "" : address.getSubLocality();
	}

	public String getStreet() {
		return address == null || address.getThoroughfare() == null ? "" : address.getThoroughfare();
	}

	public String getAddrStr() {
		return address == null || address.getAddressLine(0) == null ? "" : address.getAddressLine(0);
	}
}
