/*
 * Runs the startup screen: it starts the Baidu map manager, a search and a location client, then
 * signs in on a background task while a progress bar climbs from 1 to 99. The task first loads
 * home items, from the server when the network is up and from the local database otherwise. It
 * then picks a path by the "stat" extra: activate, register and log in; register and log in; log
 * in with given credentials; browse as a tourist; or, with no stat, log in the first stored
 * account or register a new one. Each sign-in path fills ApplicationData with the account, its
 * classes and its org sites, and stores the account through SCPDB. On success MainActivity opens
 * and MsgService starts; on failure a toast shows and the account or guide screen takes over,
 * while location fixes feed reverse geocoding whose city goes into ApplicationData.curSite.
 */
package com.zr.zzl.cus;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ProgressBar;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKGeocoderAddressComponent;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.zr.PlatformAPI;
import com.zr.connection.Community;
import com.zr.zzl.cache.LocalMemory;
import com.zr.zzl.cus.base.BaseActivity;
import com.zr.zzl.cus.base.MyToast;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.db.SCPDB;
import com.zr.zzl.entity.Item;
import com.zr.zzl.entity.OrgSite;
import com.zr.zzl.entity.UserInfo;
import com.zr.zzl.tools.Tools;
import com.zr.zzl.weiboband.BroadcastSender;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;

/*欢迎页activity*/
public class WelActivity extends BaseActivity {

    /**
     * Key under which addActMap registers this screen and closeOneAct later closes it.
     */
    public final static String Tag = "welcome";
    /**
     * These values arrive in the "stat" extra and pick the branch in doInBackground; -9 means no
     * stat was given, which signs in the stored account or registers a new one.
     */
    public final static int Stat_Tourist = -1;  //浏览状态
    public final static int Stat_ARL = 1;     //激活并注册并登陆状态
    public final static int Stat_RL = 2;   //注册并登陆状态
    public final static int Stat_L = 3;   //登陆状态
    /**
     * Set in onCreate only when extras are present; the task keeps and reads its own copy.
     */
    public int Stat;  //状态
    /**
     * The "not" extra, handed on unchanged to MainActivity.
     */
    private boolean isFromNoti;

    public ProgressBar loadPb;
    private SCPDB scpDB;
    /**
     * Reverse geocoder for location fixes; its answers arrive in MySearchListener.onGetAddrResult.
     */
    MKSearch search;
    // 定位相关
    LocationClient mLocClient;
    LocationData locData = null;
    public MyLocationListenner myListener = new MyLocationListenner();

    boolean haveRegist = false; //不存在本地用户，即是否有第一次注册
    boolean isFirst = false;    //是否有第一次登陆

