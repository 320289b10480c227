/*
 * Converts a user to and from the JSON text carried in a QR card. getUser writes four fields;
 * readUser accepts any JSON with a non-empty Uid and builds the user from the whole object.
 */
package com.zr.connection;

import com.zr.zzl.entity.UserInfo;

import org.json.JSONObject;

/**
 * 二维码名片文本: {"Uid":..,"Uname":..,"Sex":..,"Head":..}
 */
public class IOWriter {

	public static String getUser(UserInfo u) {
		if (u == null)
			return null;
		try {
			JSONObject o = new JSONObject();
			o.put("Uid", u.uId);
			o.put("Uname", u.uName);
			o.put("Sex", u.sex);
			o.put("Head", u.head);
			return o.toString();
		} catch (Exception e) {
			// Any JSON failure yields null rather than a partial card.
			return null;
		}
	}

	/** 扫描得到的文本还原为用户; 不是名片时返回null */
	public static UserInfo readUser(String text) {
		try {
			JSONObject o = new JSONObject(text);
			if (o.isNull("Uid") || o.getString("Uid").length() == 0)
				return null;
			return new UserInfo(o);
		} catch (Exception e) {
			return null;
		}
	}
}
