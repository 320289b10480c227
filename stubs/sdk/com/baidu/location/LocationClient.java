/* Stand-in for the Baidu location SDK's LocationClient: no positioning. start() hands each registered listener one fix,
 * on the main looper, only when the Java system property "stub.location" is set, as "lat,lng[,city]" (e.g. "39.9,116.4,北京");
 * otherwise no fix ever arrives. After stop() no fix arrives; a listener unregistered gets none. */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	public LocationClient(Context context) {
	}

	private boolean started;

	public void registerLocationListener(BDLocationListener l) {
		listeners.add(l);
	}

	public void unRegisterLocationListener(BDLocationListener l) {
		listeners.remove(l);
	}

	public void stop() {
		started = false;
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		String s = System.getProperty("stub.location");
		if (s == null)
			return;
		final BDLocation loc;
		try {
			String[] p = s.split(",");
			loc = new BDLocation(Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim()));
		} catch (RuntimeException e) {
			return; // malformed setting: no fix
		}
		started = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (started)
					for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners))
						l.onReceiveLocation(loc);
			}
		});
	}
}
