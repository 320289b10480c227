/*
 * Stores bound social-platform accounts in one SQLite table, bind_account, through a single shared
 * helper. getDBInstance returns the same helper every time, and onCreate builds the table when the
 * database file is first created. The insert, update and delete methods each open a writable
 * handle, run one statement and close it. query instead keeps its readable handle in sqliteDB so
 * that closeDB can release it once the caller is done with the returned cursor. Rows move in and
 * out as BindingAccount objects, using the column names in BindingAccount.BindingAccountTable.
 */
package com.zr.zzl.weiboband;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zr.zzl.weiboband.BindingAccount.BindingAccountTable;

public class BindAccountDB extends SQLiteOpenHelper {
    /**
    * 单例实例，首次调用getDBInstance时创建
      */
    private static BindAccountDB accountDB = null;
    /**
     * Readable handle last opened by query; closeDB closes it and sets it back to null.
     */
    private SQLiteDatabase sqliteDB;
    /**
     * Creates the instance on the first call only; later calls return that instance and ignore
     * their context argument.
     */
    public static BindAccountDB  getDBInstance(Context context){
        if (accountDB==null)
        {
            accountDB=new BindAccountDB(context);
        }
        return accountDB;
    }
    private BindAccountDB(Context context) {
        // Database file name and schema version 1; SQLiteOpenHelper runs onUpgrade only when this
        // number is raised above the version stored on the device.
        super(context,"weibo_share_account3",null,1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
            // Column order matters: BindingAccountTable reads columns by fixed position, with _id
            // at 0, bindinguser_id at 1 and bindinguser_oauthversion at 15, so adding or
            // reordering a column here shifts every index there.
            db.execSQL("create table  if not exists bind_account (" +    //创建绑定用户表
            		"_id integer primary key autoincrement," +      //顺序ID
	                 "bindinguser_id varchar(10),"+                 //用户ID
	                 "bindinguser_type varchar(15),"+               //用户平台类别标示，如QQ平台为_qq
	                 "bindinguser_type_name varchar(10),"+          //用户平台名字，如qq
	                 "bindinguser_type_iconurl varchar(20),"+       //用户平台图标url
	                 "bindinguser_newkey varchar(20),"+             //用户小加密过程
	                 "bindinguser_newsecret varchar(20),"+          //用户大加密过程
	                 "bindinguser_user_keyid varchar(20),"+         //用户令牌
	                 "bindinguser_autho_state integer,"+            //用户授权管理状态  2-不可用 1-可用
                     "bindinguser_binding_state integer,"+          //用户绑定管理状态  2-OFF 1-ON
	                 "bindinguser_consumerkey varchar(20),"+        //消费者
	                 "bindinguser_consumersecret varchar(20),"+     //消费者密码
	                 "bindinguser_oauthnonce varchar(20),"+          //随机字符串
			         "bindinguser_oauthtimestamp varchar(20),"+      //时间戳
			         "bindinguser_oauthverifier varchar(20),"+       //验证码
			         "bindinguser_oauthversion varchar(20)"+          //OAuth版本
	                 ")");                       
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        
    }
    
    /**
     * Synchronized, so one call stores its handle in sqliteDB and runs its query before another
     * call can replace it. condition uses ? placeholders filled from values; the caller owns the
     * returned cursor and should read it before calling closeDB.
     */
    public synchronized Cursor query(String tbName,String [] column,String condition,String [] values,String groupBy,String having,String orderBy) throws SQLiteException,Exception{
        sqliteDB=getReadableDatabase();
        return sqliteDB.query(tbName, column, condition, values, groupBy, having, orderBy);
    }
    /**
     * Writes every BindingAccount field except ID, since _id comes from autoincrement; "_id" is
     * the null-column hack, so even empty values produce a valid INSERT. Returns true without
     * checking the row id from insert.
     */
    public boolean insertBindingUser(BindingAccount bindingUser){
        SQLiteDatabase sqldb=getWritableDatabase();
            ContentValues values=new ContentValues();
            values.put(BindingAccountTable.BINDINGUSER_USERID, bindingUser.getUserId());
            values.put(BindingAccountTable.BINDINGUSER_TYPE, bindingUser.getType());
            values.put(BindingAccountTable.BINDINGUSER_TYPE_NAME, bindingUser.getTypeName());
            values.put(BindingAccountTable.BINDINGUSER_TYPE_IconURL, bindingUser.getTypeIconUrl());
            values.put(BindingAccountTable.BINDINGUSER_NEWKEY, bindingUser.getNewKey());
            values.put(BindingAccountTable.BINDINGUSER_NEWSECRET, bindingUser.getNewSecret());
            values.put(BindingAccountTable.BINDINGUSER_USER_KEYID, bindingUser.getUserKeyId());
            values.put(BindingAccountTable.BINDINGUSER_AUTHO_STATE, bindingUser.getAuthoState());
            values.put(BindingAccountTable.BINDINGUSER_BINDING_STATE, bindingUser.getBindingState());
            values.put(BindingAccountTable.BINDINGUSER_ConsumerKey, bindingUser.getConsumerKey());
            values.put(BindingAccountTable.BINDINGUSER_ConsumerSecret, bindingUser.getConsumerSecret());
            values.put(BindingAccountTable.BINDINGUSER_OauthNonce, bindingUser.getOauthNonce());
            values.put(BindingAccountTable.BINDINGUSER_OauthTimestamp, bindingUser.getOauthTimestamp());
            values.put(BindingAccountTable.BINDINGUSER_OauthVerifier, bindingUser.getOauthVerifier());
            values.put(BindingAccountTable.BINDINGUSER_OauthVersion, bindingUser.getOauthVersion());
            sqldb.insert(BindingAccountTable.TAB_NAME, "_id", values);
            sqldb.close();
        return true;
    }
    /**
     * Rewrites the key, secret, state, consumer and OAuth columns of every row whose
     * bindinguser_id equals the account's userId. userId, type, type name, icon url and user_keyid
     * keep their stored values. No matching row changes nothing, and true is still returned.
     */
    public boolean updateBindingUser(BindingAccount bindingUser){
        SQLiteDatabase sqldb=getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(BindingAccountTable.BINDINGUSER_NEWKEY, bindingUser.getNewKey());
        values.put(BindingAccountTable.BINDINGUSER_NEWSECRET, bindingUser.getNewSecret());
        values.put(BindingAccountTable.BINDINGUSER_AUTHO_STATE, bindingUser.getAuthoState());
        values.put(BindingAccountTable.BINDINGUSER_BINDING_STATE, bindingUser.getBindingState());
        values.put(BindingAccountTable.BINDINGUSER_ConsumerKey, bindingUser.getConsumerKey());
        values.put(BindingAccountTable.BINDINGUSER_ConsumerSecret, bindingUser.getConsumerSecret());
        values.put(BindingAccountTable.BINDINGUSER_OauthNonce, bindingUser.getOauthNonce());
        values.put(BindingAccountTable.BINDINGUSER_OauthTimestamp, bindingUser.getOauthTimestamp());
        values.put(BindingAccountTable.BINDINGUSER_OauthVerifier, bindingUser.getOauthVerifier());
        values.put(BindingAccountTable.BINDINGUSER_OauthVersion, bindingUser.getOauthVersion());
        // The ""+ prefix turns the id into a String argument; a null userId becomes the text
        // "null" and matches only a row stored with that text.
        sqldb.update(BindingAccountTable.TAB_NAME,values , BindingAccountTable.BINDINGUSER_USERID+"=?", new String [] {""+bindingUser.getUserId()});
        sqldb.close();
    return true;
    }
    /**
     * Deletes rows from any table by a ?-placeholder condition; a null condition removes every row
     * of tbName. Returns true without checking the count.
     */
    public boolean deleteData(String tbName,String condition,String [] values){
        SQLiteDatabase sqldb=getWritableDatabase();
        sqldb.delete(tbName, condition, values);
        sqldb.close();
        return true;
    }
    /**
    *函数说明：关闭当前使用的DB对象
    */
    public void closeDB() {
        // Only the handle from query is tracked here, because the write methods close their own.
        // Clearing the field makes a second call do nothing.
        if(sqliteDB != null) {
            sqliteDB.close();
            sqliteDB = null;
        }

    }
	
}
