/*
 * Organisation site records parsed from JSON: name, address, phone and coordinates.
 */
package com.zr.zzl.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机构报名/联系地点
 */
public class OrgSite implements Serializable {

	private static final long serialVersionUID = 6075839125634721180L;
	public String name;
	public String addr;
	public String phone;
	public double latitudeD;
	public double longitudeD;

	public OrgSite(JSONObject o) throws JSONException {
		name = TextUtil.str(o, "Name");
		addr = TextUtil.str(o, "Addr");
		phone = TextUtil.str(o, "Phone");
		// A missing or non-numeric Lat or Lng becomes 0, so 0 cannot be told apart from an absent
		// coordinate.
		latitudeD = o.optDouble("Lat", 0);
		longitudeD = o.optDouble("Lng", 0);
	}

	public static List<OrgSite> getOrgSiteList(JSONArray array) throws JSONException {
		List<OrgSite> list = new ArrayList<OrgSite>();
		// A null array gives an empty list.
		for (int i = 0; array != null && i < array.length(); i++)
			list.add(new OrgSite(array.getJSONObject(i)));
		return list;
	}
}
