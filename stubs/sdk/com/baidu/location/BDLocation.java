/* Stand-in for the Baidu location SDK's BDLocation: one fix (latitude/longitude) given by the stand-in LocationClient. */
package com.baidu.location;

public class BDLocation {

	private final double lat, lng;

	BDLocation(double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
	}

	public double getLatitude() {
		return lat;
	}

	public double getLongitude() {
		return lng;
	}
}
