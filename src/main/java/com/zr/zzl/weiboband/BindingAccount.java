/*
 * Models one bound account on a social platform and maps it to and from rows of the bind_account
 * table. The outer class holds the platform type, keys, OAuth values and two on/off states behind
 * getters and setters. The nested BindingAccountTable holds the column names and their fixed
 * cursor positions. getBindingUser builds one account from the cursor's current row by those
 * positions, and getBindingUserList walks a whole cursor through it into a list and then closes
 * the cursor. BindAccountDB writes with the same column names, so the names, the positions and the
 * table layout must stay in step.
 */
package com.zr.zzl.weiboband;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable, so instances can be written out with Java serialization; every field is a String
 * or an int.
 */
public class BindingAccount implements Serializable{
	/**
	 * Matches the _id column, but getBindingUser fills neither this nor name or screen_name, so
	 * they stay at 0 or null unless set elsewhere.
	 */
	public int ID;//主键ID
	/**
	 * userKeyId is public and also has accessors; insertBindingUser writes it, but
	 * updateBindingUser leaves the stored column unchanged.
	 */
	public String name,screen_name,userKeyId;
	private String userId;//用户ID 
	/**
	 * Values kept in type and in the bindinguser_type column to tell platforms apart.
	 */
	public static final String TYPE_BINDING_QQ="_qq";
	public static final String TYPE_BINDING_Sina="_sina";
	private String type;//用户平台类别标示，如QQ平台为_qq，用做区分平台
	private String typeName;//用户平台名字，如qq
	private String typeIconUrl;//用户平台图标url
	private String newKey;//用户小加密过程
	private String newSecret;//用户大加密过程
	/**
	 * Values for authoState; 1 and 2 match the codes of the bindinguser_autho_state column.
	 */
	public static final int STATE_AUTHO_EFFECTIVE=1;
	public static final int STATE_AUTHO_DISABLED=2;
	private int authoState;//用户授权管理状态 STATE_AUTHO_EFFECTIVE-可用 STATE_AUTHO_DISABLED-不可用
	/**
	 * Values for bindingState, on as 1 and off as 2; a newly built object holds 0 in both states,
	 * which is neither value.
	 */
	public static final int STATE_BINDING_ON=1;
	public static final int STATE_BINDING_OFF=2;
	private int bindingState;//用户绑定管理状态 STATE_BINDING_ON-开启 STATE_BINDING_OFF-关闭
	private String consumerKey;//消费者
	private String consumerSecret;//消费者密码
	private String oauthNonce;//随机字符串
	private String oauthTimestamp;//时间戳
	private String oauthVerifier;//验证码
	private String oauthVersion;//OAuth版本
	
	/**
	 * Fixed so that serialized objects can still be read after changes that keep the fields
	 * compatible.
	 */
	private static final long serialVersionUID = 1254914086267695825L;

	

	/**
	 * @return the typeIconUrl
	 */
	public String getTypeIconUrl() {
		return typeIconUrl;
	}

	/**
	 * @param typeIconUrl the typeIconUrl to set
	 */
	public void setTypeIconUrl(String typeIconUrl) {
		this.typeIconUrl = typeIconUrl;
	}

	/**
	 * @return the typeName
	 */
	public String getTypeName() {
		return typeName;
	}

	/**
	 * @param typeName the typeName to set
	 */
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/**
	 * @return the oauthNonce
	 */
	public String getOauthNonce() {
		return oauthNonce;
	}

	/**
	 * @param oauthNonce the oauthNonce to set
	 */
	public void setOauthNonce(String oauthNonce) {
		this.oauthNonce = oauthNonce;
	}

	/**
	 * @return the oauthTimestamp
	 */
	public String getOauthTimestamp() {
		return oauthTimestamp;
	}

	/**
	 * @param oauthTimestamp the oauthTimestamp to set
	 */
	public void setOauthTimestamp(String oauthTimestamp) {
		this.oauthTimestamp = oauthTimestamp;
	}

	/**
	 * @return the oauthVerifier
	 */
	public String getOauthVerifier() {
		return oauthVerifier;
	}

	/**
	 * @param oauthVerifier the oauthVerifier to set
	 */
	public void setOauthVerifier(String oauthVerifier) {
		this.oauthVerifier = oauthVerifier;
	}

	/**
	 * @return the oauthVersion
	 */
	public String getOauthVersion() {
		return oauthVersion;
	}

