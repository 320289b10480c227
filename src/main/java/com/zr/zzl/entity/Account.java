/*
 * Holds one account's login name and password, its server id, its profile as a UserInfo, a query
 * status and a Result. Accounts are built from server JSON, either one object or a whole array, or
 * from rows of the local "account" table through the nested AccountTable. AccountTable pairs each
 * column name with a fixed position. Its cursor readers fetch by those positions, so the table's
 * column order must match them.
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
 * 帐号数据封装类
 */
public class Account implements Serializable {

    private static final long serialVersionUID = -2681580186187911867L;

    public String id; // id

    public UserInfo userInfo; // 用户个人信息

    public String name; // 用户帐号

    public String pwd; // 登录密码

    /**
     * Only the (Result, int) constructor and the (JSONObject, int) constructor with a non-null
     * object change this. Every other path leaves it at -2.
     */
    public int stat = -2; // 帐号查询(标记)状态, 默认-2

    public Result result; // 请求包含的内容

    public boolean isMemb = false; // 是否射会团体帐户

    public Account () {
    }

    /**
     * 构造器，初始化帐号(查询)状态
     */
    public Account (Result res, int s) {
        result = res;
        stat = s;
    }

    public Account (String n, String p) {
        name = n;
        pwd = p;
    }

    /**
     * Each key is copied only when present and not JSON null, so absent keys leave their fields
     * null. A null obj yields an Account whose userInfo is also null.
     */
    public Account (JSONObject obj) throws JSONException {
        if (obj != null) {
            if (!obj.isNull ("Aid")) {
                id = obj.getString ("Aid");
            }
            if (!obj.isNull ("Name")) {
                name = obj.getString ("Name");
            }
            if (!obj.isNull ("Pwd")) {
                pwd = obj.getString ("Pwd");
            }

            userInfo = new UserInfo (obj);
        }
    }

    // 获取帐号信息集合
    public static List<Account> getAccountList (JSONArray array) throws JSONException {
        // A null array gives null, not an empty list, so callers must handle both results.
        if (array == null)
            return null;

        List<Account> accountList = new ArrayList<Account> ();

        int len = array.length ();
        for (int i = 0; i < len; i++) {
            JSONObject obj = array.getJSONObject (i);
            if (obj != null) {
                Account a = new Account (obj);
                accountList.add (a);
            }
        }

        return accountList;
    }

    /**
     * Unlike the single-argument JSON constructor, this one never reads "Aid", so id stays null.
     * The status is applied only when obj is non-null; otherwise stat stays -2.
     */
    public Account (JSONObject obj, int s) throws JSONException {
        if (obj != null) {
            stat = s;
            if (!obj.isNull ("Name")) {
                name = obj.getString ("Name");
            }
            if (!obj.isNull ("Pwd")) {
                pwd = obj.getString ("Pwd");
            }

            userInfo = new UserInfo (obj);
        }
    }


    /**
     * 帐号数据表
     */
    public static class AccountTable {

        public static final String TAB_NAME = "account"; // 数据表名称

        public static final String _ID = "_id";

        public static final String Account_NAME = "_name"; // 帐号NAME

        /**
         * These are positional column numbers, with 0 taken by _id. getAccount reads purely by
         * position, so reordering the table's columns silently shifts every field.
         */
        public static final int Account_NAME_Index = 1;

        public static final String Account_PSD = "_psd"; // 帐号密码

        public static final int Account_PSD_Index = 2;

        public static final String Account_ID = "_uid"; // 用户ID

        public static final int Account_ID_Index = 3;

        public static final String Account_Sex = "_gender"; // 性别

        public static final int Account_Sex_Index = 4;

        public static final String Account_Age = "_age"; // 年龄

        public static final int Account_Age_Index = 5;

        public static final String Account_Addr = "_addr"; // 地址

        public static final int Account_Addr_Index = 6;

        public static final String Account_Head = "_head"; // 头像

        public static final int Account_Head_Index = 7;

        public static final String Account_Phone = "_phone"; // 手机号码

        public static final int Account_Phone_Index = 8;

