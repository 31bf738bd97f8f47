/*
 * Drives one Baidu LocationClient. getLocation starts fixes every two minutes. For each fix at a
 * new spot, it records the coordinates in lastLat and lastLon, writes city plus district onto the
 * current user and sends the coordinates to the server through Global. The address methods read
 * the client's last known fix. The singleton keeps the first context it is given.
 */
package com.tellelin.framework.utils;

import android.content.Context;

import com.androidquery.AQuery;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.tellelin.framework.MAppException;
import com.tellelin.framework.OnResultReturnListener;
import com.tellelin.sns.Global;

import org.json.JSONObject;

public class LocationUtils {
	/**
	 * These are compared exactly against each new fix, so any change in either coordinate counts
	 * as a new spot.
	 */
	public static double lastLat, lastLon;
	private Context context;
	private LocationClient mLocClient;
	private static LocationUtils instance = null;

	private LocationUtils(Context context) {
		this.context = context;
	}

	public static LocationUtils getInstance(Context context) {
		if (instance == null) {
			instance = new LocationUtils(context);
		}
		return instance;
	}

	private LocationClient getLocClient() {
		if (mLocClient == null) {
			mLocClient = new LocationClient(context);
		}
		return mLocClient;
	}

	/**
	 * The client is dropped, so the next call builds a new one with no listeners, and the last
	 * fix is forgotten, so the next account is reported at the same place.
	 */
	public void stopLocationService() {
		if (mLocClient != null) {
			if (mLocClient.isStarted())
				mLocClient.stop();
		}
		mLocClient = null;
		lastLat = lastLon = 0;
	}

	public void getLocation(final AQuery aq) {
		getLocClient().registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceivePoi(BDLocation poi) {
			}

			@Override
			public void onReceiveLocation(final BDLocation location) {
				if (location != null) {
					// A fix at the same place as the last one is skipped.
					if (location.getLatitude() == lastLat && location.getLongitude() == lastLon)
						return;
					lastLat = location.getLatitude();
					lastLon = location.getLongitude();

					// City and district are joined with no separator.
					Global.getUserInstance().setCity_area(
							location.getCity() + location.getDistrict());

					// Longitude is passed before latitude, and all the response callbacks are
					// empty.
					Global.getInstance().sendLocation(aq, location.getLongitude(),
							location.getLatitude(), new OnResultReturnListener() {

								@Override
								public void onFault(Throwable e) {
								}

								@Override
								public void onError(MAppException e) {
								}

								@Override
								public void onComplete(JSONObject response) {
								}
							});

				}
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("gcj02");
		// 1000 * 60 * 2 = 120000 ms between fixes.
		option.setScanSpan(1000 * 60 * 2);
		// "all" requests address data, which fills the city, district, street and full address
		// read in this class.
		option.setAddrType("all");
		// mLocClient is non-null here because getLocClient ran at the start of this method.
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * Uses only the cached last fix and calls onGetLocationFail when there is none. It never
	 * starts the client.
	 */
	public void getAddress(OnGetLocationListener listener) {
		BDLocation bdLocation = getLocClient().getLastKnownLocation();
		if (bdLocation != null) {
			listener.onGetLocation(bdLocation.getAddrStr(),
					bdLocation.getLatitude(), bdLocation.getLongitude());
		} else {
			listener.onGetLocationFail();
		}
	}

	/**
	 * Works like getAddress but reports only the street.
	 */
	public void getSimpleAddress(OnGetLocationListener listener) {
		BDLocation bdLocation = getLocClient().getLastKnownLocation();
		if (bdLocation != null) {
			listener.onGetLocation(bdLocation.getStreet(),
					bdLocation.getLatitude(), bdLocation.getLongitude());
		} else {
			listener.onGetLocationFail();
		}
	}
}
