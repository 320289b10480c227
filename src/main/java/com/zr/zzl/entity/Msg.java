/*
 * Messages built three ways: from explicit values, from server JSON, or from the current row of a
 * msg or msg_user cursor. Both table readers share read and readAll. The boolean selects the
 * msg_user layout, whose extra newitems column at index 9 moves rname one column to the right.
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
 * 消息 (type: 2会话 3系统 4好友请求 5被加好友 6提示)
 */
public class Msg implements Serializable {

	private static final long serialVersionUID = 3127749187406402771L;
	public String id;
	public String type;
	public String uName;
	public String head;
	public String time; // 毫秒时间戳(十进制)
	public String content;
	public String uId;
	public String rName;
	public int sendType; // 1接收 2发送
	public int state; // 0发送中 1已发送 3失败
	public int newitems; // 未读数

	public Msg() {
	}

	public Msg(String id, String type, String uName, String head, String time, String content,
			String uId, int sendType, int state) {
		this.id = id;
		this.type = type;
		this.uName = uName;
		this.head = head;
		this.time = time;
		this.content = content;
		this.uId = uId;
		this.sendType = sendType;
		this.state = state;
	}

	public Msg(JSONObject o) throws JSONException {
		id = TextUtil.str(o, "Id");
		type = TextUtil.str(o, "Type");
		uId = TextUtil.str(o, "Uid");
		uName = TextUtil.str(o, "Uname");
		head = TextUtil.str(o, "Head");
		time = TextUtil.str(o, "Time");
		content = TextUtil.str(o, "Content");
		rName = TextUtil.str(o, "Rname");
		// Server messages count as received (sendType 1) and delivered (state 1).
		sendType = 1;
		state = 1;
	}

	public static ArrayList<Msg> getMsgList(JSONArray array) throws JSONException {
		ArrayList<Msg> list = new ArrayList<Msg>();
		for (int i = 0; array != null && i < array.length(); i++)
			list.add(new Msg(array.getJSONObject(i)));
		return list;
	}

	/** 读当前行; user为true时为msg_user表(多newitems列) */
	static Msg read(Cursor c, boolean user) {
		// Returns null only for an empty cursor; otherwise it reads wherever the cursor currently
		// points, so the caller must have moved it to a row.
		if (c.getCount() == 0)
			return null;
		Msg m = new Msg();
		m.id = c.getString(1);
		m.uName = c.getString(2);
		m.type = c.getString(3);
		m.head = c.getString(4);
		m.time = c.getString(5);
		m.content = c.getString(6);
		m.uId = c.getString(7);
		m.sendType = c.getInt(8);
		// State is always 1 from the tables; no state column is read.
		m.state = 1;
		if (user)
			m.newitems = c.getInt(9);
		// rname is column 10 in msg and 11 in msg_user, after the account column.
		m.rName = c.getString(user ? 11 : 10);
		return m;
	}

	static List<Msg> readAll(Cursor c, boolean user) {
		if (c == null)
			return null;
		List<Msg> list = new ArrayList<Msg>();
		// An empty cursor yields an empty list, and the cursor is closed either way.
		if (c.moveToFirst())
			do {
				list.add(read(c, user));
			} while (c.moveToNext());
		c.close();
		return list;
	}

	/**
	 * 消息表 msg: _id,id,name,type,head,time,content,uid,sendtype,account,rname
	 */
	public static class MsgTable {
		public static final String TAB_NAME = "msg";

		public static List<Msg> getMsgList(Cursor c) {
			return readAll(c, false);
		}
	}

	/**
	 * 会话表 msg_user: _id,id,name,type,head,time,content,uid,sendtype,newitems,account,rname
	 */
	public static class MsgUserTable {
		public static final String TAB_NAME = "msg_user";

		public static List<Msg> getMsgList(Cursor c) {
			return readAll(c, true);
		}

		public static Msg getMsg(Cursor c) {
			// Neither moves nor closes the cursor; the caller positions it on a row first and
			// closes it afterwards.
			return c == null ? null : read(c, true);
		}
	}
}
