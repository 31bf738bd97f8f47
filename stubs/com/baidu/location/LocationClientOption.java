// Stand-in for Baidu's com.baidu.location.LocationClientOption: how a LocationClient looks for fixes.
package com.baidu.location;

public class LocationClientOption {
	boolean openGps;
	int scanSpan;
	String coorType;
	String addrType;

	/** Kept only: the stand-in turns no receiver on; it reads the last GPS fix anyway. */
	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Kept only: the stand-in reports the coordinates as Android gives them. */
	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Milliseconds between reports; under 1000 means one report per start(). */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** Kept only: no address is available offline. */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}
}