    /**
     * A null intent becomes an empty one. setFlags replaces any flags the caller set, leaving only
     * FLAG_ACTIVITY_SINGLE_TOP, so an instance already on top of the stack is reused.
     */
    public static void launch(Context c, Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.setClass(c, WelActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        c.startActivity(intent);
    }

    private void Umeng() {

    }


    /**
     * Must run before the task starts and before onDestroy, which stops mLocClient. The map
     * manager lives on the application and is created once per process; the search and the
     * location client are made anew each time this screen is created.
     */
    private void initBaiduM() {


        PlatformApp app = (PlatformApp) this.getApplication();
        if (app.mBMapManager == null) {
            app.mBMapManager = new BMapManager(this);

            app.mBMapManager.init("YOUR_BAIDU_MAP_KEY",
                    new PlatformApp.MyGeneralListener());
        }

        //initialize search
        search = new MKSearch();
        search.init(PlatformApp.getInstance().mBMapManager, new MySearchListener());

        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        locData = new LocationData();
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A fix is requested every 5000 ms, so onReceiveLocation and a reverse geocode run about
        // every five seconds while this screen lives.
        option.setScanSpan(5000);

        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    /**
     * Order matters: the screen is registered before anything can close it, initView finds the
     * progress bar before the task reports progress, and the version is set before the task
     * starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addActMap(Tag, this);
        Umeng();
        scpDB = SCPDB.getHallDBInstance(getContext());
        Bundle b = getIntent().getExtras();
        if (b != null) {
            isFromNoti = b.getBoolean("not");
        }

        setContentView(R.layout.wel);
        initBaiduM();
        try {
            PlatformAPI.ver = String.valueOf(getPackageManager().getPackageInfo(getApplicationInfo().packageName, 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        initView();
        if (b != null) {
            // Extras without "stat" fall back to -9, the stored-account path, and so does the case
            // with no extras at all.
            Stat = b.getInt("stat", -9);

            new LoginOrRegistPlatformTask(b, Stat).execute();
        } else {
            new LoginOrRegistPlatformTask(null, -9).execute();
        }


    }


    /**
     * Called here from the background task; each commit writes synchronously, so the name and
     * password are on disk before the method returns.
     */
    public void saveCurAccount(String account, String pwd) {
        SharedPreferences sp = this.getContext().getSharedPreferences("account", Context.MODE_PRIVATE);
        sp.edit().putString("account", account).commit();
        sp.edit().putString("pwd", pwd).commit();
    }

    /**
     * 激活并注册并登陆
     */
    public Boolean ARL(Bundle b) {
        // Activates and registers with the org id, the device id and the bundle's name, password
        // and email, stores the account, fetches its user info, then logs in. Returns true only
        // when the login result has state 0; a null bundle, a refused registration or a JSON error
        // return false.
        if (b == null) {
            return false;
        }
        String name = b.getString("name");
        String pwd = b.getString("pwd");
        String email = b.getString("email");
        try {
            ApplicationData.currentAccount = Community.getInstance(this.getContext()).activeRegistAccount(PlatformAPI.Orgid, PlatformAPI.devievid, name, pwd, email);

            setLogProgress(50);

            // A non-null account whose result field is null means the server accepted the
            // registration.
            if (ApplicationData.currentAccount != null && ApplicationData.currentAccount.result == null) {
                haveRegist = true;
            } else {
                ApplicationData.currentAccount = null; // 服务器拒绝注册(Stat 1/2): 带Result的帐号
                return false;
            }
            com.zr.zzl.entity.Account account = ApplicationData.currentAccount;
            scpDB.insertAccount(account);

            UserInfo userInfo = Community.getInstance(this.getContext()).queryUserInfo(account.userInfo.uId);
            ApplicationData.currentAccount.userInfo = userInfo;
            scpDB.updateAccount(ApplicationData.currentAccount);

            setLogProgress(60);
            com.zr.zzl.entity.Result loginResult = null;
            //注册成功后登陆
            loginResult = Community.getInstance(this.getContext()).loginAccount(ApplicationData.currentAccount.name, ApplicationData.currentAccount.pwd);
            //保存现在用户登陆名及密码
            if (loginResult != null && loginResult.state == 0) {
                // Saves the name and password from the bundle, not those the server returned.
                saveCurAccount(name, pwd);
            }
            // Classes and org sites are loaded whatever the login result, before the return value
            // is decided.
            initClassList(ApplicationData.currentAccount);
            setLogProgress(70);
            getOrgSites();
            setLogProgress(90);
            return loginResult != null && loginResult.state == 0;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Replaces ApplicationData.classesList only when the server returns a list; a null list or a
     * JSON error keeps the old one. The first class's identity becomes the account's; an empty
     * list clears the classes and leaves the identity as it was. account.userInfo must be non-null
     * when classes come back.
     */
    public void initClassList(com.zr.zzl.entity.Account account) {
        List<com.zr.zzl.entity.Classes> classesList = null;
        try {
            classesList = Community.getInstance(this.getContext()).getClassList(account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (classesList != null) {
            ApplicationData.classesList.clear();
            ApplicationData.classesList.addAll(classesList);
            if (classesList.size() > 0) {
                account.userInfo.identity = classesList.get(0).identity;
            }
        }
    }

    /**
     * 注册并登陆
     */
    public Boolean RL() {

        // Registers with only the org id and device id, stores the account, then follows the same
        // login, class and org-site steps as ARL; returns false when registration returns null or
        // JSON parsing fails.
        try {
            ApplicationData.currentAccount = Community.getInstance(this.getContext()).registAccount(PlatformAPI.Orgid, PlatformAPI.devievid);
            setLogProgress(50);
            if (ApplicationData.currentAccount != null) {
                haveRegist = true;
            } else {
                return false;
            }
            com.zr.zzl.entity.Account account = ApplicationData.currentAccount;
            scpDB.insertAccount(account);

            // User info is fetched only for stat -1; other accounts keep the userInfo that
            // registAccount gave them.
            if (account.stat == -1) {
                UserInfo userInfo = Community.getInstance(this.getContext()).queryUserInfo(account.userInfo.uId);
                ApplicationData.currentAccount.userInfo = userInfo;
                scpDB.updateAccount(ApplicationData.currentAccount);
            }

            setLogProgress(60);
            com.zr.zzl.entity.Result loginResult = null;
            //注册成功后登陆
            loginResult = Community.getInstance(this.getContext()).loginAccount(ApplicationData.currentAccount.name, ApplicationData.currentAccount.pwd);
            if (loginResult != null && loginResult.state == 0) {
                saveCurAccount(ApplicationData.currentAccount.name, ApplicationData.currentAccount.pwd);
            }
            initClassList(ApplicationData.currentAccount);
            setLogProgress(70);
            getOrgSites();
            setLogProgress(90);
            return loginResult != null && loginResult.state == 0;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 登陆
     */
    public Boolean L(Bundle bundle) {

        // Logs in with the bundle's name and password, so the bundle must be non-null; here it is,
        // because the Stat_L path only arises from extras.
        com.zr.zzl.entity.Account account = new com.zr.zzl.entity.Account();
        account.name = bundle.getString("name");
        account.pwd = bundle.getString("pwd");

        boolean queryAccount = false;
        Cursor cursor = scpDB.query("account", null, "_name=?", new String[]{account.name},
                null, null, null);
        com.zr.zzl.entity.Result loginResult = null;
        cursor.moveToFirst();
        int accountCount = 0;
        if (cursor != null) {
            accountCount = cursor.getCount();
        }
        // No stored row with this name: the account is inserted after a successful login.
        if (accountCount == 0)
            queryAccount = true;
        if (queryAccount) {
            if (cursor != null) {
                cursor.close();
            }
        } else {
            // A changed password is stored only once the server has taken it (updateAccount below).
            ApplicationData.currentAccount = com.zr.zzl.entity.Account.AccountTable.getAccount(cursor, false);
        }

        //登陆成功，更新用户密码
        try {
            setLogProgress(50);
            loginResult = Community.getInstance(this.getContext()).loginAccount(account.name, account.pwd);
            if (loginResult != null && loginResult.state == 0) {
                // On success the current account becomes the freshly built one, holding the
                // bundle's name and password and replacing any stored row read above.
                ApplicationData.currentAccount = account;
                if (queryAccount) {
                    scpDB.insertAccount(account);
                }
                saveCurAccount(account.name, account.pwd);
                UserInfo userInfo = Community.getInstance(this.getContext()).queryUserInfo("-1");
                ApplicationData.currentAccount.userInfo = userInfo;
                scpDB.updateAccount(ApplicationData.currentAccount);
                // 更新班级信息
                initClassList(ApplicationData.currentAccount);

                setLogProgress(70);
                getOrgSites();
                setLogProgress(90);
            }
            // On failure currentAccount stays as the stored row, or as it was before when no row
            // matched; this decides whether onPostExecute calls initWeiboUtil.
            return loginResult != null && loginResult.state == 0;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * 登陆
     */
    public Boolean L2(com.zr.zzl.entity.Account account) {
        // Logs in an account read from the database. currentAccount is set before the attempt, so
        // it stays set even when login fails, and account.userInfo must be non-null for the uid
        // lookup after success.
        if (account == null) {
            return false;
        }

        //本地暂存用户
        ApplicationData.currentAccount = account;

        com.zr.zzl.entity.Result loginResult = null;

        try {
            setLogProgress(50);
            loginResult = Community.getInstance(this.getContext()).loginAccount(account.name, account.pwd);
            if (loginResult != null && loginResult.state == 0) {
                //登陆成功，保存该用户
                saveCurAccount(account.name, account.pwd);
                scpDB.insertAccount(account);

                UserInfo userInfo = Community.getInstance(this.getContext()).queryUserInfo(account.userInfo.uId);
                ApplicationData.currentAccount.userInfo = userInfo;
                scpDB.updateAccount(ApplicationData.currentAccount);
                setLogProgress(70);

                // 更新班级信息
                initClassList(ApplicationData.currentAccount);
                getOrgSites();
                setLogProgress(90);
            }
            return loginResult != null && loginResult.state == 0;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * An IOException is only logged, so registration goes on with whatever files remain.
     */
    public void clearFiles() {
        try {
            LocalMemory.getInstance().clearFiles();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        loadPb = (ProgressBar) findViewById(R.id.wel_loading_pb);
        // Progress runs from 0 to 100; the steps used are 10, 20, 30, 50, 60, 70, 90 and 99.
        loadPb.setMax(100);
        loadPb.setProgress(1);


    }

    /**
     * Called from doInBackground on the worker thread and from onPostExecute; it does nothing
     * before initView has found the bar.
     */
    public void setLogProgress(int p) {
        if (loadPb != null) {
            loadPb.setProgress(p);
        }
    }

    /**
     * 获取部门信息
     */
    private void getOrgSites() {
        // Replaces ApplicationData.orgSite only when the server returns a list; null or a JSON
        // error keeps the old entries.
        try {
            List<OrgSite> orgSiteList = Community.getInstance(getContext()).getOrgSiteList();
            if (orgSiteList != null) {
                ApplicationData.orgSite.clear();
                ApplicationData.orgSite.addAll(orgSiteList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化中心页 item
     */
    private void initHomeItems(boolean flag) {
        // With flag true (network up), the server's items are written to the database, updated
        // when the id exists and inserted otherwise, and then used as the list. Any failure, for
        // example a null list making the loop throw, falls back to the database. With flag false
        // the database is read directly, and a null result leaves ApplicationData.itemList as it
        // was.
        List<Item> tmp = null;
        if (flag) {
            try {
                List<Item> itemlt = null;
                itemlt = Community.getInstance(getContext()).getItemList(PlatformAPI.Main_School_Homepage_Url);
                for (Item i : itemlt) {
                    // A failing item is skipped without stopping the rest.
                    try {
                        if (isItemExist(i.id + "", getContext()))
                            SCPDB.getHallDBInstance(getContext()).updateItem(i);
                        else
                            SCPDB.getHallDBInstance(getContext()).insertItem(i);
                    } catch (Exception e) {
                    }
                }
                tmp = itemlt;
            } catch (Exception e2) {
                e2.getMessage();
                Cursor cr = scpDB.query("item", null, null, null, null, null, null);

                tmp = Item.ItemTable.getItemList(cr);
            }
        } else {
            //首先查询数据库
            Cursor cr = scpDB.query("item", null, null, null, null, null, null);

            tmp = Item.ItemTable.getItemList(cr);
        }

        if (tmp != null) {
            ApplicationData.itemList.clear();
            ApplicationData.itemList.addAll(tmp);
        }
    }

    /**
     * True when the item table holds a row with this id; the cursor is closed on both non-null
     * outcomes.
     */
    private boolean isItemExist(String _id, Context context) {
        Cursor c = SCPDB.getHallDBInstance(context).query("item", null, "id=? ", new String[]{_id}, null, null, null);

        if (c == null)
            return false;
        c.moveToFirst();
        if (c.getCount() == 0) {
            c.close();
            return false;
        }

        c.close();
        return true;
    }

    /**
     * Runs the home-item load and the chosen sign-in off the UI thread, then routes to the next
     * screen on the UI thread.
     */
    class LoginOrRegistPlatformTask extends AsyncTask<Object, Integer, Boolean> {
        Bundle bundle;
        /**
         * Shadows the activity's Stat: doInBackground sets this copy to Stat_Tourist when offline,
         * and onPostExecute reads it to choose isLogin.
         */
        int Stat;

        public LoginOrRegistPlatformTask(Bundle b, int Stat) {
            bundle = b;
            this.Stat = Stat;

        }

        @Override
        protected Boolean doInBackground(Object... params) {
            boolean netStat = Tools.checkNetWorkStatus(getContext());
            // 初始化Item
            setLogProgress(10);
            initHomeItems(netStat);
            setLogProgress(20);
            Boolean result = true;
            // Offline, every stat becomes tourist and counts as success, so MainActivity opens
            // with isLogin false.
            if (!netStat) {
                Stat = Stat_Tourist;

                return result;
            }
            switch (Stat) {
                case Stat_ARL:
                    // Registration paths reset haveRegist, mark a first login and clear local
                    // files before registering.
                    haveRegist = false;
                    isFirst = true;
                    clearFiles();
                    result = ARL(bundle);

                    break;
                case Stat_RL:
                    haveRegist = false;
                    isFirst = true;
                    clearFiles();
                    result = RL();

                    break;
                case Stat_L:
                    result = L(bundle);
                    break;
                case Stat_Tourist:
                    result = true;
                    break;
                // No stat given: with no stored accounts, register and log in as new; otherwise
                // log in the first row the query returns.
                case -9:
                    Cursor cursor = scpDB.query("account", null, null, null,
                            null, null, null);
                    cursor.moveToFirst();
                    int accountCount = 0;
                    accountCount = cursor.getCount();
                    if (accountCount == 0) {
                        haveRegist = false;
                        isFirst = true;
                        clearFiles();
                        cursor.close();
                        result = RL();    //注册并登陆
                    } else {
                        setLogProgress(30);
                        com.zr.zzl.entity.Account account = com.zr.zzl.entity.Account.AccountTable.getAccount(cursor, false);
                        result = L2(account);
                    }

                    break;
                // Any other stat value skips sign-in and counts as success.
                default:
                    result = true;
                    break;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs even after a failed sign-in whenever some account was left current.
            if (ApplicationData.currentAccount != null) {
                PlatformApp.getInstance().initWeiboUtil();
            }

            setLogProgress(99);
            Intent intent = new Intent();
            Bundle b = new Bundle();
            // Failure closes this screen and refreshes the open account screen's list, or opens
            // GuideActivity with isShow when none is open.
            if (!result) {
                MyToast.getToast().showToast(getContext(), R.string.login_failed);
                closeOneAct(Tag);
                AccountActivity act = (AccountActivity) getAct("account");
                if (act != null) {
                    act.adapter.notifyDataSetChanged();
                } else {
                    intent.putExtra("isShow", true);
                    GuideActivity.launch(getContext(), intent);
                }
            } else {
                // An existing main screen is closed before a new one is launched.
                MainActivity act = (MainActivity) getAct("main");
                if (act != null) {
                    closeOneAct("main");
                }
                b.putBoolean("isfirst", isFirst);
                b.putBoolean("not", isFromNoti);
                if (Stat == Stat_Tourist) {
                    b.putBoolean("isLogin", false);
                } else
                    b.putBoolean("isLogin", true);

                intent.putExtras(b);
                MainActivity.launch(getContext(), intent);
                switchActIn();
                Intent serviceintent = new Intent(getContext(), MsgService.class);
                BroadcastSender.createInstance(getContext()).sendBroadcastToChangeHeart(300000);
                WelActivity.this.startService(serviceintent);
                // Closes this screen and the screens registered under regist, login and guide.
                WelActivity.this.closeOneAct(Tag);
                WelActivity.this.closeOneAct("regist");
                WelActivity.this.closeOneAct("login");
                closeOneAct("guide");

            }

        }
    }

    @Override
    protected void onDestroy() {
        // The location client runs until this screen goes; it holds the listener, and so this screen.
        mLocClient.unRegisterLocationListener(myListener);
        mLocClient.stop();
        super.onDestroy();
    }

    public class MyLocationListenner implements BDLocationListener {

        /**
         * Each fix is sent to the search for reverse geocoding and is also turned into an address
         * string that is only logged.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            if (location != null) {
                Double latitude = location.getLatitude();    //获取纬度信息
                Double longitude = location.getLongitude();    //获取经度信息
                // GeoPoint takes microdegrees: a latitude of 39.915 becomes 39915000, and the cast
                // drops any remaining fraction.
                search.reverseGeocode(new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6)));
                Location loc = new Location("gps");
                loc.setLatitude(location.getLatitude());
                loc.setLongitude(location.getLongitude());
                String str = "";
                try {
                    str = InvokeMaps.getIntance(getContext()).getLocation(loc);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Log.i("loc", str);
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * Returns this activity; the four dialog hooks below do nothing and return no listeners.
     */
    @Override
    public BaseActivity getContext() {
        return this;
    }

    @Override
    public void setDialogContent(android.app.AlertDialog alertDialog, int layoutId, String text) {
    }

    @Override
    public void setDialogTitle(android.app.AlertDialog alertDialog, int layoutId, String text) {
    }

    @Override
    public android.view.View.OnClickListener setPositiveClickListener(
            android.app.AlertDialog alertDialog, int layoutId, int actionOper) {
        return null;
    }

    @Override
    public android.view.View.OnClickListener setNegativeClickListener(
            android.app.AlertDialog alertDialog, int layoutId, int actionOper) {
        return null;
    }

    /**
     * Only address results are handled; the other search callbacks ignore their results.
     */
    public class MySearchListener implements MKSearchListener {

        @Override
        public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {

        }

        @Override
        public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {

        }

        @Override
        public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {

        }

        @Override
        public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {

        }

        @Override
        public void onGetPoiDetailSearchResult(int arg0, int arg1) {

        }

        @Override
        public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {

        }

        @Override
        public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {

        }


        @Override
        public void onGetAddrResult(MKAddrInfo result, int error) {
            //获取地址信息; an error comes without one
            if (result == null) {
                return;
            }
            MKGeocoderAddressComponent addressComponent = result.addressComponents;
            String city = addressComponent.city;
            // A null or empty city leaves the previous curSite in place.
            if (city != null && !city.equals("")) {

                ApplicationData.curSite = addressComponent.city;
            }
        }


    }


}
