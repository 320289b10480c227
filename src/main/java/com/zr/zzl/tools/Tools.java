/*
 * Static helpers reading through an Android Context: a resource string, a device identifier,
 * whether an active network is connected, and one value from the bundled config.properties asset.
 */
package com.zr.zzl.tools;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class Tools {

	public static String getStringFromRes(Context ctx, int resId) {
		return ctx.getResources().getString(resId);
	}

	/** The phone's IMEI; where Android 10 and later keep it from an ordinary app, its ANDROID_ID. */
	public static String getDeviceId(Context ctx, TelephonyManager tm) {
		try {
			return tm.getDeviceId();
		} catch (SecurityException e) {
			return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
	}

	public static boolean checkNetWorkStatus(Context ctx) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No connectivity service or no active network counts as offline.
		return info != null && info.isConnected();
	}

	/**
	 * 读取 assets/config.properties 的配置项
	 */
	public static String getPropertyValue(Context ctx, String key) {
		Properties p = new Properties();
		try {
			InputStream in = ctx.getAssets().open("config.properties");
			try {
				// Reading through a UTF-8 reader lets values hold non-ASCII text; Properties.load
				// on the raw stream would read ISO-8859-1.
				p.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// A missing or unreadable asset yields null for every key, the same as an absent key.
			return null;
		}
		return p.getProperty(key);
	}
}