        public static final String Account_Email = "_email"; // 邮箱

        public static final int Account_Email_Index = 9;

        public static final String Account_Sign = "_sign"; // 个性签名

        public static final int Account_Sign_Index = 10;

        public static final String Account_Birth = "_birth"; // 生日

        public static final int Account_Birth_Index = 11;

        public static final String Account_Back = "_back"; // 背景

        public static final int Account_Back_Index = 12;

        public static final String Account_Prof = "_prof"; // 专业

        public static final int Account_Prof_Index = 13;

        public static final String Account_Cert = "_cert"; // 证书

        public static final int Account_Cert_Index = 14;

        public static final String Account_UNAME = "_uname"; // 帐号用户名字

        public static final int Account_UNAME_Index = 15;

        public static final String Account_Identity = "_identity"; // 用户身份

        public static final int Account_Identity_INDEX = 16;

        public static final String Account_Rname = "_rname";

        public static final int Account_Rname_Index = 17;

        /**
         * 从游标当前行读取帐号; islis为true时不关闭游标
         */
        public static Account getAccount (Cursor c, boolean islis) {
            // Reads whatever row the cursor currently points at and never moves it, so the caller
            // must position it first. An empty cursor returns null and is closed unless islis is
            // true.
            Account account = null;
            if (c != null) {
                if (c.getCount () == 0) {
                    if (!islis) {
                        c.close ();
                    }
                    return account;
                }
                account = new Account ();
                account.name = c.getString (Account_NAME_Index);
                account.pwd = c.getString (Account_PSD_Index);

                account.userInfo = new UserInfo ();
                account.userInfo.uId = c.getString (Account_ID_Index);
                account.userInfo.uName = c.getString (Account_UNAME_Index);
                account.userInfo.sex = c.getInt (Account_Sex_Index);
                account.userInfo.age = c.getInt (Account_Age_Index);
                account.userInfo.addr = c.getString (Account_Addr_Index);
                account.userInfo.head = c.getString (Account_Head_Index);
                account.userInfo.phone = c.getString (Account_Phone_Index);
                account.userInfo.email = c.getString (Account_Email_Index);
                account.userInfo.sign = c.getString (Account_Sign_Index);
                account.userInfo.birth = c.getString (Account_Birth_Index);
                account.userInfo.back = c.getString (Account_Back_Index);
                // Professions and certificates are stored as one string joined by '|'. The pipe is
                // escaped because split takes a regex, where a bare pipe means alternation. For
                // example, "a|b" becomes ["a", "b"]. A null column leaves the array null.
                String profs = c.getString (Account_Prof_Index);
                if (profs != null) {
                    account.userInfo.professions = profs.split ("\\|");
                }
                String certs = c.getString (Account_Cert_Index);
                if (certs != null) {
                    account.userInfo.certs = certs.split ("\\|");
                }
                account.userInfo.identity = c.getInt (Account_Identity_INDEX);
                account.userInfo.rName = c.getString (Account_Rname_Index);

                if (!islis) {
                    c.close ();
                }
            }
            return account;
        }

        /**
         * 将游标逐一转换为帐号对象并加入帐号列表中
         *
         * @param cursor 帐号游标
         */
        public static List<Account> getAccountList (Cursor cursor) {
            if (cursor != null) {
                // Moves to the first row before any read. An empty cursor skips the loop and
                // returns an empty list.
                cursor.moveToFirst ();
                int count = cursor.getCount ();

                List<Account> list = new ArrayList<Account> ();
                while (count != 0) {
                    // Passing true keeps the cursor open across rows, so the single close after
                    // the loop is what closes it.
                    Account account = getAccount (cursor, true);
                    if (account != null) {
                        list.add (account);
                    }
                    // count never changes inside the loop, so for a non-empty cursor this break
                    // after the last row is the only way out.
                    if (!cursor.moveToNext ()) {
                        break;
                    }
                }

                // Runs for empty and non-empty cursors alike, so the caller must not use the
                // cursor afterwards.
                cursor.close ();

                return list;
            }

            // A null cursor gives null rather than an empty list.
            return null;
        }

    }
}
