/* Stand-in for the Baidu map SDK's MKGeneralListener (network/key state); the stand-in BMapManager never calls it. */
package com.baidu.mapapi;

public interface MKGeneralListener {

	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
