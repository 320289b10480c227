/* Stand-in for the Baidu map SDK's LocationData; the project only creates it. */
package com.baidu.mapapi.map;

public class LocationData {
}
