/* Stand-in for the Baidu location SDK's LocationClientOption: accepted and ignored (the stand-in has no GPS or scan). */
package com.baidu.location;

public class LocationClientOption {

	public void setOpenGps(boolean open) {
	}

	public void setCoorType(String type) {
	}

	public void setScanSpan(int ms) {
	}
}
