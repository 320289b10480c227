/* Stand-in for the Baidu map SDK's MKGeocoderAddressComponent: the city of a reverse-geocoding answer. */
package com.baidu.mapapi.search;

public class MKGeocoderAddressComponent {

	public String city;
}
