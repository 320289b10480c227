/* Stand-in for the Baidu map SDK's MKSearch: reverseGeocode answers (posted on the main looper) with the city named by the
 * Java system property "stub.location" ("lat,lng,city"), whatever the point; no city there gives error 100 and, as an error does,
 * no result (null). */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

public class MKSearch {

	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener l) {
		listener = l;
		return true;
	}

	public int reverseGeocode(GeoPoint pt) {
		final MKSearchListener l = listener;
		if (l == null)
			return -1;
		final MKAddrInfo info = new MKAddrInfo();
		String s = System.getProperty("stub.location");
		String[] p = s == null ? new String[0] : s.split(",", 3);
		if (p.length == 3 && p[2].trim().length() > 0)
			info.addressComponents.city = p[2].trim();
		final int error = info.addressComponents.city == null ? 100 : 0;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				l.onGetAddrResult(error == 0 ? info : null, error);
			}
		});
		return 0;
	}
}
