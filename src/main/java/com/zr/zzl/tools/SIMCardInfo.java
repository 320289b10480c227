/*
 * Reports the SIM's carrier name and the line's phone number from the TelephonyManager fetched
 * once at construction; getInstance builds a new object on every call, and either getter returns
 * null when the service or the data is missing.
 */
package com.zr.zzl.tools;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM卡信息: 运营商名称和本机号码(取不到时为 null)
 */
public class SIMCardInfo {

	private final TelephonyManager tm;

	private SIMCardInfo(Context ctx) {
		tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static SIMCardInfo getInstance(Context ctx) {
		return new SIMCardInfo(ctx);
	}

	public String getProvidersName() {
		if (tm == null)
			return null;
		String op = tm.getSimOperator(); // MCC+MNC
		if (op == null || op.length() == 0)
			return null;
		// The three patterns map known MCC+MNC codes to a fixed Chinese name, e.g. "46001" matches
		// the second; any other code falls back to the name the SIM reports.
		if (op.matches("4600[0247]|46008"))
			return "中国移动";
		if (op.matches("4600[169]"))
			return "中国联通";
		if (op.matches("4600[35]|46011"))
			return "中国电信";
		return tm.getSimOperatorName();
	}

	public String getNativePhoneNumber() {
		try {
			return tm == null ? null : tm.getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}
}
