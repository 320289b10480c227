/*
 * Keeps the app's local SQLite store as a single SQLiteOpenHelper instance: it creates six tables
 * (account, user, item, fg, msg, msg_user) when the database file is first made, and offers
 * per-entity insert and update helpers plus generic query and delete calls. The insert and update
 * helpers open the writable database, fill a ContentValues row from the entity's fields, write it
 * and then close the database. The query methods open the readable database, keep it in sqliteDB
 * for closeDB, and hand the Cursor to the caller. Rows in user, fg, msg and msg_user are tagged
 * with an account name taken from ApplicationData.currentAccount, or in several methods from the
 * "account" preference when no account is current, so getHallDBInstance must run first to set the
 * static context. Array fields such as professions and certs are stored as "|"-joined strings.
 */
package com.zr.zzl.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zr.PlatformAPI;
import com.zr.zzl.cus.ApplicationData;
import com.zr.zzl.entity.Account;
import com.zr.zzl.entity.F_Group;
import com.zr.zzl.entity.Item;
import com.zr.zzl.entity.Msg;
import com.zr.zzl.entity.UserInfo;

public class SCPDB extends SQLiteOpenHelper{
	/**
	 * Schema version handed to SQLiteOpenHelper; a database stored with a lower number is sent
	 * through onUpgrade instead of onCreate.
	 */
	private final static int VERSION=1;//版本
	/**
	 * Lazily created shared instance returned by getHallDBInstance.
	 */
	private static SCPDB epDB;
	/**
	 * Database opened by the query methods, held so that closeDB can close it; the insert, update
	 * and delete methods use their own local reference instead.
	 */
	private SQLiteDatabase sqliteDB;
	/**
	 * Context from the most recent getHallDBInstance call, used only to read the "account"
	 * SharedPreferences when no account is current.
	 */
	private static Context mContext;
	
	/**
	 * Creates the instance on the first call and returns the same one afterwards; every call still
	 * overwrites mContext, while the helper keeps the context it was built with.
	 */
	public static SCPDB getHallDBInstance(Context context){
		mContext = context;
		if (null == epDB) {
			epDB = new SCPDB(context);
		}
		return epDB;
	}
	
	/**
	 * Private, so instances come only from getHallDBInstance; the database file name is
	 * PlatformAPI.DB and no cursor factory is set.
	 */
	private SCPDB(Context context){
		super(context,PlatformAPI.DB,null,VERSION);
	}
	
