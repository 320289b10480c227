/*
 * Holds one user's profile and fills it from either of two sources: JSON objects, one at a time or
 * a whole array, and rows of the local "user" table read through a Cursor. The nested UserTable
 * names that table's columns, and getUser reads by fixed positions, so the columns a query returns
 * must follow the INDEX constants. getUserList(Cursor) walks the rows from the first one, builds a
 * UserInfo per row through getUser, and closes the cursor. isFExist queries the same table through
 * SCPDB to test whether a user id is stored. Both the JSON path and the table path keep
 * professions and certificates as one '|'-separated string and split it into arrays.
 */
package com.zr.zzl.entity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zr.zzl.db.SCPDB;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *传值&操作类
 */
public class UserInfo implements Serializable, Cloneable {

    private static final long serialVersionUID = 5990482400104245101L;
    public boolean isFriend = false;
    /**
     * The empty-string defaults hold only until a source overwrites them; getUser copies column
     * values directly, so these fields can end up null after a table read.
     */
    public String uId = "";
    public String head = "";
    public String uName = "";
    public String gId;
    public int sex;
    public int age = 0;
    public String addr;
    public String phone = "";
    public String email = "";
    public String sign = "";
    public String birth = "";

    public String back = "";
    /**
     * Both arrays stay null until a "Prof" or "Cert" value is found, in JSON or in the table row.
     */
    public String[] professions;
    public String[] certs;
    public int identity;

    /**
     * Starts null, unlike most string fields here, and is filled only from the JSON key
     * "Clinetid".
     */
    public String clinetid = null;
    public String rName;

    /**
     * Leaves every field at its default; getUser starts from this and then assigns the columns.
     */
    public UserInfo() {

    }

