/*
 * Friend groups built either from server JSON (Gid, Gname) or from rows of the local fg table.
 * FGroupTable checks whether a group id is stored and turns a cursor into a list.
 */
package com.zr.zzl.entity;

import android.content.Context;
import android.database.Cursor;

import com.zr.zzl.db.SCPDB;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友分组 ("0" 为默认分组)
 */
public class F_Group implements Serializable {

	private static final long serialVersionUID = -1598214370352946513L;
	public String id;
	public String name;

	public F_Group(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public F_Group(JSONObject o) throws JSONException {
		id = TextUtil.str(o, "Gid");
		name = TextUtil.str(o, "Gname");
	}

	public static List<F_Group> getFGroupList(JSONArray array) throws JSONException {
		List<F_Group> list = new ArrayList<F_Group>();
		// A null array gives an empty list, whereas the cursor reader below returns null for a
		// null cursor.
		for (int i = 0; array != null && i < array.length(); i++)
			list.add(new F_Group(array.getJSONObject(i)));
		return list;
	}

	/**
	 * 分组表 fg: _id,_uid(分组id),_name,_account
	 */
	public static class FGroupTable {
		public static final String TAB_NAME = "fg";

		public static boolean isFGroupExist(String id, Context context) {
			// Matches only on _uid, the group id, with no account condition, so a row stored under
			// any account counts.
			Cursor c = SCPDB.getHallDBInstance(context).query(TAB_NAME, null, "_uid=?",
					new String[]{id}, null, null, null);
			if (c == null)
				return false;
			boolean b = c.getCount() > 0;
			c.close();
			return b;
		}

		public static List<F_Group> getF_GroupList(Cursor c) {
			if (c == null)
				return null;
			List<F_Group> list = new ArrayList<F_Group>();
			if (c.moveToFirst())
				do {
					// Columns 1 and 2 are _uid and _name in the layout above; the cursor is closed
					// afterwards, even when it had no rows.
					list.add(new F_Group(c.getString(1), c.getString(2)));
				} while (c.moveToNext());
			c.close();
			return list;
		}
	}
}