	/**
	 * SQLiteOpenHelper calls this once, when the database file is first created. The "if not
	 * exists" clauses make a repeated createTables call leave existing tables alone. Unique
	 * columns are account._name, user._uid and user._name, item.id and fg._uid; msg and msg_user
	 * have no unique column besides _id, so a repeated insert there adds another row.
	 */
	@Override
	public void onCreate(SQLiteDatabase sqldb) {
		// 创建相关表
		createTables(sqldb);
	}
	/**
	 * 创建表
	 * */
	public void createTables(SQLiteDatabase sqldb){
		//account
		sqldb.execSQL("create table if not exists account(" +
				"_id integer primary key autoincrement," +
				"_name varchar(15) unique," +
				"_psd varchar(15)," +
				"_uid varchar(15)," +
				"_gender integer," +
				"_age integer," +
				"_addr varchar(7)," +
				"_head varchar(30)," +
				"_phone varchar(15)," +
				"_email varchar(30)," +
				"_sign varchar(25)," +
				"_birth varchar(11)," +
				"_back varchar(30)," +
				"_prof varchar(30)," +
				"_cert varchar(30)," + 
				"_uname varchar(15)," + 
				"_identity integer," +
				"_rname varchar(20))");
		//user
		sqldb.execSQL("create table if not exists user(" +
				"_id integer primary key autoincrement," +
				"_uid varchar(20) unique," +
				"_name varchar(20) unique,"+
				"_gender integer," +
				"_age integer," +
				"_addr varchar(15)," +
				"_head varchar(30)," +
				"_phone varchar(15)," +
				"_email varchar(30)," +
				"_sign varchar(30)," +
				"_birth varchar(11)," +
				"_back varchar(30)," +
				"_prof varchar(30)," +
				"_cert varchar(30)," + 
				"_gid varchar(10)," + 
				"_account varchar(10)," +
				"_rname varchar(10))");
		//功能表
		sqldb.execSQL("create table if not exists item(" +
				"_id integer primary key autoincrement," +
				"id integer unique," +
				"name varchar(15)," +
				"icon varchar(30)," +
				"url varchar(30)," +
				"bgcolor integer," +
				"type integer)");
		//朋友分组
		sqldb.execSQL("create table if not exists fg(" +
				"_id integer primary key autoincrement," +
				"_uid varchar(10) unique," +
				"_name varchar(15)," +
				"_account varchar(10))");
		//消息表
		sqldb.execSQL("create table if not exists msg(" +
				"_id integer primary key autoincrement," +
				"id varchar(10) ," +//消息id
				"name varchar(15)," +//消息标题
				"type varchar(2)," +//消息类型
				"head varchar(20)," +//消息head
				"time varchar(11)," +//时间
				"content varchar(50)," +//内容
				"uid varchar(10)," + //对应uid
				"sendtype integer,"+ //发送标志
				"account varchar(10),"+//关联该消息对应的当前登录的账号 
				"rname varchar(10))");
		//用户消息
		sqldb.execSQL("create table if not exists msg_user(" +
				"_id integer primary key autoincrement," +
				"id varchar(10)," +//消息id
				"name varchar(15)," +//消息标题
				"type varchar(2)," +//消息类型
				"head varchar(20)," +//消息head
				"time varchar(11)," +//时间
				"content varchar(50)," +//内容
				"uid varchar(10)," + //对应uid
				"sendtype integer,"+ //发送标志
				"newitems integer,"+//该用户对应的最新数目
				"account varchar(10),"+//关联该消息对应的当前登录的账号 
				"rname varchar(10))");
	}
	
	/**
	 * Catches SQLiteException from opening or querying and returns null, so callers must check for
	 * null and close any cursor they get. Synchronized so concurrent queries do not interleave
	 * their writes to sqliteDB.
	 */
	public synchronized Cursor query(String tableName,String[] columns,String selection,String []selectionArgs,String groupBy,String having,String orderBy){
		Cursor cursor = null;
		try {
			sqliteDB = getReadableDatabase();
			cursor = sqliteDB.query(tableName, columns, selection, selectionArgs, groupBy, having, orderBy);
		} catch (SQLiteException e) {	
		}
		return cursor;
	}
	
