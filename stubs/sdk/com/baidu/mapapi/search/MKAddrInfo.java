/* Stand-in for the Baidu map SDK's MKAddrInfo: a reverse-geocoding answer (never null addressComponents). */
package com.baidu.mapapi.search;

public class MKAddrInfo {

	public MKGeocoderAddressComponent addressComponents = new MKGeocoderAddressComponent();
}
