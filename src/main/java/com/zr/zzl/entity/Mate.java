/*
 * Extends UserInfo's JSON parsing with an identity taken from Status; getMateList maps an array to
 * Mates and returns an empty list for null.
 */
package com.zr.zzl.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同学/老师/家长 (UserInfo + Status身份)
 */
public class Mate extends UserInfo {

	private static final long serialVersionUID = 2258310741436329457L;

	public Mate(JSONObject o) throws JSONException {
		super(o);
		// Set after super(o), so Status decides identity; an absent key gives 0.
		identity = o.optInt("Status");
	}

	public static List<Mate> getMateList(JSONArray array) throws JSONException {
		List<Mate> list = new ArrayList<Mate>();
		for (int i = 0; array != null && i < array.length(); i++)
			list.add(new Mate(array.getJSONObject(i)));
		return list;
	}
}
