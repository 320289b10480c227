/*
 * Builds class records from JSON objects keyed Tid, Tname, Status, Rname and Sex; getClassesList
 * converts a whole array in order.
 */
package com.zr.zzl.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级 (identity: 1/2老师 3学生 4家长)
 */
public class Classes implements Serializable {

	private static final long serialVersionUID = -4417934981350312846L;
	public String classId;
	public String className;
	public int identity;
	public String rname;
	public int sex;

	public Classes(JSONObject o) throws JSONException {
		classId = TextUtil.str(o, "Tid");
		className = TextUtil.str(o, "Tname");
		// optInt gives 0 when Status or Sex is absent or not a number, so a missing identity reads
		// as 0.
		identity = o.optInt("Status");
		rname = TextUtil.str(o, "Rname");
		sex = o.optInt("Sex");
	}

	/** array为null时返回null */
	public static List<Classes> getClassesList(JSONArray array) throws JSONException {
		if (array == null)
			return null;
		List<Classes> list = new ArrayList<Classes>();
		// An element that is not an object makes getJSONObject throw and aborts the whole list.
		for (int i = 0; i < array.length(); i++)
			list.add(new Classes(array.getJSONObject(i)));
		return list;
	}
}