	/**
	 * @param oauthVersion the oauthVersion to set
	 */
	public void setOauthVersion(String oauthVersion) {
		this.oauthVersion = oauthVersion;
	}

	/**
	 * @return the consumerKey
	 */
	public String getConsumerKey() {
		return consumerKey;
	}

	/**
	 * @param consumerKey the consumerKey to set
	 */
	public void setConsumerKey(String consumerKey) {
		this.consumerKey = consumerKey;
	}

	/**
	 * @return the consumerSecret
	 */
	public String getConsumerSecret() {
		return consumerSecret;
	}

	/**
	 * @param consumerSecret the consumerSecret to set
	 */
	public void setConsumerSecret(String consumerSecret) {
		this.consumerSecret = consumerSecret;
	}

	/**
	 * @return the bindingState
	 */
	public int getBindingState() {
		return bindingState;
	}

	/**
	 * @param bindingState the bindingState to set
	 */
	public void setBindingState(int bindingState) {
		this.bindingState = bindingState;
	}

	/**
	 * @return the authoState
	 */
	public int getAuthoState() {
		return authoState;
	}

	/**
	 * @param authoState the authoState to set
	 */
	public void setAuthoState(int authoState) {
		this.authoState = authoState;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * @return the userKeyId
	 */
	public String getUserKeyId() {
		return userKeyId;
	}

	/**
	 * @param userKeyId the userKeyId to set
	 */
	public void setUserKeyId(String userKeyId) {
		this.userKeyId = userKeyId;
	}

	/**
	 * @return the newKey
	 */
	public String getNewKey() {
		return newKey;
	}

	/**
	 * @param newKey the newKey to set
	 */
	public void setNewKey(String newKey) {
		this.newKey = newKey;
	}

	/**
	 * @return the newSecret
	 */
	public String getNewSecret() {
		return newSecret;
	}

	/**
	 * @param newSecret the newSecret to set
	 */
	public void setNewSecret(String newSecret) {
		this.newSecret = newSecret;
	}

	/**
     * 绑定用户表的列名及列序号
     */
    public static class BindingAccountTable{
        public static final String _ID = "_id";                                         //表id
        public static final String TAB_NAME = "bind_account";                   //绑定用户表名
        public static final String BINDINGUSER_USERID="bindinguser_id";                 //用户ID列字段信息
        /**
         * _id takes position 0, so data columns start at 1.
         */
        public static final int    	BINDINGUSER_USERID_INDEX=1;                                 //用户ID标示位
        public static final String BINDINGUSER_TYPE="bindinguser_type";                 //用户平台类别标示，如QQ平台为_qq，用作区分平台
        public static final int    BINDINGUSER_TYPE_INDEX=2;                                 //用户平台标示位
        public static final String BINDINGUSER_TYPE_NAME="bindinguser_type_name";                 //用户平台名字，如qq
        public static final int    BINDINGUSER_TYPE_NAME_INDEX=3;                                 //用户平台标示位
        public static final String BINDINGUSER_TYPE_IconURL="bindinguser_type_iconurl";                 //用户平台图标url地址，
        public static final int    BINDINGUSER_TYPE_IconURL_INDEX=4;                                 //用户平台图标url地址标示位
        public static final String BINDINGUSER_NEWKEY="bindinguser_newkey";                 //用户小加密key
        public static final int    BINDINGUSER_NEWKEY_INDEX=5;                                 //用户小加密key标示位
        public static final String BINDINGUSER_NEWSECRET="bindinguser_newsecret";                 //用户大加密key
        public static final int    BINDINGUSER_NEWSECRET_INDEX=6;                                 //用户大加密key标示位
        public static final String BINDINGUSER_USER_KEYID="bindinguser_user_keyid";                 //用户userkeyID
        public static final int    BINDINGUSER_USER_KEYID_INDEX=7;                                 //用户userkeyID标示位
        public static final String BINDINGUSER_AUTHO_STATE="bindinguser_autho_state";                 //用户授权状态，如可用为1，不可用为2，注意是授权状态
        public static final int    BINDINGUSER_AUTHO_STATE_INDEX=8;                                 //用户授权状态标示位
        public static final String BINDINGUSER_BINDING_STATE="bindinguser_binding_state";                 //用户绑定管理状态；
        public static final int    BINDINGUSER_BINDING_STATE_INDEX=9;                                 //用户绑定管理状态标示位
        public static final String BINDINGUSER_ConsumerKey="bindinguser_consumerkey";                 //消费者
        public static final int    BINDINGUSER_ConsumerKey_INDEX=10;                                 //消费者标示位
        public static final String BINDINGUSER_ConsumerSecret="bindinguser_consumersecret";                 //消费者密码
        public static final int    BINDINGUSER_ComsumerSecret_INDEX=11;                                 //消费者密码标示位
        public static final String BINDINGUSER_OauthNonce="bindinguser_oauthnonce";                 //随机字符串
        public static final int    BINDINGUSER_OauthNonce_INDEX=12;                                 //随机字符串标示位
        public static final String BINDINGUSER_OauthTimestamp="bindinguser_oauthtimestamp";                 //时间戳
        public static final int    BINDINGUSER_OauthTimestamp_INDEX=13;                                 //时间戳标示位
        public static final String BINDINGUSER_OauthVerifier="bindinguser_oauthverifier";                 //验证码
        public static final int    BINDINGUSER_OauthVerifier_INDEX=14;                                 //验证码标示位
        public static final String BINDINGUSER_OauthVersion="bindinguser_oauthversion";                 //OAuth版本
        public static final int    BINDINGUSER_OauthVersion_INDEX=15;                                 //OAuth版本标示位
        /**
       *函数说明：将游标指向的数据转化为BindingAccount对象
       */ 
       public static BindingAccount getBindingUser(Cursor cursor) {
             // Returns null only for an empty cursor. Otherwise it reads the cursor's current row
             // without moving it, so the caller must position the cursor first; a cursor still
             // before its first row makes the reads throw.
             if(cursor.getCount()==0){
               return null;
             }
             BindingAccount bindingUser=new BindingAccount();
             bindingUser.setUserId(cursor.getString(BINDINGUSER_USERID_INDEX));
             bindingUser.setType(cursor.getString(BINDINGUSER_TYPE_INDEX));
             bindingUser.setTypeName(cursor.getString(BINDINGUSER_TYPE_NAME_INDEX));
             bindingUser.setTypeIconUrl(cursor.getString(BINDINGUSER_TYPE_IconURL_INDEX));
             bindingUser.setNewKey(cursor.getString(BINDINGUSER_NEWKEY_INDEX));
             bindingUser.setNewSecret(cursor.getString(BINDINGUSER_NEWSECRET_INDEX));
             bindingUser.setUserKeyId(cursor.getString(BINDINGUSER_USER_KEYID_INDEX));
             // Only the two state columns are integers, so only they are read with getInt.
             bindingUser.setAuthoState(cursor.getInt(BINDINGUSER_AUTHO_STATE_INDEX));
             bindingUser.setBindingState(cursor.getInt(BINDINGUSER_BINDING_STATE_INDEX));
             bindingUser.setConsumerKey(cursor.getString(BINDINGUSER_ConsumerKey_INDEX));
             bindingUser.setConsumerSecret(cursor.getString(BINDINGUSER_ComsumerSecret_INDEX));
             bindingUser.setOauthNonce(cursor.getString(BINDINGUSER_OauthNonce_INDEX));
             bindingUser.setOauthTimestamp(cursor.getString(BINDINGUSER_OauthTimestamp_INDEX));
             bindingUser.setOauthVerifier(cursor.getString(BINDINGUSER_OauthVerifier_INDEX));
             bindingUser.setOauthVersion(cursor.getString(BINDINGUSER_OauthVersion_INDEX));
         return bindingUser;
       }
       /**
        *函数说明：将游标指向的数据转化为BindingAccount list对象，并关闭游标
        */ 
        public static List<BindingAccount> getBindingUserList(Cursor cursor) {
            // Goes to row 0 before the first read, because getBindingUser never moves the cursor
            // itself.
            cursor.moveToFirst();
            BindingAccount bindingUser;
            List<BindingAccount> bindingUserList=new ArrayList<BindingAccount>();
              // count guards against an empty cursor and never changes; the loop ends when
              // moveToNext fails. With three rows it reads rows 0, 1 and 2, moveToNext then
              // returns false, and the list holds three accounts. With zero rows the loop is
              // skipped and the list is empty.
              int count=cursor.getCount();
              while(count!=0){
                  bindingUser=getBindingUser(cursor);
                  // Inside the loop the cursor has rows, so this check does not drop any row.
                  if(bindingUser!=null){
                      bindingUserList.add(bindingUser);
                  }
                if(cursor.moveToNext()==false){
                      break;
                }
              }
              // The cursor is closed before returning, so callers must not read it after this
              // call.
              cursor.close();
          return bindingUserList;
        }
    }
}
