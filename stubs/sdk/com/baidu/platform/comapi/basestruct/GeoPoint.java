/* Stand-in for the Baidu map SDK's GeoPoint: a point in micro-degrees (latitude*1e6, longitude*1e6). */
package com.baidu.platform.comapi.basestruct;

public class GeoPoint {

	private final int latE6, lonE6;

	public GeoPoint(int latE6, int lonE6) {
		this.latE6 = latE6;
		this.lonE6 = lonE6;
	}
}