    /** A field-by-field copy; its arrays are shared, so an edit replaces them rather than writing into them. */
    @Override
    public UserInfo clone() {
        try {
            return (UserInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone() cannot throw here, and reaching
            // this line means an internal error.
            throw new AssertionError(e);
        }
    }

    public UserInfo(String id, String name, String head) {
        this.uId = id;
        this.uName = name;
        this.head = head;
    }

    /**
     * Each key is copied only when it is present and not JSON null, so missing keys keep the field
     * defaults; a null object leaves the whole instance at defaults. gId, age and identity are
     * never read from JSON.
     */
    public UserInfo(JSONObject result) throws JSONException {
        if (result != null) {
            if (!result.isNull("Uid"))
                this.uId = result.getString("Uid");
            if (!result.isNull("Uname"))
                this.uName = result.getString("Uname");
            // An empty "Sex" string is treated as "0": "" gives 0 and "2" gives 2. Any other
            // non-numeric text makes parseInt throw NumberFormatException.
            if (!result.isNull("Sex")) {
                String se = result.getString("Sex");
                if (se == null) {
                    se = "0";
                } else if (se.equals("")) {
                    se = "0";
                }
                this.sex = Integer.parseInt(se);
            }
            if (!result.isNull("Email"))
                this.email = result.getString("Email");
            if (!result.isNull("Local"))
                this.addr = result.getString("Local");
            if (!result.isNull("Phone"))
                this.phone = result.getString("Phone");
            if (!result.isNull("Head"))
                this.head = result.getString("Head");
            if (!result.isNull("Birth"))
                this.birth = result.getString("Birth");
            if (!result.isNull("Back"))
                this.back = result.getString("Back");

            // The pipe is escaped because split takes a regex. "a|b" gives ["a","b"], trailing
            // empty pieces are dropped so "a||" gives ["a"], and "" gives one empty element.
            if (!result.isNull("Prof")) {
                String p = result.getString("Prof");
                if (p != null)
                    professions = p.split("\\|");
            }
            if (!result.isNull("Cert")) {

                String p = result.getString("Cert");
                if (p != null)
                    certs = p.split("\\|");
            }
            if (!result.isNull("Clinetid"))
                this.clinetid = result.getString("Clinetid");
            if (!result.isNull("Rname"))
                this.rName = result.getString("Rname");
            if (!result.isNull("Sign"))
                this.sign = result.getString("Sign");
        }

    }

    /**
     * The uIntro argument is stored as the signature field.
     */
    public UserInfo(String uId, String uHead, String uName, int uSex,
                    int uAge, String uAddr, String uIntro) {
        this.uId = uId;
        this.head = uHead;
        this.uName = uName;
        this.sex = uSex;
        this.age = uAge;
        this.addr = uAddr;
        this.sign = uIntro;

    }

    /**
     * Capacity is preset to the array length. Every element must be a JSON object, or
     * getJSONObject throws JSONException and no list is returned.
     */
    public static ArrayList<UserInfo> getUserList(JSONArray result)
            throws JSONException {
        int len = result.length();
        ArrayList<UserInfo> users;
        users = new ArrayList<UserInfo>(len);
        JSONObject jsonO;
        for (int i = 0; i < len; i++) {
            jsonO = result.getJSONObject(i);
            UserInfo u = new UserInfo(jsonO);
            users.add(u);
        }
        return users;
    }


    /**
     * Column names and zero-based positions of the local user table. Position 0 is taken by the
     * _id column, so user columns start at 1.
     */
    public static class UserTable {

        public static final String TAB_NAME = "user";
        public static final String _ID = "_id";
        /**
         * User&Group列表相关属性
         */
        // 用户id的属性域
        public static final String USER_ID = "_uid";
        public static final int USER_ID_INDEX = 1;
        // 用户name的属性域
        public static final String USER_NAME = "_name";
        public static final int USER_NAME_INDEX = 2;
        // 性别属性域
        public static final String USER_Sex = "_gender";
        public static final int USER_Sex_INDEX = 3;
        // 用户age的属性域
        public static final String USER_Age = "_age";
        public static final int USER_Age_INDEX = 4;
        // 用户位置属性域
        public static final String USER_Addr = "_addr";
        public static final int USER_Addr_INDEX = 5;
        // 用户头像属性域
        public static final String USER_Head = "_head";
        public static final int USER_Head_INDEX = 6;
        // 用户电话属性域
        public static final String USER_Phone = "_phone";
        public static final int USER_Phone_INDEX = 7;
        // 用户邮箱属性域
        public static final String USER_Email = "_email";
        public static final int USER_Email_INDEX = 8;
        // 用户签名属性域
        public static final String USER_Sign = "_sign";
        public static final int USER_Sign_INDEX = 9;
        // 用户生日属性域
        public static final String USER_Birth = "_birth";
        public static final int USER_Birth_INDEX = 10;
        // 用户背景属性域
        public static final String USER_Back = "_back";
        public static final int USER_Back_INDEX = 11;
        // 行业属性域
        public static final String USER_Prof = "_prof";
        public static final int USER_Prof_INDEX = 12;
        // 证书属性域
        public static final String USER_Cert = "_cert";
        public static final int USER_Cert_INDEX = 13;
        // 工作群id属性域
        public static final String USER_Gid = "_gid";
        public static final int USER_Gid_INDEX = 14;
        // 用户账户属性域
        public static final String USER_Account = "_account";
        public static final int USER_Account_INDEX = 15;
        // 用户注册名属性域
        public static final String USER_Rname = "_rname";
        public static final int USER_Rname_INDEX = 16;

        /**
         * Returns true when at least one row has a matching _uid, and false for no match or a null
         * cursor. The cursor is closed on both branches before returning.
         */
        public static boolean isFExist(String id, Context context) {
            boolean repeat;
            SCPDB mdb = SCPDB.getHallDBInstance(context);
            Cursor cursor = mdb.query(TAB_NAME, null, USER_ID + "=? ",
                    new String[]{id}, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                int count = cursor.getCount();
                if (count == 0) {
                    repeat = false;
                } else {
                    repeat = true;
                }
                cursor.close();
            } else {
                repeat = false;
            }
            return repeat;
        }

        /**
         * Reads only the row the cursor is already on. It neither moves nor closes the cursor, so
         * the caller must position it first. Returns null only when the cursor has no rows.
         * isFriend, identity and clinetid are not stored in the table and keep their defaults.
         */
        public static UserInfo getUser(Cursor cursor) {
            UserInfo user = null;
            int count = cursor.getCount();
            if (count == 0) {
                // 列表为空
            } else {
                user = new UserInfo();
                user.uId = cursor.getString(USER_ID_INDEX);
                user.uName = cursor.getString(USER_NAME_INDEX);
                user.sex = cursor.getInt(USER_Sex_INDEX);
                user.age = cursor.getInt(USER_Age_INDEX);
                user.addr = cursor.getString(USER_Addr_INDEX);

                user.head = cursor.getString(USER_Head_INDEX);
                user.phone = cursor.getString(USER_Phone_INDEX);
                user.email = cursor.getString(USER_Email_INDEX);
                user.sign = cursor.getString(USER_Sign_INDEX);
                user.birth = cursor.getString(USER_Birth_INDEX);

                user.back = cursor.getString(USER_Back_INDEX);
                // A null Prof or Cert column leaves the matching array null rather than empty.
                String p = cursor.getString(USER_Prof_INDEX);
                if (p != null)
                    user.professions = p.split("\\|");
                p = cursor.getString(USER_Cert_INDEX);
                if (p != null)
                    user.certs = p.split("\\|");
                user.gId = cursor.getString(USER_Gid_INDEX);
                user.rName = cursor.getString(USER_Rname_INDEX);

            }
            return user;
        }

        /**
         * Returns null for a null cursor and an empty list for zero rows. Otherwise it reads each
         * row in order and closes the cursor, which must not be used afterwards.
         */
        public static ArrayList<UserInfo> getUserList(Cursor cursor) {
            if (cursor != null) {
                cursor.moveToFirst();
                int count = cursor.getCount();

                ArrayList<UserInfo> list = new ArrayList<UserInfo>();
                UserInfo user;
                // count is never decremented. It only skips the empty case, and the loop ends
                // through the break. For example, with 3 rows it reads rows 0, 1 and 2, then
                // moveToNext returns false.
                while (count != 0) {
                    user = getUser(cursor);
                    if (user != null)
                        list.add(user);
                    if (!cursor.moveToNext())
                        break;
                }
                cursor.close();
                return list;
            } else
                return null;
        }
    }

}
