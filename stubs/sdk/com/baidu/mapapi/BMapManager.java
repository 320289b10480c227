/* Stand-in for the Baidu map SDK's BMapManager: init always succeeds (no key check, no network), destroy does nothing. */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	public BMapManager(Context context) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public void destroy() {
	}
}
