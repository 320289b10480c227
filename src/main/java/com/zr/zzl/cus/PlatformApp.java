/*
 * Application subclass that, when the process starts, stores itself as a static instance, starts
 * push messaging, sets up the map engine and loads stored data; other code then reaches it through
 * getInstance. It rebuilds the shared friend-group and friend lists in ApplicationData from the
 * local database and the server, and turns place names into map points. It also manages
 * third-party microblog bindings: initWeiboUtil loads bound accounts into
 * ApplicationData.bindingUserList and picks out the qq and sina entries, and the sina
 * authorization flow writes the token back to the binding table and reloads that list. Push
 * aliases are checked against a character pattern before they are sent.
 */
package com.zr.zzl.cus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.weibo.net.DialogError;
import com.weibo.net.Token;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;
import com.zr.PlatformAPI;
import com.zr.connection.Community;
import com.zr.zzl.cache.ImageCache;
import com.zr.zzl.cache.LocalMemory;
import com.zr.zzl.cus.base.MyToast;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.db.SCPDB;
import com.zr.zzl.entity.F_Group;
import com.zr.zzl.entity.UserInfo;
import com.zr.zzl.tools.Tools;
import com.zr.zzl.weiboband.AskWeiBoUtil;
import com.zr.zzl.weiboband.BindAccountDB;
import com.zr.zzl.weiboband.BindingAccount;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class PlatformApp extends Application {
	/**
	 * Set in onCreate and null before it; the map failure toast and the static listener reach the
	 * application only through this field.
	 */
	private static PlatformApp mInstance = null;
	/**
	 * Starts true and is cleared only by the permission callback when the map key is rejected.
	 */
	public boolean m_bKeyRight = true;
	/**
	 * Created lazily by initEngineManager and released and nulled in onTerminate.
	 */
	BMapManager mBMapManager = null;
	public static final String strKey = "YOUR_BAIDU_MAP_KEY";
	
	 public BindingAccount qqUser = null;
	 public BindingAccount sinaUser = null;
	public AskWeiBoUtil askWeiBo = null;
	/**
	 * Holds the result of the qq unauthorized-token request; accessWeiBoQQ goes on to the callback
	 * step only when it is true.
	 */
	boolean boolAskIsContinue=false;
	public Weibo sinaWeibo;
	/**
	 * SDK level as an int, filled by initWeiboUtil; it stays 0 until that runs.
	 */
	public int version;

	@Override
	public void onCreate() {
		super.onCreate();
		
		// Set before the engine init below, because that method's failure toast goes through
		// getInstance.
		mInstance = this;
		JPushInterface.setDebugMode(true); 	//设置开启日志,发布时请关闭日志
        JPushInterface.init(this);     		// 初始化 JPush
        initEngineManager(this);
        LocalMemory.getInstance().initStoreData(this, R.string.appname);
	}

	// 查找用户
	public UserInfo isFriend(String uId) {
		// Matches both the user id and the current account name, so the same id stored under
		// another account is not found; ApplicationData.currentAccount must be set.
		UserInfo user = null;
		Cursor c = SCPDB.getHallDBInstance(this).query("user", null, "_uid=? and _account=?",
				new String[] { uId, ApplicationData.currentAccount.name }, null, null,
				null);
		if (c != null) {
			// Only the first matching row is read, and the cursor is closed right after it.
			c.moveToFirst();
			user = UserInfo.UserTable.getUser(c);
			c.close();
		}
		return user;
	}

	/**
	 * Rebuilds ApplicationData.fgList and friendList as parallel lists, where friendList at index
	 * i holds the friends of the group at index i in fgList. Group "0" is the default friends
	 * group. Friends are fetched for each group with a synchronous Community.getFriendList call.
	 */
	public void updateFriendData()
	{
		// Makes sure the default group row exists in the database before the groups are read back.
		if(!F_Group.FGroupTable.isFGroupExist("0", this))
		{
			SCPDB.getHallDBInstance(this).insertFGroup(new F_Group("0", Tools.getStringFromRes(this, R.string.my_friends)));
		}
		Cursor c = SCPDB.getHallDBInstance(this).query("fg", null, "_account=?", new String[]{ApplicationData.currentAccount.name}, null, null, null);
		List<F_Group> list = F_Group.FGroupTable.getF_GroupList(c);
		// When the group list is null, both shared lists keep their previous contents.
		if(list!=null)
		{
			// Both lists are cleared together so that their indexes stay aligned.
			ApplicationData.fgList.clear();
			ApplicationData.friendList.clear();
			
			// Example: stored groups "3" and "5" without "0" give fgList = [0, 3, 5] after this
			// prepend.
			if(!existDefault(list))
				list.add(0, new F_Group("0", Tools.getStringFromRes(this, R.string.my_friends)));
			// Entries that are null or have a null or empty id are skipped, so neither list gets a
			// slot for them.
			for(F_Group fg:list)
				if(fg!=null&&fg.id!=null&&!fg.id.equals(""))
				{
					ApplicationData.fgList.add(fg);
					try {
						ArrayList<UserInfo> l = Community.getInstance(this).getFriendList(fg.id);
						// A null result is replaced with an empty list so that each group still
						// has a matching friend list.
						if(l!=null)
							ApplicationData.friendList.add(l);
						else 
							ApplicationData.friendList.add(new ArrayList<UserInfo>());
					} catch (JSONException e) {

						e.printStackTrace();
						ApplicationData.friendList.add(new ArrayList<UserInfo>()); // keeps the groups and lists paired
					}
				}
		}
	}
	
	public boolean existDefault(List<F_Group> list)
	{
		// Returns true at the first group whose id is "0"; an empty list gives false.
		for(F_Group fg:list)
			if(fg.id.equals("0"))
				return true;
		return false;
	}

	@Override
	public void onTerminate() {
		// The null check means a second call does not destroy the manager again.
		if (mBMapManager != null) {
			mBMapManager.destroy();
			mBMapManager = null;
		}
		super.onTerminate();
	}

	/**
	 * 初始化百度的定位管理
	 * @param context
	 */
	public void initEngineManager(Context context) {
		// An existing manager is reused, so repeated calls only run init again with the same key.
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		// init reports failure by returning false; network and key-permission problems arrive
		// later through the listener.
		if (!mBMapManager.init(strKey, new MyGeneralListener())) {
			Toast.makeText(PlatformApp.getInstance().getApplicationContext(),
					"BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
		}
	}

	public static PlatformApp getInstance() {
		return mInstance;
	}

	/**
	 * Static nested class, so it reaches the application and its context through getInstance
	 * rather than an outer reference.
	 */
	static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// Only codes 2 and 3 show a message; other codes are ignored.
			if (iError == 2) {
				Toast.makeText(
						PlatformApp.getInstance().getApplicationContext(),
						"您的网络出错啦！", Toast.LENGTH_LONG).show();
			} else if (iError == 3) {
				Toast.makeText(
						PlatformApp.getInstance().getApplicationContext(),
						"输入正确的检索条件！", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			// Besides the toast, this case records the rejected key in m_bKeyRight.
			if (iError == 300) {
				// 授权Key错误：
				Toast.makeText(
						PlatformApp.getInstance().getApplicationContext(),
						"请在 DemoApplication.java文件输入正确的授权Key！", Toast.LENGTH_LONG).show();
				PlatformApp.getInstance().m_bKeyRight = false;
			}
		}
	}
	
	/**
	 * Returns a map point in millionths of a degree for the first address found for str. It
	 * returns null when str is null, when no address is found, or when the lookup throws
	 * IOException.
	 */
	public GeoPoint getGeoPointBystr(String str,Context ctx ){
		GeoPoint gpGeoPoint=null;
		    if(str!=null ){
		    	Geocoder gc = new Geocoder(ctx); //ctx--在Activity里就写 "this"即可. 
		    	try{
			    	List<Address> addressList = gc.getFromLocationName(str, 1);
			    	if (!addressList.isEmpty()) {
			    	Address address_temp=addressList.get(0);
			    	// Example: a latitude of 39.915 becomes about 39915000 and is truncated toward
			    	// zero by the int cast below.
			    	double  Latitude = address_temp.getLatitude() * 1E6;
			    	double  Longitude = address_temp.getLongitude() * 1E6;
			    	gpGeoPoint = new GeoPoint((int) Latitude, (int) Longitude);
			    	}
		    	}catch(IOException e){
		    		e.printStackTrace();
		    	}
		    }
		return gpGeoPoint;
		}
	
	//获取虚拟机内存剩余
	public long getFreeMenorySize(){
		// Free memory of the current VM heap in bytes, not of the device.
		return Runtime.getRuntime().freeMemory();
	}

	/**
	 * 清理缓存
	 */
	public void cleanCache() {
		// Clears the in-memory image cache and deletes the two WebView databases from the app's
		// database directory.
		ImageCache.getInstance().clear();
		deleteDatabase("webview.db");
		deleteDatabase("webviewCache.db");
	}
	
	
	/**
	 * 
	 * 初始化微博工具
	 */
	public void initWeiboUtil() {
		// Build.VERSION.SDK holds the SDK level as a string and is parsed to an int here.
		version = Integer.valueOf(Build.VERSION.SDK);
		askWeiBo = AskWeiBoUtil.createInstance(this);
		// Bound accounts must be loaded first, because the two lookups below search
		// ApplicationData.bindingUserList.
		initBindingUsers();
		qqUser = getBindingUserByType("_qq");
		sinaUser = getBindingUserByType("_sina");
	}
	/**
	 * 
	 * 检测是否存在第三方帐号
	 */
	public boolean haveWBBanding() {
		// True if any bound account has binding state 1; an empty list gives false.
		for (BindingAccount item : ApplicationData.bindingUserList)
		{
			if (item.getBindingState() == 1)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * 初始化绑定的帐号信息
	 */
	private void initBindingUsers() {
		
		// Any exception from the query or the row conversion is caught and ignored.
		try
		{
			// Without a current account nothing is loaded and the shared list is left as it is.
			if (ApplicationData.currentAccount != null)
			{
				Cursor c = BindAccountDB.getDBInstance(this).query("bind_account", null, "bindinguser_id=?",
						new String[] { ApplicationData.currentAccount.name }, null, null, null);
				List<BindingAccount> list = BindingAccount.BindingAccountTable.getBindingUserList(c);
				if (list.size() >= 0)
				{
					// Appends to the shared list without clearing it first, unlike
					// updateBindingUserFromDB.
					ApplicationData.bindingUserList.addAll(list);
				}
			}
		}
		catch (SQLiteException e)
		{

		}
		catch (Exception e)
		{

		}
	}
	/**
	 * 根据类型获取当前qq, sina的绑定信息,如果不存在则返回null
	 * 
	 * @param type
	 *            用户类型
	 * @return
	 */
	public BindingAccount getBindingUserByType(String type)
	{
		// Returns the first entry whose type equals the argument, for example "_sina"; type must
		// be non-null because equals is called on it.
		for (BindingAccount bindingUser : ApplicationData.bindingUserList)
		{

			if (type.equals(bindingUser.getType()))
			{
				return bindingUser;
			}

		}

		return null;
	}
	/**
	 * 
	 * 授权qq绑定
	 */
	public void accessWeiBoQQ(Activity act)
	{
		// The token request runs after initAskqqWeibo, and the callback step runs only when that
		// request reports success.
		askWeiBo.initAskqqWeibo();			
		boolAskIsContinue = askWeiBo.accessUnauthorizedTokenOfqq();			
		if (boolAskIsContinue)
		{			
			askWeiBo.accessUnauthorizedTokeyCallBack(act);			
		}				
	}
	
	public void updateBindingUserFromDB(String userId)
	{
		Log.i("userId", userId);
		try
		{
			Cursor c = BindAccountDB.getDBInstance(this).query("bind_account", null, "bindinguser_id=?",
					new String[] { userId }, null, null, null);
			List<BindingAccount> list = BindingAccount.BindingAccountTable.getBindingUserList(c);
			if (list != null)
			{
				// The shared list is replaced only when the conversion gives a non-null list; a
				// failure keeps the old contents.
				ApplicationData.bindingUserList.clear();
				ApplicationData.bindingUserList.addAll(list);
			}
		}
		catch (SQLiteException e)
		{

		}
		catch (Exception e)
		{
		}
	}
	

	/**
	 * 新浪登录
	 * 
	 * @param act
	 */
	public void accessWeiBoSina(Activity act) {
		// Configures the shared Weibo instance and opens its authorization dialog; the outcome
		// arrives in AuthDialogListener.
		sinaWeibo = Weibo.getInstance();
		sinaWeibo.setupConsumerConfig("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");
		sinaWeibo.setRedirectUrl("https://api.weibo.com/oauth2/default.html");
		sinaWeibo.authorize(act ,new AuthDialogListener());
	}

	/**
	 * Inner class, so it updates this application's sinaUser field and calls
	 * updateBindingUserFromDB directly.
	 */
	class AuthDialogListener implements WeiboDialogListener {

		@Override
		public void onComplete(Bundle values) {
			// expires_in from the dialog result is stored as the OAuth timestamp in both branches
			// below.
			String expires_in = values.getString("expires_in");
			Token accessToken = sinaWeibo.getAccessToken();
			// The first binding creates a new row owned by the current account; a later one
			// updates the token fields on the existing object and its row.
			if( sinaUser==null ){
				sinaUser = new BindingAccount();
				sinaUser.setUserId(ApplicationData.currentAccount.name);
				sinaUser.setUserKeyId("2");
				sinaUser.setTypeIconUrl("");
				sinaUser.setType("_sina");
				sinaUser.setTypeName("Sina");
				sinaUser.setNewKey(accessToken.getToken());
				sinaUser.setNewSecret(accessToken.getSecret());
				sinaUser.setAuthoState(1);
				sinaUser.setBindingState(1);
				sinaUser.setConsumerKey(Weibo.getAppKey());
				sinaUser.setConsumerSecret(Weibo.getAppSecret());
				sinaUser.setOauthVerifier(accessToken.getVerifier());
				sinaUser.setOauthTimestamp(expires_in);
				sinaUser.setOauthNonce("");
				sinaUser.setOauthVersion("");
				BindAccountDB.getDBInstance(PlatformApp.getInstance()).insertBindingUser(sinaUser);
			}
			else{
				sinaUser.setNewKey(accessToken.getToken());
				sinaUser.setNewSecret(accessToken.getSecret());
				sinaUser.setType("_sina");
				sinaUser.setAuthoState(1);
				sinaUser.setBindingState(1);
				sinaUser.setConsumerKey(Weibo.getAppKey());
				sinaUser.setConsumerSecret(Weibo.getAppSecret());
				sinaUser.setOauthVerifier(accessToken.getVerifier());
				sinaUser.setOauthTimestamp(expires_in);
				BindAccountDB.getDBInstance(PlatformApp.getInstance()).updateBindingUser(sinaUser);
			}
 			// Reloads the shared binding list from the table so that it reflects the insert or
 			// update just made.
 			updateBindingUserFromDB( sinaUser.getUserId() );
			// Refreshes open screens through their static instances; a screen whose instance is
			// null is skipped.
			if( MainActivity.mInstance!=null ){
				
				MainActivity.mInstance.sinabandingTV.setText(R.string.banding);
				
			}
			if( ShareActivity.mInstance!=null )
				ShareActivity.mInstance.update();
			
			
		}

		@Override
		public void onError(DialogError e) {
			// onError and onCancel show the same message.
			MyToast.getToast().showToast(PlatformApp.getInstance(), "连接失败");
			}

		@Override
		public void onCancel() {
			MyToast.getToast().showToast(PlatformApp.getInstance(), "连接失败");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			MyToast.getToast().showToast(PlatformApp.getInstance(), "连接失败，请稍后重新联接");
		}

	}


	// 设置标签
	public void setTag() {

	}

	/**
	 * 设置别名
	 * 
	 * @param pushAlias
	 */
	public void setAlias(String pushAlias) {

		// A rejected alias shows a toast and is neither sent nor stored.
		if (!isValidTagAndAlias(pushAlias)) {
			Toast.makeText(this, "别名格式有误", Toast.LENGTH_SHORT).show();
			return;
		}

		Log.i("IO", "setAlias:" + pushAlias);
		// Sets the push alias with null tags, then records the alias in PlatformAPI.alias.
		JPushInterface.setAliasAndTags(getApplicationContext(), pushAlias, null);
		PlatformAPI.alias = pushAlias;
	}

	public static boolean isValidTagAndAlias(String s) {
		// Allows only CJK ideographs in the range shown, digits, ASCII letters, underscore and
		// hyphen, and {0,} also accepts the empty string. Example: "user_01" matches, while "a b"
		// fails on the space. The pattern is compiled again on every call.
		Pattern p = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_-]{0,}$");
		Matcher m = p.matcher(s);
		return m.matches();
	}

}
