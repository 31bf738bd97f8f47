// Stand-in for Baidu's com.baidu.location.BDLocationListener: hears the fixes a LocationClient reports.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poi);
}