	/**
	 * Adds distinct and limit to the other overload, but lets any exception from opening or
	 * querying reach the caller instead of returning null.
	 */
	public synchronized Cursor query(boolean distinct,String tableName,String[] columns,String selection,String []selectionArgs,String groupBy,String having,String orderBy,String limit){
		sqliteDB = getReadableDatabase();
		return sqliteDB.query(distinct, tableName, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
	}
	
	/**
	 * account
	 * */
	public boolean insertAccount(Account ac){
		// insert returns -1 instead of throwing when _name already exists, so a duplicate name
		// returns false.
		boolean res = false;
		// A null account writes nothing and returns false.
		if (ac != null) {
			SQLiteDatabase sqldb = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("_name", ac.name);
			values.put("_psd", ac.pwd);
			// With no userInfo the row gets fixed placeholders: "" for text fields, 0 for gender
			// and age, "-1" for _addr and 3 for _identity.
			values.put("_uid", ac.userInfo == null ? "" : ac.userInfo.uId);
			values.put("_gender", ac.userInfo == null ? 0 : ac.userInfo.sex);
			values.put("_age", ac.userInfo == null ? 0 : ac.userInfo.age);
			values.put("_addr", ac.userInfo == null ? "-1" : ac.userInfo.addr);
			values.put("_head",ac.userInfo == null ? "" : ac.userInfo.head);
			values.put("_phone",ac.userInfo == null ? "" : ac.userInfo.phone);
			values.put("_email",ac.userInfo == null ? "" : ac.userInfo.email);
			values.put("_sign",ac.userInfo == null ? "" : ac.userInfo.sign);
			values.put("_birth",ac.userInfo == null ? "" : ac.userInfo.birth);
			values.put("_back",ac.userInfo == null ? "" : ac.userInfo.back);
			// Joins professions with "|" between items and none at the end: {"a","b","c"} gives
			// "a|b|c", a single item gives just that item, and a null or empty array gives "".
			StringBuffer buf = new StringBuffer();
			if (ac.userInfo != null && ac.userInfo.professions != null) {
				int count = ac.userInfo.professions.length;
				for (int i = 0;i < count;i ++) {
					buf.append(ac.userInfo.professions[i]);
					if (i != (count - 1)) {
						buf.append("|");
					}
				}
			}
			values.put("_prof",ac.userInfo == null ? "" : buf.toString());
			
			// Certs are flattened the same way as professions, into _cert.
			StringBuffer buf_c = new StringBuffer();
			if (ac.userInfo != null && ac.userInfo.certs != null) {
				int count = ac.userInfo.certs.length;
				for (int i = 0;i < count;i ++) {
					buf_c.append(ac.userInfo.certs[i]);
					if (i != (count - 1)) {
						buf_c.append("|");
					}
				}
			}
			values.put("_cert",ac.userInfo == null ? "" : buf_c.toString());
			values.put("_uname", ac.userInfo == null ? "" : ac.userInfo.uName);
			values.put("_identity", ac.userInfo == null ? 3 : ac.userInfo.identity);
			values.put("_rname", ac.userInfo == null ? "" : ac.userInfo.rName);
			res = sqldb.insert("account", "_id", values) != -1; // -1: the name is stored already
			// Closes the helper's shared database; the next getWritableDatabase or
			// getReadableDatabase call opens it again.
			sqldb.close();
		}else{
			res = false;
		}
		return res;
	}
	
	/**
	 * Stores one contact row keyed by uId, whose _name comes from uName, and tags it with the
	 * owning account's name.
	 */
	public boolean insertUserInfo(UserInfo userInfo){
		boolean res = false;
		if (userInfo == null) {
			res = false;
		}else{
			SQLiteDatabase sqldb = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("_uid",userInfo.uId);
			values.put("_name",userInfo.uName);
			values.put("_gender", userInfo.sex);
			values.put("_age", userInfo.age);
			values.put("_addr", userInfo.addr);
			values.put("_head", userInfo.head);
			values.put("_phone", userInfo.phone);
			values.put("_email", userInfo.email);
			values.put("_sign", userInfo == null ? "" : userInfo.sign);
			values.put("_birth", userInfo == null ? "" : userInfo.birth);
			values.put("_back", userInfo == null ? "" : userInfo.back);
			// Same "|" join as in insertAccount; a null professions array stores "".
			StringBuffer buf = new StringBuffer();
			if (userInfo.professions != null) {
				int count = userInfo.professions.length;
				for (int i = 0;i < count;i ++) {
					buf.append(userInfo.professions[i]);
					if (i != (count - 1)) {
						buf.append("|");
					}
				}
			}
			values.put("_prof",buf.toString());
			
			StringBuffer buf_c = new StringBuffer();
			if (userInfo.certs != null) {
				int count = userInfo.certs.length;
				for (int i = 0;i < count;i ++) {
					buf_c.append(userInfo.certs[i]);
					if (i != (count - 1)) {
						buf_c.append("|");
					}
				}
			}
			values.put("_cert",buf_c.toString());
			values.put("_gid",userInfo.gId);
			// Without a logged-in account, the name saved under key "account" in the "account"
			// preferences file is used, or "" if none is saved; this reads mContext, so
			// getHallDBInstance must have run.
			if (ApplicationData.currentAccount == null) {
				SharedPreferences sp = mContext.getSharedPreferences("account", Context.MODE_PRIVATE);
				String accountName = sp.getString("account", "");
				values.put("_account",accountName);
			}else
				values.put("_account",ApplicationData.currentAccount.name);
			values.put("_rname",userInfo.rName);
			try {
				sqldb.insert("user", "_id", values);
				res = true;
			} catch (Exception e) {
				res = false;
				sqldb.close();
				return res;
			}
			sqldb.close();
		}
		return res;
	}
	
	/**
	 * Saves one feature item; the unique id column keeps a second row with the same id out of the
	 * table.
	 */
	public boolean insertItem(Item item){
		boolean res = false;
		if (item != null) {
			SQLiteDatabase sqldb = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("id", item.id);
			values.put("name", item.name);
			values.put("icon", item.icon);
			values.put("url", item.url);
			values.put("bgcolor", item.bgColor);
			values.put("type",item.type);
			try {
				sqldb.insert("item", "_id", values);
				res = true;
			} catch (Exception e) {
				res = false;
				sqldb.close();
				return res;
			}
			sqldb.close();
		}else{
			res = false;
		}
		return res;
	}
	
	/**
	 * Stores a friend group under the current account; ApplicationData.currentAccount must be
	 * non-null, as its name is read with no check.
	 */
	public boolean insertFGroup(F_Group fg){
		boolean res = false;
		if (fg != null) {
			SQLiteDatabase sqldb = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("_uid", fg.id);
			values.put("_name", fg.name);
			values.put("_account",ApplicationData.currentAccount.name);
			try {
				sqldb.insert("fg", "_id", values);
				res = true;
			} catch (Exception e) {
				res = false;
				sqldb.close();
				return res;
			}
			sqldb.close();
		}else{
			res = false;
		}
		return res;
	}
	
	/**
	 * Returns false without writing when m is null or no account is logged in.
	 */
	public boolean insertMsg(Msg m){
		boolean res = false;
		if (m != null && ApplicationData.currentAccount != null) {
			SQLiteDatabase sqldb = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("id", m.id);
			values.put("name", m.uName);
			values.put("type", m.type);
			values.put("head", m.head);
			values.put("time", m.time);
			values.put("content", m.content);
			values.put("uid", m.uId);
			values.put("sendtype", m.sendType);
			if(ApplicationData.currentAccount != null){
				values.put("account", ApplicationData.currentAccount.name);
			}else{
				SharedPreferences sp = mContext.getSharedPreferences("account", Context.MODE_PRIVATE);
				values.put("account", sp.getString("account", ""));
			}
			values.put("rname", m.rName);
			try {
				sqldb.insert("msg", "_id", values);
				res = true;
			} catch (Exception e) {
				res = false;
				sqldb.close();
				return res;
			}
			sqldb.close();
		}else{
			res = false;
		}
		return res;
	}
	
	/**
	 * Saves a per-contact summary row, newitems included, and returns true only when insert
	 * reports a new row id.
	 */
	public boolean insertMsgUser(Msg m){
		boolean res = false;
		if (m != null) {
			SQLiteDatabase sqldb = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("id", m.id);
			values.put("name", m.uName);
			values.put("type", m.type);
			values.put("head", m.head);
			values.put("time", m.time);
			values.put("content", m.content);
			values.put("uid", m.uId);
			values.put("sendtype", m.sendType);
			values.put("newitems",m.newitems);
			if(ApplicationData.currentAccount != null){
				values.put("account", ApplicationData.currentAccount.name);
			}else{
				SharedPreferences sp = mContext.getSharedPreferences("account", Context.MODE_PRIVATE);
				values.put("account", sp.getString("account", ""));
			}
			values.put("rname", m.rName);
			try {
				// insert reports failure as -1 rather than throwing, so the -1 test is what
				// catches a rejected row.
				long _id = sqldb.insert("msg_user", "_id", values);
				if (_id == -1)
					return res;
			} catch (Exception e) {
				sqldb.close();
				return res;
			}
			sqldb.close();
			res = true;
		}
		return res;
	}
	
	/**
	 * update
	 * */
	public boolean updateMsgUser(Msg m){
		// Overwrites every column, including id and newitems, in all msg_user rows whose uid and
		// account match m.
		boolean res = false;
		if (m != null) {
			SQLiteDatabase sqldb = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("id", m.id);
			values.put("name", m.uName);
			values.put("type", m.type);
			values.put("head", m.head);
			values.put("time", m.time);
			values.put("content", m.content);
			values.put("uid", m.uId);
			values.put("sendtype", m.sendType);
			values.put("newitems",m.newitems);
			if(ApplicationData.currentAccount != null){
				values.put("account", ApplicationData.currentAccount.name);
			}else{
				SharedPreferences sp = mContext.getSharedPreferences("account", Context.MODE_PRIVATE);
				values.put("account", sp.getString("account", ""));
			}
			values.put("rname", m.rName);
			try {
				// The where clause takes the account values holds, the preferences' one when no
				// account is current. Matching zero rows still returns true.
				sqldb.update("msg_user", values, "uid=? and account=?", 
						new String[]{m.uId,values.getAsString("account")});
				res = true;
			} catch (Exception e) {
				sqldb.close();
				return res;
			}
			sqldb.close();
		}
		return res;
	}
	/**
	 * Updates the msg rows matched by message id and account, not by uid. Returns true even when
	 * no row matches, and false only if update throws.
	 */
	public boolean updateMsg(Msg m){
		boolean res = false;
		if (m != null) {
			SQLiteDatabase sqldb = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("id", m.id);
			values.put("name", m.uName);
			values.put("type", m.type);
			values.put("head", m.head);
			values.put("time", m.time);
			values.put("content", m.content);
			values.put("uid", m.uId);
			values.put("sendtype", m.sendType);
			if(ApplicationData.currentAccount != null){
				values.put("account", ApplicationData.currentAccount.name);
			}else{
				SharedPreferences sp = mContext.getSharedPreferences("account", Context.MODE_PRIVATE);
				values.put("account", sp.getString("account", ""));
			}
			values.put("rname", m.rName);
			try {
				sqldb.update("msg", values, "id=? and account=?", 
						new String[]{m.id,values.getAsString("account")});
				res = true;
			} catch (Exception e) {
				sqldb.close();
				return res;
			}
			sqldb.close();
		}
		return res;
	}
	
	
	/**
	 * Matches the row by _name = ac.name, so an account's name cannot be renamed through this
	 * method. Placeholders for a null userInfo are the same as in insertAccount.
	 */
	public boolean updateAccount(Account ac){
		boolean res = false;
		if (ac != null) {
			SQLiteDatabase sqldb = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("_name", ac.name);
			values.put("_psd", ac.pwd);
			values.put("_uid", ac.userInfo == null ? "" : ac.userInfo.uId);
			values.put("_gender", ac.userInfo == null ? 0 : ac.userInfo.sex);
			values.put("_age", ac.userInfo == null ? 0 : ac.userInfo.age);
			values.put("_addr", ac.userInfo == null ? "-1" : ac.userInfo.addr);
			values.put("_head",ac.userInfo == null ? "" : ac.userInfo.head);
			values.put("_phone",ac.userInfo == null ? "" : ac.userInfo.phone);
			values.put("_email",ac.userInfo == null ? "" : ac.userInfo.email);
			values.put("_sign",ac.userInfo == null ? "" : ac.userInfo.sign);
			values.put("_birth",ac.userInfo == null ? "" : ac.userInfo.birth);
			values.put("_back",ac.userInfo == null ? "" : ac.userInfo.back);
			StringBuffer buf = new StringBuffer();
			if (ac.userInfo != null && ac.userInfo.professions != null) {
				int count = ac.userInfo.professions.length;
				for (int i = 0;i < count;i ++) {
					buf.append(ac.userInfo.professions[i]);
					if (i != (count - 1)) {
						buf.append("|");
					}
				}
			}
			values.put("_prof",ac.userInfo == null ? "" : buf.toString());
			
			StringBuffer buf_c = new StringBuffer();
			if (ac.userInfo != null && ac.userInfo.certs != null) {
				int count = ac.userInfo.certs.length;
				for (int i = 0;i < count;i ++) {
					buf_c.append(ac.userInfo.certs[i]);
					if (i != (count - 1)) {
						buf_c.append("|");
					}
				}
			}
			values.put("_cert",ac.userInfo == null ? "" : buf_c.toString());
			values.put("_uname", ac.userInfo == null ? "" : ac.userInfo.uName);
			values.put("_identity", ac.userInfo == null ? 3 : ac.userInfo.identity);
			values.put("_rname", ac.userInfo == null ? "" : ac.userInfo.rName);
			// The number of matched rows is ignored, so the result is true whenever ac is
			// non-null.
			sqldb.update("account", values, "_name=?", new String[]{ac.name});
			sqldb.close();
			res = true;
		}else{
			res = false;
		}
		return res;
	}
	
	/**
	 * Unlike insertUserInfo there is no preference fallback: ApplicationData.currentAccount must
	 * be non-null.
	 */
	public boolean updateUserInfo(UserInfo userInfo){
		boolean res = false;
		if (userInfo == null) {
			res = false;
		}else{
			SQLiteDatabase sqldb = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("_uid",userInfo.uId);
			values.put("_name",userInfo.uName);
			values.put("_gender", userInfo.sex);
			values.put("_age", userInfo.age);
			values.put("_addr", userInfo.addr);
			values.put("_head", userInfo.head);
			values.put("_phone", userInfo.phone);
			values.put("_email", userInfo.email);
			values.put("_sign", userInfo == null ? "" : userInfo.sign);
			values.put("_birth", userInfo == null ? "" : userInfo.birth);
			values.put("_back", userInfo == null ? "" : userInfo.back);
			StringBuffer buf = new StringBuffer();
			if (userInfo.professions != null) {
				int count = userInfo.professions.length;
				for (int i = 0;i < count;i ++) {
					buf.append(userInfo.professions[i]);
					if (i != (count - 1)) {
						buf.append("|");
					}
				}
			}
			values.put("_prof",buf.toString());
			
			StringBuffer buf_c = new StringBuffer();
			if (userInfo.certs != null) {
				int count = userInfo.certs.length;
				for (int i = 0;i < count;i ++) {
					buf_c.append(userInfo.certs[i]);
					if (i != (count - 1)) {
						buf_c.append("|");
					}
				}
			}
			values.put("_cert",buf_c.toString());
			values.put("_gid",userInfo.gId);
			values.put("_account",ApplicationData.currentAccount.name);
			values.put("_rname",userInfo.rName);
			// Matching on both _uid and the current account name leaves the same contact stored
			// under a different account unchanged.
			sqldb.update("user", values, "_uid=? and _account=?", new String[]{userInfo.uId,ApplicationData.currentAccount.name});
			sqldb.close();
			res = true;
		}
		return res;
	}
	
	public boolean updateItem(Item item){
		boolean res = false;
		if (item != null) {
			SQLiteDatabase sqldb = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("id", item.id);
			values.put("name", item.name);
			values.put("icon", item.icon);
			values.put("url", item.url);
			values.put("bgcolor", item.bgColor);
			values.put("type",item.type);
			// item.id goes into the where clause as text, e.g. id 5 becomes "5".
			sqldb.update("item", values, "id=?", new String[]{item.id+""});
			sqldb.close();
			res = true;
		}else{
			res = false;
		}
		return res;
	}
	/**
	 * Renames a group by matching _uid and the current account name; currentAccount must be
	 * non-null.
	 */
	public boolean updateFGroup(F_Group fg){
		boolean res = false;
		if (fg != null) {
			SQLiteDatabase sqldb = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("_uid", fg.id);
			values.put("_name", fg.name);
			values.put("_account",ApplicationData.currentAccount.name);
			try {
				sqldb.update("fg", values, "_uid=? and _account=?", new String[]{fg.id,ApplicationData.currentAccount.name});
				res = true;
			} catch (Exception e) {
				res = false;
				sqldb.close();
				return res;
			}
			sqldb.close();
		}else{
			res = false;
		}
		return res;
	}
	
	/**
	 * Deletes the rows of table rel that match whereClause with whereArgs. A null whereClause
	 * deletes every row. The result is true whatever the count.
	 */
	public boolean deleteData(String rel,String whereClause,String[] whereArgs){
		SQLiteDatabase sqldb = getWritableDatabase();
		sqldb.delete(rel, whereClause, whereArgs);
		sqldb.close();
		return true;
	}
	
	/**
	 * Closes only the database kept by the last query call and clears the field, so a second call
	 * does nothing.
	 */
	public void closeDB(){
		if (null != sqliteDB) {
			sqliteDB.close();
			sqliteDB = null;
		}
	}

	/**
	 * Called when VERSION is higher than the stored version; with this empty body an existing
	 * database keeps its tables and columns, and createTables is not rerun.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
