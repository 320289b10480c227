/*
 * Holds one static map, shared app-wide, from string keys to BaseActivity instances.
 */
package com.zr.zzl.cus.base;

import java.util.HashMap;
import java.util.Map;

public class ActContent {
	/**
	 * Activity 对象
	 * */
	public static Map<String, BaseActivity> actMap = new HashMap<String, BaseActivity>();
}
