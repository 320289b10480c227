/*
 * Home items parsed either from server JSON or from the local item table; both paths fill the same
 * six fields.
 */
package com.zr.zzl.entity;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页功能项 (type: 0/3网页 1报名点)
 */
public class Item implements Serializable {

	private static final long serialVersionUID = 8411512398420394521L;
	public int id;
	public String name;
	public String icon;
	public String url;
	public int bgColor;
	public int type;

	public Item() {
	}

	public Item(JSONObject o) throws JSONException {
		// Missing numeric keys give 0 through optInt; string fields are null when absent or JSON
		// null.
		id = o.optInt("id");
		name = TextUtil.str(o, "name");
		icon = TextUtil.str(o, "icon");
		url = TextUtil.str(o, "url");
		bgColor = o.optInt("bgcolor");
		type = o.optInt("type");
	}

	public static List<Item> getItemList(JSONArray array) throws JSONException {
		List<Item> list = new ArrayList<Item>();
		// A null array gives an empty list.
		for (int i = 0; array != null && i < array.length(); i++)
			list.add(new Item(array.getJSONObject(i)));
		return list;
	}

	/**
	 * 功能表 item: _id,id,name,icon,url,bgcolor,type
	 */
	public static class ItemTable {
		public static final String TAB_NAME = "item";

		public static List<Item> getItemList(Cursor c) {
			if (c == null)
				return null;
			List<Item> list = new ArrayList<Item>();
			// An empty cursor yields an empty list; the cursor is closed in both cases.
			if (c.moveToFirst())
				do {
					Item i = new Item();
					// Indexes skip column 0 (_id) and follow the layout above, from id at 1 to
					// type at 6.
					i.id = c.getInt(1);
					i.name = c.getString(2);
					i.icon = c.getString(3);
					i.url = c.getString(4);
					i.bgColor = c.getInt(5);
					i.type = c.getInt(6);
					list.add(i);
				} while (c.moveToNext());
			c.close();
			return list;
		}
	}
}
