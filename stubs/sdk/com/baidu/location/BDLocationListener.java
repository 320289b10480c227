/* Stand-in for the Baidu location SDK's BDLocationListener: receives the fixes of LocationClient. */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
