/*
 * Formats epoch milliseconds as "yyyy-MM-dd HH:mm" in the default time zone, with a new formatter
 * per call.
 */
package com.zr.zzl.tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	/** 消息时间显示: 本地时区 "yyyy-MM-dd HH:mm" */
	public static String getLocalTimeString(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
	}
}
