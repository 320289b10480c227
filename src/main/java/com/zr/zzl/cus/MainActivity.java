/*
 * Runs the app's main screen: a view flipper whose six pages (home, friends, personal info,
 * settings, messages, my classes) are addressed directly by the Main_Child_* index constants, each
 * wired up once by its init method during onCreate and refreshed later through public update
 * methods, with the static mInstance pointing at the live activity. Page contents are the shared
 * lists in ApplicationData, which the adapters wrap; changing those lists and re-notifying the
 * adapters is how every refresh works. Message lists are rebuilt from the local database by
 * initMsgData, which posts its UI work through a main-thread Handler. Picture changes flow from a
 * source dialog through the gallery or camera, an optional crop and an AsyncTask upload; other
 * tasks log out, start data loading, log in and download and install an update package. Init order
 * matters: mHandle and inflater must exist before initView, and the friend page must be built
 * before anything that touches its overlay layout.
 */
package com.zr.zzl.cus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.weibo.oauthv1.OAuthV1;
import com.umeng.analytics.MobclickAgent;
import com.zr.PlatformAPI;
import com.zr.connection.Community;
import com.zr.connection.IOWriter;
import com.zr.zzl.anim.Rotate3dAnimation;
import com.zr.zzl.cache.ImageCache;
import com.zr.zzl.cache.TxTCache;
import com.zr.zzl.cus.base.BaseActivity;
import com.zr.zzl.cus.base.MyToast;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.db.SCPDB;
import com.zr.zzl.entity.Classes;
import com.zr.zzl.entity.F_Group;
import com.zr.zzl.entity.Item;
import com.zr.zzl.entity.Msg;
import com.zr.zzl.entity.UserInfo;
import com.zr.zzl.tools.FileTools;
import com.zr.zzl.tools.Tools;
import com.zr.zzl.weiboband.BindAccountDB;
import com.zr.zzl.weiboband.BindingAccount;
import com.zr.zzl.widget.FixedViewFlipper;
import com.zr.zzl.widget.GuideGallery;
import com.zr.zzl.widget.PicView;
import com.zr.zzl.zxing.TD_Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

public class MainActivity extends BaseActivity {

	/**
	 * Index of the page last passed to showChildView; onBackPressed uses it to decide between
	 * returning to the home page and the exit sequence.
	 */
	public int current_Index=0;
	
	/**
	 * Set to the live instance in onCreate and set back to null when the user exits with a double
	 * back press, so holders must check for null.
	 */
	public static MainActivity mInstance;
	public boolean isLogin=false;
	
	public static final String Tag="main";
	
	/**
	 * These values are used directly as child positions in viewFlipper (getChildAt and
	 * setDisplayedChild), so the main layout must hold its six pages in exactly this order.
	 */
	public static final int Main_Child_Home=0;//首页
	public static final int Main_Child_Friend=1;//联系人
	public static final int Main_Child_Personal=2;//个人信息
	public static final int Main_Child_Setting=3;//设置
	public static final int Main_Child_MSG=4;//消息
	public static final int Main_Child_MyClass=5;//我的班级
	
	InvokeMaps invokeMaps=null;
	
	public PlatformApp platformApp;
	
	public boolean isFirst=false;
	
	/**
	 * Inflated in this order into the home page's inner flipper; position 0 must be the home grid
	 * layout because initSchoolChildView_homepage2 reads mainViews.get(0).
	 */
	private int[] schoolViewIds={
			R.layout.main_homepage2,R.layout.main_bar,R.layout.main_more,
	};
	
	/**
	 * Receives the views inflated from schoolViewIds, in the same order.
	 */
	private List<View> mainViews=new ArrayList<View>();
	
	private FixedViewFlipper viewFlipper;
	private FixedViewFlipper schooViewFlipper;
	
	private RelativeLayout layout;
	
	private GridView homeGridV;
	private HomeGridVAdapter gAdapter;
	
	private LayoutInflater inflater;
	
	private ExpandableListView friendListV;
	public FriendsTwoLevelAdapter adapter;
	
	private ListView msgListV;
	public MsgAdapter msgAdapter;
	
	private ListView requestListV;
	public RequestMsgAdapter reAdapter;
	
	private ListView sysListV;
	public SysMsgAdapter sysmsgAdapter;
	
	private ViewPager msg_viewPager;
	
	private ImageView msg_tap;
	
	private TextView tv_msg;
	private TextView tv_request;
	private TextView tv_sys;
	
	private TextView nameTV;
	private TextView rnameTV;
	private TextView emailTV;
	private TextView phoneTV;
	private TextView birthTV;
	private TextView areaTV;
	private TextView introTV;
	private TextView identityTV;
	private ImageView head;
	private ImageView sex;
	private PicView picView;
	
    private LinearLayout versionProgressLayout;
    private TextView progressTv;
    private ImageView newImgV;
	
	private TextView accountTV;
	
    public TextView qqbandingTV;
    public TextView sinabandingTV;
    
	private RelativeLayout qqLayout;
	private RelativeLayout sinaLayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout cacheLayout;
	private RelativeLayout versionLayout;
	private RelativeLayout aboutLayout;
	private RelativeLayout helpLayout;
	
	ListView classListV;
	ClassesAdapter classAdapter;
	
	int imgWidth;
	int screenWidth ;
	int offSet;
	
	/**
	 * X offsets in pixels of the message-tab indicator under the first, second and third tab;
	 * computed in initData and used as from/to values of the page-change animations.
	 */
	int one ;
	int two ;
	int three;
	
	//初始化数据
	void initData(){
		// Width of the indicator drawable, needed to centre it inside a tab that is one third of
		// the screen wide.
		imgWidth=BitmapFactory.decodeResource(getResources(), R.drawable.tap).getWidth();
		
		screenWidth=getWindowManager().getDefaultDisplay().getWidth();
		
		// Gap left in each third after the indicator; for example a 720 px screen with a 60 px
		// indicator gives offSet 180, so one is 90, two is 240+90=330 and three is 480+90=570, the
		// left edge of a centred indicator in each third.
		offSet=screenWidth/3-imgWidth;
		
		one=offSet/2;
		two=(screenWidth/3+one);
		three=(screenWidth/3)*2+one;
		
		// Moves the indicator from 0 to one so it starts centred under the first tab; fill-after
		// keeps it there after the 300 ms animation ends.
		TranslateAnimation animation=new TranslateAnimation(0, offSet/2, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		msg_tap.startAnimation(animation);
	}
	
    /**
     * Callers may pass null and get an empty intent; any extras such as "not", "isfirst" or
     * "isLogin" are read by onCreate, onStart or onNewIntent.
     */
    public static void launch(Context c, Intent intent) {
    	
    	if(intent == null) {
            intent = new Intent();
    	}
    	
    	intent.setClass(c, MainActivity.class);
    	// With SINGLE_TOP an instance already at the top of the task receives onNewIntent instead
    	// of a second instance being created.
    	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	c.startActivity(intent);
    }
	
	/*
	 * 头像与背景传值的切换标志位
	 */
	public int alter_type=-1;

	/**
	 * Values stored in alter_type by the head and background click handlers, deciding which view
	 * shows the new picture, which crop shape is requested and which upload AlterHeadTask
	 * performs.
	 */
	public static final int Alter_Type_Head=0;
	public static final int Alter_Type_Back=1;
	
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this activity under Tag so closeOneAct(Tag) and finishAllActs can close it
		// later.
		addActMap(MainActivity.Tag, this);
		
		// mHandle must be set before initView runs, because initView calls loadData whose
		// LoadDataTask sends messages through mHandle.
		if(mHandle == null)
			mHandle = MsgHandler.getHandler(this);
		
		mInstance=this;
		
		// The shared InvokeMaps instance gets its handler initialised here, before any page is
		// built.
		invokeMaps=InvokeMaps.getIntance(getContext());
		invokeMaps.initHandler();
		
		platformApp=PlatformApp.getInstance();
		
		// Launch flags: "isfirst" defaults to false and "isLogin" to false when absent.
		Bundle b=getIntent().getExtras();
		if(b!=null){
			isFirst=b.getBoolean("isfirst",false);
			isLogin=b.getBoolean("isLogin");
		}
		
		// The inflater must exist before initView, since initSchoolView inflates its inner pages
		// through getView.
		inflater=(LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		
		setContentView(R.layout.main);

		// Builds all six pages and chooses the first visible one; needs the content view set by
		// the line above.
		initView();
		
		// Closes the screens registered as cert, regist and guide, so back from here does not
		// return to them.
		closeOneAct("cert");
		closeOneAct("regist");
		closeOneAct("guide");
	}
	
	/**
	 * Makes sure an image named after the current account plus "_td.png" exists in the image
	 * cache; does nothing when no account is logged in.
	 */
	public void initTDCard(){
		if(ApplicationData.currentAccount!=null){
			String tdName=ApplicationData.currentAccount.name+"_td.png";
			Bitmap bm=null;
			try {
				bm=ImageCache.getInstance().getUnSyncImgCachFromDisk(getContext(), tdName);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			// On a cache miss, or when reading the disk cache threw, the image is generated by
			// TD_Utils from the text IOWriter.getUser builds from userInfo, and stored only if
			// generation returned a bitmap.
			if(bm==null){
				String text=IOWriter.getUser(ApplicationData.currentAccount.userInfo);
				bm=TD_Utils.createImage(text);
				if(bm!=null){
					ImageCache.getInstance().setImgKey2(tdName, bm);
				}
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		
		// When the launching intent carries "not" set to true, the messages page is shown on every
		// start until the flag is cleared below.
		Bundle b=getIntent().getExtras();
		if(b!=null){
			if(b.getBoolean("not")){
				showChildView(MainActivity.Main_Child_MSG);
			}
			
			Intent intent=getIntent();
			// getExtras hands back a Bundle, so the cleared flag is written back with putExtras;
			// otherwise each later onStart would jump to the messages page again.
			b.putBoolean("not", false);
			intent.putExtras(b);
		}
		
		// Refreshes the account name on the settings page each time the activity becomes visible,
		// since accountTV is created during onCreate.
		updateAccountView();
	}

	//首页默认显示
	public void initView() {
		// Pages are wired in this order; the friend page must come before my-classes because the
		// my-classes menu button reads layout, which initFriendView assigns.
		viewFlipper=(FixedViewFlipper) findViewById(R.id.main_viewflipper);
		initChildView(Main_Child_Home);
		initChildView(Main_Child_MSG);
		initChildView(Main_Child_Friend);
		initChildView(Main_Child_Personal);
		initChildView(Main_Child_Setting);
		initChildView(Main_Child_MyClass);
		
		// Starts loading only when an account is logged in; the task posts its messages through
		// mHandle.
		loadData();
		
		MobclickAgent.onEvent(getContext(), "product_recommend");
		
		// Opens on the messages page when launched with "not" true, otherwise on the home page; no
		// extras also means the home page.
		Bundle b=getIntent().getExtras();
		if(b!=null){
			boolean isNoti=b.getBoolean("not",false);
			if(isNoti){
				showChildView(Main_Child_MSG);
			}else{
				showChildView(Main_Child_Home);
			}
		}else{
			showChildView(Main_Child_Home);
		}
	}
	
	/*
	 * 初始化数据
	 */
	public void loadData(){
		// Without a current account nothing is loaded and LoadDataTask never runs.
		if(ApplicationData.currentAccount!=null)
		new LoadDataTask().execute();
	}
	
	/**
	 * Dispatches one page index to its init method; indices outside 0..5 are ignored.
	 */
	public void initChildView(int viewIndex) {
		switch (viewIndex) {
		case Main_Child_Home:
			initSchoolView();
			break;
		case Main_Child_Friend:
			initFriendView();
			break;
		case Main_Child_Personal:
			initPersonalView();
			break;
		case Main_Child_MSG:
			initMsgView();
			break;
		case Main_Child_Setting:
			initSettingView();
			break;
		case Main_Child_MyClass:
			initMyClassView();
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing until viewFlipper is set by initView; otherwise records the index and flips to
	 * the page of that position.
	 */
	public void showChildView(int childIndex) {
		if (viewFlipper != null) {
			current_Index=childIndex;
			// Going home always resets the inner home flipper to its first page.
			if(childIndex==MainActivity.Main_Child_Home&&schooViewFlipper!=null){
				schooViewFlipper.setDisplayedChild(0);
			}else if(childIndex==MainActivity.Main_Child_MyClass){
			}else if(childIndex==MainActivity.Main_Child_MSG){
			}else if(childIndex==MainActivity.Main_Child_Friend){
				// The friend list is re-bound to ApplicationData.friendList and its selection
				// cleared on every visit.
				updateFriendView();
			}
			viewFlipper.setDisplayedChild(childIndex);
		}
	}

	//------------------学校页面---------------------------------
	
	//初始化学校页面
	public void initSchoolView() {
		// The home page is child 0 of the outer flipper; its three inner pages are inflated and
		// added to a second flipper.
		View view = viewFlipper.getChildAt(MainActivity.Main_Child_Home);
		view.findViewById(R.id.btn_menuslide).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu width is 40 dp converted to pixels, for example 80 px at density 2.0;
				// the menu opens with no transition animation.
				int width=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
				SlideoutActivity.prepare(getContext(), R.id.inner_content, width);
				startActivity(new Intent(getContext(), MenuActivity.class));
				overridePendingTransition(0, 0);
			}
		});
		schooViewFlipper=(FixedViewFlipper) view.findViewById(R.id.main_school_viewpager);
		// Each inflated page goes into mainViews as well, so the per-page init methods can find it
		// by position.
		int len=schoolViewIds.length;
		for(int i=0;i<len;i++){
			View v=getView(schoolViewIds[i]);
			mainViews.add(v);
			schooViewFlipper.addView(v);
		}
		schooViewFlipper.setDisplayedChild(0);
		
		initSchoolChildView();
	}
	
	private void initSchoolChildView(){
		initSchoolChildView_homepage2();
		initSchoolChildView_Bar();
		initSchoolChildView_More();
	}

	/**
	 * Relies on initSchoolView having created gAdapter; calling it earlier throws
	 * NullPointerException.
	 */
	public void updateHomeView(){
		gAdapter.notifyDataSetChanged();
	}
	
	public void initSchoolChildView_homepage2(){
		
		// Position 0 of mainViews is the main_homepage2 layout, the first entry of schoolViewIds.
		View view=mainViews.get(0);
		homeGridV=(GridView) view.findViewById(R.id.homep_gridv);
		gAdapter=new HomeGridVAdapter(ApplicationData.itemList,this);
		homeGridV.setAdapter(gAdapter);
		
		homeGridV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Items are of type 0 for a web page, 1 for the sign-up site list and 3 for a web
				// page without the URL check; a null item or any other type does nothing.
				Item item=(Item) arg0.getAdapter().getItem(arg2);
				if(item!=null){
					// Type 0 opens the web view only when the URL is non-empty.
					switch (item.type) {
					case 0:
						//网页，需有地址
						if(item.url!=null&&!item.url.equals("")){
							Intent intent=new Intent();
							Bundle b=new Bundle();
							b.putString("url", item.url);
							intent.putExtras(b);
							WebViewActivity.launch(getContext(), intent);
							switchActIn();
						}
						break;
					case 1:
						//报名点
						if(ApplicationData.orgSite==null||ApplicationData.orgSite.size()==0){
							MyToast.getToast().showToast(getContext(), "没有报名点信息");
						}else{
							ApplysiteActivity.launch(getContext(), null);
							switchActIn();
						}
						break;
					// Unlike type 0, the URL is passed on as it is, null or empty included.
					case 3:
						Intent intent=new Intent();
						Bundle b=new Bundle();
						b.putString("url", item.url);
						intent.putExtras(b);
						WebViewActivity.launch(getContext(), intent);
						switchActIn();
						break;
					default:
						break;
					}
				}
			}
		});
		
		//定位跳转
		view.findViewById(R.id.main_homepage2_btn_location).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Same sign-up site check as grid item type 1.
				if(ApplicationData.orgSite==null||ApplicationData.orgSite.size()==0){
					MyToast.getToast().showToast(getContext(), "没有报名点信息");
				}else{
					ApplysiteActivity.launch(getContext(), null);
					switchActIn();
				}
			}
		});
		
		//微博跳转
		view.findViewById(R.id.main_homepage2_btn_sina).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent=new Intent();
				Bundle b=new Bundle();
				// Opens the fixed PlatformAPI.Perosonal_WB_Url in SinaWebActivity.
				b.putString("url", PlatformAPI.Perosonal_WB_Url);
				intent.putExtras(b);
				SinaWebActivity.launch(getContext(), intent);
				switchActIn();
			}
		});
	}
	
	/**
	 * Left empty, as is initSchoolChildView_More; both inner pages are shown as inflated with no
	 * listeners.
	 */
	public void initSchoolChildView_Bar() {
		
	}
	
	public void initSchoolChildView_More() {
	}
	
	//----------------朋友页面-------------------------------
	
	public static int friendGroupPosition;
	/**
	 * friendGroupPosition and friendChildPosition hold the selected friend row; -1 in either means
	 * nothing is selected, and every menu action resets both before refreshing.
	 */
	public static int friendChildPosition;
	
	/**
	 * Re-binds the adapter to the current ApplicationData.friendList and clears the selection;
	 * notifyDataSetInvalidated followed by notifyDataSetChanged makes the list rebuild its rows.
	 */
	public void updateFriendView(){
		friendGroupPosition=-1;
		friendChildPosition=-1;
		adapter.setData(ApplicationData.friendList);
		adapter.notifyDataSetInvalidated();
		adapter.notifyDataSetChanged();
	}
	
	public void initFriendView(){
		friendGroupPosition=-1;
		friendChildPosition=-1;
		
		// The friend page is child 1 of the outer flipper.
		View view=viewFlipper.getChildAt(MainActivity.Main_Child_Friend);
		view.findViewById(R.id.btn_menuslide).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the friend menu overlay first, so it is not still showing when the page is
				// next displayed.
				if(layout.getVisibility()==View.VISIBLE){
					layout.setVisibility(View.GONE);
				}
				int width=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
				SlideoutActivity.prepare(getContext(), R.id.inner_content, width);
				startActivity(new Intent(getContext(), MenuActivity.class));
				overridePendingTransition(0, 0);
				
				friendGroupPosition=-1;
				friendChildPosition=-1;
				adapter.notifyDataSetChanged();
			}
		});
		
		// The overlay holding create, add, delete, rename and cancel; onBackPressed and the
		// my-classes page also read it.
		layout=(RelativeLayout) view.findViewById(R.id.friend_layout);
		
		// Returning true consumes every touch on the overlay, so taps do not reach the list
		// beneath it while it is shown.
		layout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		// Toggles the overlay and clears any selected friend first.
		view.findViewById(R.id.btn_menumore).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				friendGroupPosition=-1;
				friendChildPosition=-1;
				adapter.notifyDataSetChanged();
				
				if(layout.getVisibility()==View.VISIBLE){
					layout.setVisibility(View.GONE);
				}else{
					layout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Type 1 with a null "fg" extra asks FriendTeamActivity for a new group.
		view.findViewById(R.id.friend_creat).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				layout.setVisibility(View.GONE);
				Intent intent=new Intent();
				Bundle b=new Bundle();
				b.putInt("type", 1);
				b.putSerializable("fg", null);
				intent.putExtras(b);
				FriendTeamActivity.launch(getContext(), intent);
				switchActIn();
				
				friendGroupPosition=-1;
				friendChildPosition=-1;
				adapter.notifyDataSetChanged();
			}
		});
		
		view.findViewById(R.id.friend_btn_friendadd).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				layout.setVisibility(View.GONE);
				FriendSearchActivity.launch(getContext(), new Intent());
				
				friendGroupPosition=-1;
				friendChildPosition=-1;
				adapter.notifyDataSetChanged();
				
				switchActIn();
			}
		});
		
		view.findViewById(R.id.friend_delete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				layout.setVisibility(View.GONE);
				
				// With one group or fewer nothing can be deleted; type 1 opens the group list for
				// deletion.
				if(ApplicationData.fgList.size()<=1){
					MyToast.getToast().showToast(getContext(), "没有可删除的分组！");
				}else{
					Intent intent=new Intent();
					Bundle b=new Bundle();
					b.putInt("type", 1);
					intent.putExtras(b);
					FriendTeamListActivity.launch(getContext(), intent);
					switchActIn();
					
					friendGroupPosition=-1;
					friendChildPosition=-1;
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		view.findViewById(R.id.friend_rename).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				layout.setVisibility(View.GONE);
				
				if(ApplicationData.fgList.size()<=1){
					MyToast.getToast().showToast(getContext(), "没有可重命名的分组！");
				}else{
					Intent intent=new Intent();
					Bundle b=new Bundle();
					// Type 0 opens the same group list for renaming; it also needs more than one
					// group.
					b.putInt("type", 0);
					intent.putExtras(b);
					FriendTeamListActivity.launch(getContext(), intent);
					switchActIn();
					
					friendGroupPosition=-1;
					friendChildPosition=-1;
					adapter.notifyDataSetChanged();
				}
			}
		});
		
		view.findViewById(R.id.friend_cancle).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				layout.setVisibility(View.GONE);
				friendGroupPosition=-1;
				friendChildPosition=-1;
				adapter.notifyDataSetChanged();
			}
		});
		
		// Looked up on the whole activity rather than on the friend page view; the ID must be
		// unique in the main layout for this to find the right list.
		friendListV=(ExpandableListView) findViewById(R.id.friend_listv);
		friendListV.setChildDivider(getResources().getDrawable(R.drawable.divider_line));
		friendListV.setGroupIndicator(null);
		
		friendListV.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				// Positions come from tags on the clicked row rather than from the callback
				// arguments, so the adapter must set both tags on each child view.
				friendGroupPosition=(Integer) v.getTag(R.id.groupposition);
				int childposition=(Integer) v.getTag(R.id.childposition);
				// Clicking the selected child again deselects it (for example child 2 then child 2
				// gives -1); any other child becomes the selection.
				if(friendChildPosition==childposition){
					friendChildPosition=-1;
				}else{
					friendChildPosition=childposition;
				}
				adapter.notifyDataSetChanged();
				return true;
			}
		});
		
		friendListV.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				
				// A group click clears the selection; returning false lets the list still expand
				// or collapse the group.
				friendGroupPosition=-1;
				friendChildPosition=-1;
				adapter.notifyDataSetChanged();
				
				return false;
			}
		});
		
		// The adapter holds both lists, which stay index-aligned: friendList.get(i) holds the
		// members of fgList.get(i).
		adapter=new FriendsTwoLevelAdapter(getContext(),ApplicationData.friendList,ApplicationData.fgList,R.layout.item_friend_group,R.layout.item_friend);
		friendListV.setAdapter(adapter);
	}
	
	/**
	 * Requires a valid selection; with either position at -1 the get or remove call throws
	 * IndexOutOfBoundsException.
	 */
	public void deleteFriend(){
		if(adapter!=null){
			ApplicationData.friendList.get(friendGroupPosition).remove(friendChildPosition);
			
			friendGroupPosition=-1;
			friendChildPosition=-1;
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Appends the group and a matching empty member list, so both lists grow by one and stay
	 * index-aligned.
	 */
	public void createTeam(F_Group fg){
		if(adapter!=null){
			ApplicationData.fgList.add(fg);
			ArrayList<UserInfo> friendList=new ArrayList<UserInfo>();
			ApplicationData.friendList.add(friendList);
			updateFriendView();
		}
	}
	
	
	/**
	 * Replaces the group at pos in place; members are left untouched.
	 */
	public void renameTeam(int pos,F_Group fg){
		if(adapter!=null){
			ApplicationData.fgList.set(pos, fg);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Only refreshes the list; fg is not used here.
	 */
	public void deleteTeam(F_Group fg){
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * pos -1 cancels the move; otherwise the selected friend moves to group pos.
	 */
	public void friendGrouping(int pos){
		if(adapter!=null){
			if(pos==-1){
				friendGroupPosition=-1;
				friendChildPosition=-1;
				adapter.notifyDataSetChanged();
			}else{
				// When the friend already belongs to group pos nothing is moved; otherwise the
				// user is removed from its group and appended to the end of group pos, which needs
				// a valid selection.
				if(friendGroupPosition!=pos){
					UserInfo f=ApplicationData.friendList.get(friendGroupPosition).get(friendChildPosition);
					ApplicationData.friendList.get(friendGroupPosition).remove(friendChildPosition);
					ApplicationData.friendList.get(pos).add(f);
				}
				friendGroupPosition=-1;
				friendChildPosition=-1;
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	
	//-----------------个人信息页面------------------------------
	
	/*
	 * 相机IMAGE_FILE_LOCATION
	 */
    private static final int PIC_TAKE_PHONE = 2;
    /**
     * Shared temporary file for the camera photo and the crop output; both intents write to
     * imageUri built from this path.
     */
    private static String IMAGE_FILE_LOCATION="file:///sdcard/temp.jpg";//temp file  
    private Uri imageUri;//The Uri to store the big bitmap
    private static final int PIC_ALBUM=3;
    
    /**
     * The personal page is child 2; imageUri is set here, before any picture dialog can be opened.
     */
    public void initPersonalView(){
    	imageUri=Uri.parse(IMAGE_FILE_LOCATION);
    	
    	View view=viewFlipper.getChildAt(MainActivity.Main_Child_Personal);
    	view.findViewById(R.id.btn_menuslide).setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			int width=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
                SlideoutActivity.prepare(getContext(), R.id.inner_content, width);
                startActivity(new Intent(

                		getContext(), MenuActivity.class));
                overridePendingTransition(0, 0);
    		}
    	});
    	
    	view.findViewById(R.id.personal_btn_person).setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			PersonalAlterActivity.launch(getContext(), null);
    			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    		}
    	});
    	
    	// Tapping the background picture or the head picture records which one is changing in
    	// alter_type before showing the source dialog.
    	picView=(PicView) view.findViewById(R.id.personal_picview);
    	picView.setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			alter_type=Alter_Type_Back;
    			showDialog(DIALOG_PIC_SOURCE);
    		}
    	});
    	
    	head=(ImageView) view.findViewById(R.id.personal_imgv_head);
    	head.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {
    			alter_type=Alter_Type_Head;
    			showDialog(DIALOG_PIC_SOURCE);
    		}
    	});
    	sex=(ImageView) view.findViewById(R.id.personal_imgv_sex);
    	nameTV=(TextView) view.findViewById(R.id.personal_tv_name);
    	rnameTV=(TextView) view.findViewById(R.id.personal_tv_rname);
    	areaTV=(TextView) view.findViewById(R.id.personal_tv_area);
    	introTV=(TextView) view.findViewById(R.id.personal_tv_intro);
    	emailTV=(TextView) view.findViewById(R.id.personal_tv_email);
    	phoneTV=(TextView) view.findViewById(R.id.personal_tv_phone);
    	birthTV=(TextView) view.findViewById(R.id.personal_tv_birth);
    	identityTV=(TextView) view.findViewById(R.id.personal_imgv_identity);
    	
    	updatePersonalView();
    }
    
    /**
     * Does nothing before initPersonalView has found the views, or while no account or user info
     * exists.
     */
    public void updatePersonalView(){
    	if(nameTV!=null&&ApplicationData.currentAccount!=null&&ApplicationData.currentAccount.userInfo!=null){
    		
    		// Identity 1 or 2 selects the teacher label, 3 student, 4 patriarch, and any other
    		// value hides the label.
    		if(ApplicationData.currentAccount.userInfo.identity==1||ApplicationData.currentAccount.userInfo.identity==2){
    			identityTV.setText(R.string.teacher);
    		}else if(ApplicationData.currentAccount.userInfo.identity==3){
    			identityTV.setText(R.string.student);
    		}else if(ApplicationData.currentAccount.userInfo.identity==4){
    			identityTV.setText(R.string.patriarch);
    		}else{
    			identityTV.setVisibility(View.GONE);
    		}
    		
    		identityTV.setVisibility(View.GONE);
    		
    		nameTV.setText(ApplicationData.currentAccount.userInfo.uName);
    		rnameTV.setText(Tools.getStringFromRes(getContext(), R.string.name)+"   "+(ApplicationData.currentAccount.userInfo.rName==null?"":ApplicationData.currentAccount.userInfo.rName));
    		if(ApplicationData.currentAccount.userInfo.addr!=null){
    			areaTV.setText(Tools.getStringFromRes(getContext(), R.string.area2)+"   "+ApplicationData.currentAccount.userInfo.addr);
    		}
    		// A null, empty or literal "null" signature falls back to a fixed default text.
    		String sign=null;
    		if(ApplicationData.currentAccount.userInfo.sign==null||
    				ApplicationData.currentAccount.userInfo.sign.equals("")||
    				ApplicationData.currentAccount.userInfo.sign.equals("null")){
    			sign="生命在于运动";
    		}else{
    			sign=ApplicationData.currentAccount.userInfo.sign;
    		}
    		introTV.setText(sign);
    		emailTV.setText(Tools.getStringFromRes(getContext(), R.string.email2)+"   "+ApplicationData.currentAccount.userInfo.email);
    		phoneTV.setText(Tools.getStringFromRes(getContext(), R.string.phone2)+"   "+ApplicationData.currentAccount.userInfo.phone);
    		birthTV.setText(Tools.getStringFromRes(getContext(), R.string.birth2)+"   "+ApplicationData.currentAccount.userInfo.birth);
    		// Sex 0 shows the woman icon and any other value the man icon.
    		if(ApplicationData.currentAccount.userInfo.sex==0){
    			sex.setImageResource(R.drawable.img_woman);
    		}else{
    			sex.setImageResource(R.drawable.img_man);
    		}
    		
    		// Shows the default head first, then a cached bitmap if available; on a cache miss
    		// loadImg fetches the image into head with the same default. An exception from the
    		// cache lookup leaves headBM null and so also goes to loadImg.
    		String headUrl=ApplicationData.currentAccount.userInfo.head;
    		head.setImageResource(R.drawable.person_head);
    		if(headUrl!=null&&!headUrl.equals("")){
    			Bitmap headBM=null;
	    		try {
					headBM=ImageCache.getInstance().getUnSyncImgCach(getContext(), headUrl);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if(headBM==null){
					ImageCache.getInstance().loadImg(headUrl, head,R.drawable.person_head);
    		    }else{
    		    	head.setImageBitmap(headBM);
    		    }
    		}else{
				head.setImageResource(R.drawable.person_head);
    		}
    		
    		
    		// Same three-step handling for the background: default, cached bitmap, then loadImg.
    		String back=ApplicationData.currentAccount.userInfo.back;
    		picView.setImageResource(R.drawable.bg_homepage);
			if(back!=null&&!back.equals("")){
				Bitmap backBM=null;
				try {
					backBM=ImageCache.getInstance().getUnSyncImgCach(getContext(), back);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				if(backBM==null){
					ImageCache.getInstance().loadImg(back, picView, R.drawable.bg_homepage);
				}else{
		    		picView.setImageBitmap(backBM);
		    	}
			}else{
				picView.setImageResource(R.drawable.bg_homepage);
			}
    	}
    	
    }
	
	//-----------消息页面----------------------------
	
	//初始化
	void init() {
		
		// Builds the three message sub-pages; listViews positions 0, 1 and 2 are chat messages,
		// requests and system messages, matching the three tabs.
		LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
			
		View view1 = inflater.inflate(R.layout.child_msg, null);
		View view2 = inflater.inflate(R.layout.child_request, null);
		View view3 = inflater.inflate(R.layout.child_sys, null);
		
		listViews=new ArrayList<View>();
		listViews.add(view1);
		listViews.add(view2);
		listViews.add(view3);
		msg_viewPager.setAdapter(new ViewPagerAdapter(getContext(),listViews));
		
		// Slides the indicator from the old tab's offset to the new one, using currentPage for the
		// start position.
		msg_viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				TranslateAnimation animation=null;
				
				// For example moving from page 0 to page 2 animates from one to three, 90 to 570
				// px on a 720 px screen.
				switch (arg0) {
				case 0:
					
					if(currentPage==1){
						animation=new TranslateAnimation(two, one, 0, 0);
					}else if(currentPage==2){
						animation=new TranslateAnimation(three, one, 0, 0);
					}
					break;
				case 1:
					if(currentPage==0){
						animation=new TranslateAnimation(one, two, 0, 0);
					}else if(currentPage==2){
						animation=new TranslateAnimation(three, two, 0, 0);
					}
					break;
				case 2:
					
					if(currentPage==0){
						animation=new TranslateAnimation(one, three, 0, 0);
					}else if(currentPage==1){
						animation=new TranslateAnimation(two, three, 0, 0);
					}
					
				}
				// currentPage is updated before the animation starts, so the next page change
				// begins from this page.
				currentPage=arg0;
				animation.setDuration(300);
				animation.setFillAfter(true);
				msg_tap.startAnimation(animation);
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		initMsgViews();
	}
	
	/**
	 * Requires init to have filled listViews; each sub-page holds a list with the same info_listv
	 * ID.
	 */
	private void initMsgViews(){
		
		msgListV=(ListView) listViews.get(0).findViewById(R.id.info_listv);
		msgAdapter=new MsgAdapter(getContext(),ApplicationData.msgList);
		msgListV.setAdapter(msgAdapter);
		msgListV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Only messages of type "2" open the chat screen; other types and a null type are
				// ignored.
				Msg msg=(Msg) arg0.getAdapter().getItem(arg2);
				if(msg!=null){
					Intent intent=new Intent();
					Bundle b=new Bundle();
					if(msg.type!=null){
						if(msg.type.equals("2")){
							b.putSerializable("msg", msg);
							b.putBoolean("isGroupSend", false);
							intent.putExtras(b);
							TalkMsgActivity.launch(getContext(), intent);
							switchActIn();
						}
					}
				}
			}
		});

		// Request messages are shown but have no click handler.
		requestListV=(ListView) listViews.get(1).findViewById(R.id.info_listv);
		reAdapter=new RequestMsgAdapter(getContext(),ApplicationData.requestMsgList);
		requestListV.setAdapter(reAdapter);
		
		sysListV=(ListView) listViews.get(2).findViewById(R.id.info_listv);
		sysmsgAdapter=new SysMsgAdapter(getContext(),ApplicationData.sysMsgList);
		sysListV.setAdapter(sysmsgAdapter);
		// A long press marks the row as selected in the adapter and consumes the event.
		sysListV.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				sysmsgAdapter.setSelectedPositon(arg2);
				sysmsgAdapter.notifyDataSetChanged();
				return true;
			}
		});
	}
	
	/**
	 * Message sub-pages and the index of the tab the indicator currently sits under.
	 */
	List<View> listViews;
	int currentPage = 0;
	
	/**
	 * Unread chat count last shown in the message tab, stored by updateMsgShow.
	 */
	public int cc=0;
	
	/**
	 * The messages page is child 4; msg_tap must be found before initData and msg_viewPager before
	 * init, since both are used there.
	 */
	public void initMsgView() {
		View view = viewFlipper.getChildAt(MainActivity.Main_Child_MSG);
		view.findViewById(R.id.btn_menuslide).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						int width=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
						SlideoutActivity.prepare(getContext(), R.id.inner_content, width);
						startActivity(new Intent(getContext(), MenuActivity.class));
						overridePendingTransition(0, 0);
					}
				});
		
		// Only redraws the chat list; no message is changed.
		view.findViewById(R.id.btn_ignore).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				msgAdapter.notifyDataSetChanged();
			}
		});

		msg_tap = (ImageView) view.findViewById(R.id.info_img);

		tv_msg = (TextView) view.findViewById(R.id.info_tv_msg);
		tv_request = (TextView) view.findViewById(R.id.info_tv_request);
		tv_sys = (TextView) view.findViewById(R.id.info_tv_sys);

		tv_msg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				msg_viewPager.setCurrentItem(0);
			}
		});
		tv_request.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				msg_viewPager.setCurrentItem(1);
			}
		});
		tv_sys.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				msg_viewPager.setCurrentItem(2);
			}
		});

		msg_viewPager = (ViewPager) view.findViewById(R.id.info_viewpager);
		initData();
		init();
	}
	
	/**
	 * Created with the activity on the main thread, so runnables posted from initMsgData run on
	 * the main thread.
	 */
	private Handler handle=new Handler();
	
	/**
	 * Puts the count in parentheses after the tab label, for example 3 requests gives the request
	 * label followed by "(3)"; zero shows the bare label. Needs initMsgView to have created both
	 * adapters.
	 */
	public void updateMsgCounts(){
		
		if(reAdapter.getCount()>0){
			tv_request.setText(Tools.getStringFromRes(getContext(), R.string.request)+"("+reAdapter.getCount()+")");
		}else{
			tv_request.setText(Tools.getStringFromRes(getContext(), R.string.request));
		}
		if(sysmsgAdapter.getCount()>0){
			tv_sys.setText(Tools.getStringFromRes(getContext(), R.string.system)+"("+sysmsgAdapter.getCount()+")");
			sysmsgAdapter.notifyDataSetChanged();
		}else{
			tv_sys.setText(Tools.getStringFromRes(getContext(), R.string.system));
		}
	}
	
	/**
	 * Needs a logged-in account; synchronized so two callers do not clear and refill the shared
	 * lists at the same time.
	 */
	public synchronized void initMsgData(){
		
		// Rows of table msg for the current account supply the system and request lists.
		Cursor c=SCPDB.getHallDBInstance(getContext()).query("msg", null, "account=?", new String[]{ApplicationData.currentAccount.name}, null, null, null);
		if(!c.isClosed()){
			List<Msg> list=Msg.MsgTable.getMsgList(c);
			// The lists are cleared only when the query returns at least one message; an empty
			// result leaves the old contents in place.
			if(list!=null&&list.size()>0){
				
				ApplicationData.sysMsgList.clear();
				ApplicationData.requestMsgList.clear();
				
				for(Msg msg:list){
					// Types "3" and "5" are system messages, "4" are requests; any other type or
					// null is dropped.
					if(msg.type!=null&&(msg.type.equals("3")||msg.type.equals("5"))){
						ApplicationData.sysMsgList.add(msg);
					}else if(msg.type!=null&&msg.type.equals("4")){
						ApplicationData.requestMsgList.add(msg);
					}
				}
				// Adapter and label updates are posted to the main thread instead of being made
				// here.
				handle.post(new Runnable() {
					
					@Override
					public void run() {
						updateMsgShow2();
					}
				});
			}
		}
		
		
		// Rows of table msg_user for the current account, ordered by time, supply the chat list.
		Cursor c2=SCPDB.getHallDBInstance(getContext()).query("msg_user", null, "account=?", new String[]{ApplicationData.currentAccount.name}, null, null, "time");
		List<Msg> list2=Msg.MsgUserTable.getMsgList(c2);
		if(list2!=null&&list2.size()>0){
			ApplicationData.msgList.clear();
			int count=0;
			for(Msg msg:list2){
				// Only type "2" rows are kept and their newitems are summed, for example 2 and 5
				// new items give a tab count of 7. A row with a null type throws
				// NullPointerException here.
				if(msg.type.equals("2")){
					ApplicationData.msgList.add(msg);
					count+=msg.newitems;
				}
			}
			
			// A final copy is needed for the posted runnable; it shadows the field cc, which
			// updateMsgShow sets.
			final int cc=count;
			handle.post(new Runnable() {
				
				@Override
				public void run() {
					updateMsgShow(cc);
				}
			});
		}
		
	}
	
	/**
	 * Redraws the system and request lists and their tab counts.
	 */
	public void updateMsgShow2(){
		
		sysmsgAdapter.notifyDataSetChanged();
		reAdapter.notifyDataSetChanged();
		
		updateMsgCounts();
	}
	
	/**
	 * Stores the unread count and shows it after the chat tab label; zero or less shows the plain
	 * label.
	 */
	public void updateMsgShow(int cc){
		this.cc=cc;
        msgAdapter.notifyDataSetChanged();
		if(cc>0){
			tv_msg.setText(Tools.getStringFromRes(getContext(), R.string.msg)+"("+cc+")");
		}else{
			tv_msg.setText(R.string.msg);
		}
	}

	/**
	 * No account leaves the old text; needs accountTV from initSettingView.
	 */
	public void updateAccountView(){
		if(ApplicationData.currentAccount!=null)
			accountTV.setText(ApplicationData.currentAccount.name);
	}
	
	/**
	 * The settings page is child 3 of the outer flipper.
	 */
	public void initSettingView(){
		
		View view = viewFlipper.getChildAt(MainActivity.Main_Child_Setting);
		view.findViewById(R.id.btn_menuslide).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int width=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
				SlideoutActivity.prepare(getContext(), R.id.inner_content, width);
				startActivity(new Intent(getContext(), MenuActivity.class));
				overridePendingTransition(0, 0);
			}
		});
		
		//账户设置
		view.findViewById(R.id.setting_layout_account).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AccountActivity.launch(getContext(), new Intent());
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		//密码修改
		view.findViewById(R.id.setting_layout_alterpwd).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PwdAlterActivity.launch(getContext(), new Intent());
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		//tdcard
		view.findViewById(R.id.setting_layout_tdcard).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes this activity's own intent, with all its extras, to TD_CardActivity.
				TD_CardActivity.launch(getContext(), MainActivity.this.getIntent());
				MainActivity.this.switchActIn();
			}
		});
		
		//退出账户
		view.findViewById(R.id.setting_btn_exit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showTwiceDiag();
			}
		});
		
		// Assigned before the first updateAccountView, which onStart also calls.
		accountTV=(TextView) view.findViewById(R.id.setting_tv_myaccount);
		
		updateAccountView();
		
        qqLayout=(RelativeLayout) view.findViewById(R.id.setting_layout_qq);
        qqbandingTV=(TextView) view.findViewById(R.id.setting_tv_qq_banding);
        sinabandingTV=(TextView) view.findViewById(R.id.setting_tv_sina_banding);
        
        // Shows the bound label only for a stored account whose binding is on; otherwise the
        // layout's default text stays.
        if(platformApp.qqUser!=null&&platformApp.qqUser.getBindingState()==BindingAccount.STATE_BINDING_ON){
        	qqbandingTV.setText(R.string.banding);
        }
        
        if(platformApp.sinaUser!=null&&platformApp.sinaUser.getBindingState()==BindingAccount.STATE_BINDING_ON){
        	sinabandingTV.setText(R.string.banding);
        }
        
        // With no QQ account or a disabled authorisation, authorisation is started; otherwise the
        // tap toggles binding on or off, updates the label and saves the new state to
        // BindAccountDB.
        qqLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	if(platformApp.qqUser==null){
            		platformApp.accessWeiBoQQ(getContext());
            	}else{
            		if(platformApp.qqUser.getAuthoState()==BindingAccount.STATE_AUTHO_DISABLED){
                		platformApp.accessWeiBoQQ(getContext());
                	}else{
                		if(platformApp.qqUser.getBindingState()==BindingAccount.STATE_BINDING_OFF){
                			platformApp.qqUser.setBindingState(BindingAccount.STATE_BINDING_ON);
                			qqbandingTV.setText(R.string.banding);
                		}else{
                			platformApp.qqUser.setBindingState(BindingAccount.STATE_BINDING_OFF);
                			qqbandingTV.setText(R.string.unbanding);
                		}
                		BindAccountDB.getDBInstance(getContext()).updateBindingUser(platformApp.qqUser);
                	}
            	}
            }
        });
        
        sinaLayout=(RelativeLayout) view.findViewById(R.id.setting_layout_sina);
        sinaLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	if(platformApp.sinaUser==null){
        			// Sina authorisation is started only when platformApp.version is at least
        			// FROYO (API 8); older versions get a toast.
        			if(platformApp.version>=Build.VERSION_CODES.FROYO){
        				platformApp.accessWeiBoSina(getContext());
                	}else{
                		MyToast.getToast().showToast(getContext(), "您的Android版本不够");
                	}
            	}else{
            		if(platformApp.sinaUser.getAuthoState()==BindingAccount.STATE_AUTHO_DISABLED){
                		if(platformApp.version>=Build.VERSION_CODES.FROYO){
                			platformApp.accessWeiBoSina(getContext());
                    	}else{
                    		MyToast.getToast().showToast(getContext(), "您的Android版本不够");
                    	}
                	}else{
                		// Same binding toggle and save as the QQ entry.
                		if(platformApp.sinaUser.getBindingState()==BindingAccount.STATE_BINDING_OFF){
                			platformApp.sinaUser.setBindingState(BindingAccount.STATE_BINDING_ON);
                			sinabandingTV.setText(R.string.banding);
                		}else{
                			platformApp.sinaUser.setBindingState(BindingAccount.STATE_BINDING_OFF);
                			sinabandingTV.setText(R.string.unbanding);
                		}
                		BindAccountDB.getDBInstance(getContext()).updateBindingUser(platformApp.sinaUser);
                	}
            	}
            	
            }
        });
        
        
		feedbackLayout=(RelativeLayout) view.findViewById(R.id.setting_layout_opinion);
		feedbackLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackActivity.launch(getContext(), new Intent());
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
        // The amount shown is the rise in getFreeMenorySize across cleanCache, divided by 1000;
        // for example a rise of 2,500,000 shows 2500k.
        cacheLayout=(RelativeLayout) view.findViewById(R.id.setting_layout_cacheclear);
        cacheLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	long old_ms=platformApp.getFreeMenorySize();
            	platformApp.cleanCache();
            	long now_ms=platformApp.getFreeMenorySize();
            	long clearSize=(now_ms-old_ms);
            	MyToast.getToast().showToast(getContext(), "清除"+(clearSize/1000)+"k");
            }
        });
        versionLayout=(RelativeLayout) view.findViewById(R.id.setting_layout_versionupdate);
    	versionProgressLayout=(LinearLayout) view.findViewById(R.id.setting_layout_progress);
    	versionProgressLayout.setVisibility(View.GONE);
    	progressTv=(TextView) view.findViewById(R.id.setting_tv_progress);
        newImgV=(ImageView) view.findViewById(R.id.setting_imgv_version_arrow);
        // Marks the version entry with the new icon when a newer version is flagged at setup time.
        if(PlatformAPI.haveNewVer){
        	newImgV.setImageResource(R.drawable.new2);
        }
        versionLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	// Starts a download only when a new version exists and none is running; isDowning
            	// is set at the start of downFile and cleared only in its failure branches, so
            	// after a finished download further taps show the up-to-date toast.
            	if(PlatformAPI.haveNewVer&&!isDowning){
            		downFile(PlatformAPI.appDownUrl);
            		versionProgressLayout.setVisibility(View.VISIBLE);
            	}else{
            		MyToast.getToast().showToast(getContext(), R.string.have_been_newest);
            	}
            }
        });
        
        aboutLayout=(RelativeLayout) view.findViewById(R.id.setting_layout_about);
        aboutLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	AboutActivity.launch(getContext(), new Intent());
    			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        
        helpLayout=(RelativeLayout) view.findViewById(R.id.setting_layout_help);
        helpLayout.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	HelpActivity.launch(getContext(), new Intent());
    			MainActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        
	}
	
	/**
	 * Safe to call before initMyClassView; it then does nothing.
	 */
	public void updateClassesView(){
		if(classAdapter!=null){
			classAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * The my-classes page is child 5; its menu button hides the friend overlay, which must already
	 * exist.
	 */
	public void initMyClassView(){
		View view = viewFlipper.getChildAt(MainActivity.Main_Child_MyClass);
		view.findViewById(R.id.btn_menuslide).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(layout.getVisibility()==View.VISIBLE){
					layout.setVisibility(View.GONE);
				}
				int width=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
				SlideoutActivity.prepare(getContext(), R.id.inner_content, width);
				startActivity(new Intent(getContext(), MenuActivity.class));
				overridePendingTransition(0, 0);
			}
		});
		
		classListV=(ListView) view.findViewById(R.id.myclass_listv);
		classAdapter=new ClassesAdapter(getContext(), ApplicationData.classesList);
		classListV.setAdapter(classAdapter);
		
		classListV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Passes the class ID as "tid" and its name as "tname" to SchoolmateActivity.
				Classes c=(Classes) arg0.getAdapter().getItem(arg2);
				String tid=c.classId;
				Intent intent=new Intent();
				Bundle b=new Bundle();
				b.putString("tid", tid);
				b.putString("tname", c.className);
				intent.putExtras(b);
				SchoolmateActivity.launch(getContext(), intent);
				switchActIn();
			}
		});
		
	}
	
	/**
	 * Decodes the resource into a new bitmap on each call.
	 */
	public static Bitmap getBitmapFromResources(Activity act,int resId){
		 Resources res=act.getResources();
		 return BitmapFactory.decodeResource(res, resId);
	}
	
	/**
	 * count, startTime and nextTime drive the double back press exit.
	 */
	int count=0;
	long startTime;
	long nextTime;
	
	@Override
	public void onBackPressed() {
		// Away from home, back first hides the friend overlay if it is showing, and otherwise
		// returns to the home page.
		if(current_Index!=Main_Child_Home){
			if(layout.getVisibility()==View.VISIBLE){
				layout.setVisibility(View.GONE);
			}else{
				showChildView(MainActivity.Main_Child_Home);
			}
		}else if(0==count){
			// The first back press on home only shows the press-again toast and starts the timing;
			// count is never reset, so later presses are all timed.
			startTime=System.currentTimeMillis();
			MyToast.getToast().showToast(getContext(), Tools.getStringFromRes(getContext(), R.string.pressed_exit_again)+getResources().getString(R.string.app_name));
			count++;
		}else{
			nextTime=System.currentTimeMillis();
			// A press within 1500 ms of the last toast exits, for example 10,000 ms then 11,200
			// ms; at 12,000 ms the gap is 2000 ms, so the toast shows again and timing restarts
			// from 12,000.
			if(nextTime-startTime<=1500){
				// Exit closes every registered activity, clears mInstance, the shared data and
				// caches, and closes the database.
				super.onBackPressed();
				finishAllActs();
				mInstance=null;
				clear();
				SCPDB.getHallDBInstance(getContext()).closeDB();
			}else{
				MyToast.getToast().showToast(getContext(), Tools.getStringFromRes(getContext(), R.string.pressed_exit_again)+getResources().getString(R.string.app_name));
				startTime=nextTime;
			}
		}
	}

	/**
	 * Resets ApplicationData and empties the image and text caches; used on exit and after logging
	 * out.
	 */
	public void clear(){
		ApplicationData.clear();
		ImageCache.getInstance().clear();
		TxTCache.getInstance().clear();
	}
	
	/**
	 * Returns this activity; the helpers and tasks here use it as their Context and BaseActivity.
	 */
	@Override
	public BaseActivity getContext() {
		return this;
	}
	
	/**
     * Setup a new 3D rotation on the container view.
     *
     * @param start the start angle at which the rotation must begin
     * @param end the end angle of the rotation
     */
    public void applyRotation(View view,float start, float end,int childViewId) {
        // Find the center of the container
        final float centerX = view.getWidth() / 2.0f;
        // The rotation pivots on the view's centre; 310 is the depth passed to Rotate3dAnimation.
        final float centerY = view.getHeight() / 2.0f;
        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation =
                new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
        // First half of the flip: 500 ms, accelerating, held at its end angle; the listener then
        // switches the page and starts the second half.
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView(view,childViewId));
        view.startAnimation(rotation);
    }

    /**
     * Ends the first half of a flip by showing page viewId and posting the second half on the same
     * view.
     */
    private final class DisplayNextView implements Animation.AnimationListener {
        private final View view;
        private int viewId;
        private DisplayNextView(View view,int viewId) {
            this.view = view;
            this.viewId=viewId;
        }
        public void onAnimationStart(Animation animation) {
        }
        /**
         * The page changes only after the first half finishes; posting SwapViews starts the second
         * rotation after this callback returns.
         */
        public void onAnimationEnd(Animation animation) {
        	showChildView(viewId);
            view.post(new SwapViews(view));
        }
        public void onAnimationRepeat(Animation animation) {
        }
    }
    
    /**
     * Second half of the flip: rotates the view back from -90 to 0 degrees, decelerating over 500
     * ms.
     */
    private final class SwapViews implements Runnable {
        private final View view;
        public SwapViews(View view) {
            this.view = view;
        }
        public void run() {
            final float centerX = view.getWidth() / 2.0f;
            final float centerY = view.getHeight() / 2.0f;
            Rotate3dAnimation rotation;
            rotation = new Rotate3dAnimation(-90, 0, centerX, centerY, 310.0f, false);
            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            view.startAnimation(rotation);
        }
    }
    
    /**
     * Inflates without a parent; the caller adds the view to its container.
     */
    private View getView(int layout) {
		return inflater.inflate(layout, null);
	}
	
	@Override
	protected void onPause() {
		// Reports the pause to the analytics agent before the base class handles it.
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Runs when launch reaches an existing instance because of SINGLE_TOP; flags are read
		// again, and the personal page is refreshed whenever extras are present.
		Bundle b=intent.getExtras();
		if(b!=null){
			isFirst=b.getBoolean("isfirst",false);
			isLogin=b.getBoolean("isLogin");
			
			// A "not" flag forces isLogin to true and shows the messages page; the flag is then
			// written back as false.
			if(b.getBoolean("not")){
				isLogin=true;
				showChildView(MainActivity.Main_Child_MSG);
			}
			
			b.putBoolean("not", false);
			intent.putExtras(b);
			
			updatePersonalView();
		}
		super.onNewIntent(intent);
	}
	
	/**
	 * Dialog ID for the picture source list; the same value as PIC_TAKE_PHONE, but the two are
	 * used in different callbacks.
	 */
	private static final int DIALOG_PIC_SOURCE=2;
	
	/**
     * 图片选择来源的Dialog的点击处理
     */
	private DialogInterface.OnClickListener picListener=new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			//去相册选图片上上传
            if(which==1){
            	// Item 1 picks from the gallery with crop extras and writes the result to
            	// imageUri; the result returns as PIC_ALBUM.
            	Intent intent = new Intent("android.intent.action.GET_CONTENT",null);  
                intent.setType("image/*");  
                intent.putExtra("crop", "true");  
                // Background crops are 3:2 at 600 by 400, head crops square at 100 by 100; with
                // alter_type still -1 no aspect or size is set.
                if(alter_type==Alter_Type_Back){
                	intent.putExtra("aspectX", 3);  
                    intent.putExtra("aspectY", 2);  
                    intent.putExtra("outputX", 600);  
                    intent.putExtra("outputY", 400);  
                }else if(alter_type==Alter_Type_Head){
                	intent.putExtra("aspectX", 2);  
                    intent.putExtra("aspectY", 2);  
                    intent.putExtra("outputX", 100);  
                    intent.putExtra("outputY", 100);  
                }
                intent.putExtra("scale", true);  
                intent.putExtra("return-data", false);  
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);  
                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  
                intent.putExtra("noFaceDetection", false);
                startActivityForResult(intent, PIC_ALBUM);
            }else if(which==0){
            	//照相机拍摄
            	try {
					// Item 0 deletes any old temp file, then asks the camera to write its photo to
					// imageUri; a failed delete is ignored.
					FileTools.deleteFile(IMAGE_FILE_LOCATION);
				} catch (IOException e) {
					
				}
            	if(imageUri==null){
            		Log.e("Log", "image uri can't be null");
            	}
            	Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            	intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageUri);
            	startActivityForResult(intent, PIC_TAKE_PHONE);
            }
		}
	};
    
	/**
	 * Main-thread handler used by the download thread for progress and completion updates.
	 */
	private Handler handler=new Handler();
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// The list items come from R.array.picFrom; picListener treats position 0 as the camera
		// and 1 as the gallery.
		case DIALOG_PIC_SOURCE:
			dialog=new AlertDialog.Builder(this)
			.setItems(R.array.picFrom, picListener)
			.create();
			break;
		default:
			dialog=super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
    /**
     * BaseActivity dialog hooks; this screen builds its dialogs in onCreateDialog and
     * showTwiceDiag, so these do nothing and return null.
     */
    @Override
	public void setDialogTitle(AlertDialog dialog, int layoutId, String title) {
	}
	
	@Override
	public void setDialogContent(AlertDialog dialog, int layoutId, String msg) {
	}
	
	@Override
	public OnClickListener setPositiveClickListener(AlertDialog dialog, int layoutId,int oper) {
		return null;
	}
	
	@Override
	public OnClickListener setNegativeClickListener(AlertDialog dialog, int layoutId,int oper) {
		return null;
	}
	
	
    private static final int CROP_PICTURE = 4;
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Every branch runs inside a catch-all that only logs, so a failure here never reaches the
		// caller.
		try {
			switch (requestCode) {
			case PIC_TAKE_PHONE:
				if(resultCode==RESULT_OK){
					// A camera photo is sent to the crop screen first; only the crop result,
					// CROP_PICTURE, is shown and uploaded.
					cropImageUri(imageUri, 600, 400, CROP_PICTURE);
				}
				break;
			case PIC_ALBUM:
				if(resultCode==RESULT_OK){
					if(imageUri!=null){
						// The picture is read back from imageUri, not from the returned intent; a
						// failed decode gives null, which is still shown and passed to the upload.
						Bitmap bitmap=decodeUriAsBitmap(imageUri);
						if(alter_type==Alter_Type_Back){
							picView.setImageBitmap(bitmap);
						}else if(alter_type==Alter_Type_Head){
							head.setImageBitmap(bitmap);
						}
						// Upload runs in the background; the new picture is already displayed
						// whatever the upload result.
						new AlterHeadTask(bitmap,alter_type).execute();
					}else{
						MyToast.getToast().showToast(getContext(), R.string.alter_failed);
					}
				}
				break;
			case CROP_PICTURE:
				if(resultCode==RESULT_OK){
					if(imageUri!=null){
						Bitmap bitmap=decodeUriAsBitmap(imageUri);
						if(alter_type==Alter_Type_Back){
							picView.setImageBitmap(bitmap);
						}else if(alter_type==Alter_Type_Head){
							head.setImageBitmap(bitmap);
						}
						new AlterHeadTask(bitmap,alter_type).execute();
					}else{
						MyToast.getToast().showToast(getContext(), R.string.alter_failed);
					}
				}
				break;
			// Request code 1 with result code 1 is the Tencent Weibo authorisation return; the
			// token is taken from data first.
			case 1:
				//腾讯微博授权返回
				if(resultCode==1){
					platformApp.askWeiBo.accessAuthorizedTokenOfqq(data);
					
					OAuthV1 oauth=platformApp.askWeiBo.oAuth;
					// Without a stored QQ account a new one is built for the current user and
					// inserted; otherwise the existing one gets the new token values and is
					// updated. Either way binding is on and authorisation effective.
					if(platformApp.qqUser==null){
						platformApp.qqUser=new BindingAccount();
						platformApp.qqUser.setUserId(ApplicationData.currentAccount.name);
						
						platformApp.qqUser.setUserKeyId("1");
				  		platformApp.qqUser.setTypeIconUrl("");
				  		platformApp.qqUser.setType("_qq");
				  		platformApp.qqUser.setTypeName("QQ");
				  		platformApp.qqUser.setNewKey(oauth.getOauthToken());
				  		platformApp.qqUser.setNewSecret(oauth.getOauthTokenSecret());
				  		platformApp.qqUser.setBindingState(BindingAccount.STATE_BINDING_ON);
				  		platformApp.qqUser.setAuthoState(BindingAccount.STATE_AUTHO_EFFECTIVE);
				  		platformApp.qqUser.setConsumerKey(oauth.getOauthConsumerKey());
				  		platformApp.qqUser.setConsumerSecret(oauth.getOauthConsumerSecret());
				  		platformApp.qqUser.setOauthNonce(oauth.getOauthNonce());
				  		platformApp.qqUser.setOauthTimestamp(oauth.getOauthTimestamp());
				  		platformApp.qqUser.setOauthVerifier(oauth.getOauthVerifier());
				  		platformApp.qqUser.setOauthVersion(oauth.getOauthVersion());
				  		BindAccountDB.getDBInstance(getContext()).insertBindingUser(platformApp.qqUser);
					}else{
						platformApp.qqUser.setConsumerKey(oauth.getOauthConsumerKey());
				  		platformApp.qqUser.setConsumerSecret(oauth.getOauthConsumerSecret());
				  		platformApp.qqUser.setOauthNonce(oauth.getOauthNonce());
				  		platformApp.qqUser.setOauthTimestamp(oauth.getOauthTimestamp());
				  		platformApp.qqUser.setOauthVerifier(oauth.getOauthVerifier());
				  		platformApp.qqUser.setOauthVersion(oauth.getOauthVersion());
				  		platformApp.qqUser.setNewKey(oauth.getOauthToken());
				  		platformApp.qqUser.setNewSecret(oauth.getOauthTokenSecret());
				  		platformApp.qqUser.setType("_qq");
				  		platformApp.qqUser.setAuthoState(BindingAccount.STATE_AUTHO_EFFECTIVE);
				  		platformApp.qqUser.setBindingState(BindingAccount.STATE_BINDING_ON);
						BindAccountDB.getDBInstance(getContext()).updateBindingUser(platformApp.qqUser);
					}
					
			  		// Reloads the binding users from the database for this user ID, then shows the
			  		// bound label.
			  		String userId=platformApp.qqUser.getUserId();
					platformApp.updateBindingUserFromDB(userId);
					
			    	qqbandingTV.setText(R.string.banding);
				}
				break;
			default:
				// Every other request code goes to the Sina callback, including 100 from the
				// installer launched in update.
				platformApp.sinaWeibo.authorizeCallBack(requestCode, resultCode, data);
				break;
			}
		} catch (Exception e) {
			Log.e("error", "error");
		}
	}
    
    /**
     * 发起截图请求
     * @param uri 图片的uri
     * @param outputX 宽
     * @param outputY  高
     */
    private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode){
        // Asks the system crop activity to crop uri and overwrite the same uri with a JPEG; the
        // result comes back under requestCode.
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");  
        // Background crops use the given width and height; head crops always use 100 by 100,
        // ignoring them.
        if(alter_type==Alter_Type_Back){
        	intent.putExtra("aspectX", 3);  
            intent.putExtra("aspectY", 2);  
            intent.putExtra("outputX", outputX);  
            intent.putExtra("outputY", outputY);  
        }else if(alter_type==Alter_Type_Head){
        	intent.putExtra("aspectX", 2);  
            intent.putExtra("aspectY", 2);  
            intent.putExtra("outputX", 100);  
            intent.putExtra("outputY", 100);  
        }
        intent.putExtra("scale", true);  
        intent.putExtra("output", uri);
        intent.putExtra("return-data", false);  
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());  
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);  
    }
    
	/**
	 * 从Uri解码图片，失败返回null
	 */
	private Bitmap decodeUriAsBitmap(Uri uri){
		// Returns null when the stream cannot be opened or read; decodeStream itself may also
		// return null for unreadable image data.
		Bitmap bitmap = null;
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e){
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;

	}
	
	/**
	 * Uploads bm as the head or background picture depending on type; any exception counts as
	 * failure.
	 */
	class AlterHeadTask extends AsyncTask<Object, Integer, Boolean>{
		Bitmap bm;
		int type;
		public AlterHeadTask(Bitmap bm,int type){
			this.bm=bm;
			this.type=type;
		}
		
		@Override
		protected Boolean doInBackground(Object... params) {
			try {
				// A type other than head or back skips both uploads and returns false.
				if(type==Alter_Type_Head)
					return Community.getInstance(getContext()).alterHead(getContext(), bm);
				else if(type==Alter_Type_Back)
					return Community.getInstance(getContext()).alterBack(getContext(), bm);
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// On success the current account is saved to the local database, so the change
			// outlasts a restart.
			if(result==true){
				SCPDB.getHallDBInstance(getContext()).updateAccount(ApplicationData.currentAccount);
				MyToast.getToast().showToast(getContext(), R.string.alter_success);
			}else{
				MyToast.getToast().showToast(getContext(), R.string.alter_failed);
			}
			super.onPostExecute(result);
		}
		
	}
	
    /**
     * Downloads url to the app's files directory on a plain thread, posting progress to the UI,
     * then hands the file to the installer through down.
     */
    public void downFile(final String url) {
    	isDowning=true;
    	path=getFilesDir() + "/cus.apk";
    	new Thread(){   
    		public void run() {   
    			// len is a field, reset for each download; the posted progress runnables read it
    			// when they run, so each shows the latest count.
    			len=0;
    			HttpClient client = new DefaultHttpClient();   
    			HttpGet get = new HttpGet(url);       
    			HttpResponse response;   
    			InputStream is = null;
    			FileOutputStream fileOutputStream=null;
    			try {   
    				response = client.execute(get);   
    				HttpEntity entity = response.getEntity();  
    				// The content length may be -1 or 0 when the server does not send one;
    				// progress is then not shown.
    				final long length = entity.getContentLength(); 
    				is = entity.getContent();   
    				if (is != null) {   
    					File file = new File(path);   

    					fileOutputStream = new FileOutputStream(file);   

    					byte[] buf = new byte[1024];   
    					int ch = -1;   
    					while ((ch=is.read(buf))!=-1) {   
    						fileOutputStream.write(buf,0,ch);   
    						len += ch;   
    						
    						// For example 307,200 bytes read of 1,228,800 shows 100*307200/1228800
    						// = 25%.
    						if(length>0){
    							handler.post(new Runnable() {
    								public void run() {
    									progressTv.setText(""+(100*len/length)+"%");
    								}
    							});
    						}
    						
    					}   
    				}

    				fileOutputStream.flush();   
    				if (fileOutputStream != null) {   
    					fileOutputStream.close();   
    				}   
    				new File(path).setReadable(true, false); // the installer reads it; only this app writes there
    				down();   
    			} catch (ClientProtocolException e) {    
    				e.printStackTrace();
    				// Only failures clear isDowning, letting the user retry from the version
    				// entry.
    				isDowning=false;
    			} catch (IOException e) {   
    				e.printStackTrace(); 
    				isDowning=false;
    			} finally {
    				try {
    					if (is != null) is.close();
    					if (fileOutputStream != null) fileOutputStream.close();
    				} catch (IOException e) {
    				}
    			}
    		};   
    	}.start();   
    }   
    /**
     * Moves the install step and hiding of the progress row onto the main thread.
     */
    public void down() {   
    	handler.post(new Runnable() {   
    		public void run() {   
    			update();   
    			versionProgressLayout.setVisibility(View.GONE);
    		}   
    	});   
    }   
    ProgressBar refreshPB;
    RelativeLayout netErrorLayout;
    TextView netErrorTV;
    /**
     * Opens the downloaded package with the package-archive MIME type so the system installer
     * handles it.
     */
    public void update() {   
    	Intent intent = new Intent(Intent.ACTION_VIEW);   
    	intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
    	startActivityForResult(intent,100);
    }
    
    Button netRefreshBtn;
    private String path; // in the app's own files: no other app can replace the package before it is installed
    long len=0;
    /**
     * Set when a download starts; checked by the version entry to block a second download.
     */
    private boolean isDowning=false;
    
    /**
     * Full-screen guide dialog: a gallery of images with page dots that shows the start button
     * once the last image is selected.
     */
    private void showWelcomeDialog() {
    	View layout = getLayoutInflater().inflate(R.layout.guide_view, null);
    	final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// The window is sized to the full display; the layout must be set after show, when the
		// window exists.
		dialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
		dialog.getWindow().setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		GuideGallery gallery=(GuideGallery) dialog.findViewById(R.id.guide_view_gallery);
		final ImageAdapter imageAdapter=new ImageAdapter(this);
		imageAdapter.from=1;
		final Button start=(Button) dialog.findViewById(R.id.guide_view_start);
		final PointLinearLayout pointLayout=(PointLinearLayout) dialog.findViewById(R.id.guide_view_playout);
		pointLayout.addViews(getContext(),4);
		pointLayout.setPageIndex(0);
		
		start.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		gallery.setAdapter(imageAdapter);
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				pointLayout.setPageIndex(position);
				// The start button becomes visible on the last image and stays visible after
				// moving back.
				if(position==imageAdapter.getCount()-1){
					start.setVisibility(View.VISIBLE);
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
    
	/**
	 * Logs out on the server behind a non-cancellable progress dialog; on success local state is
	 * dropped and the guide screen opens.
	 */
	class ExitTask extends AsyncTask<Object, Integer, Boolean>{
		ProgressDialog dialog=null;
		
		@Override
		protected Boolean doInBackground(Object... params) {
			Boolean b=false;
			try {
				// A JSONException leaves the result false, shown as a failed exit.
				b=Community.getInstance(getContext()).exitAccount(ApplicationData.currentAccount.name, ApplicationData.currentAccount.pwd);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return b;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			MainActivity.this.setProgressBarIndeterminateVisibility(false);
			dialog.dismiss();
			// Success clears the account and caches, closes this activity, removes the saved
			// account and password, and opens GuideActivity with "isShow" true.
			if(result==true){
				MyToast.getToast().showToast(getContext(), R.string.exit_suc);
				ApplicationData.currentAccount=null;
				clear();
				
				MainActivity.this.closeOneAct(Tag);
				// Both saved values are overwritten with null in separate commits.
				SharedPreferences sp=getContext().getSharedPreferences("account", Context.MODE_PRIVATE);
				sp.edit().putString("account", null).commit();
				sp.edit().putString("pwd", null).commit();
				
				Intent intent=new Intent();
				intent.putExtra("isShow", true);
				GuideActivity.launch(getContext(), intent);
				
				clear();
			}else{
				MyToast.getToast().showToast(getContext(), R.string.exit_failed);
			}
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground; the dialog is dismissed in
			// onPostExecute.
			dialog=new ProgressDialog(getContext());
			dialog.setCancelable(false);
			dialog.setMessage("正在退出...");
			dialog.show();
			super.onPreExecute();
		}
		
	}
	
	/**
	 * Confirmation dialog for logging out; OK starts ExitTask and closes the dialog, cancel only
	 * closes it.
	 */
	private void showTwiceDiag(){
    	LayoutInflater inflater=(LayoutInflater) getContext().getSystemService(Service.LAYOUT_INFLATER_SERVICE);
    	View layout=inflater.inflate(R.layout.dialog_twice_true, null);
    	final AlertDialog dialog=new AlertDialog.Builder(getContext()).create();
    	dialog.show();
    	dialog.getWindow().setContentView(layout);
    	
    	TextView tv_content=(TextView) dialog.findViewById(R.id.dialog_twice_content);
    	tv_content.setText(R.string.twice_sure_exit);
    	
    	dialog.findViewById(R.id.dialog_twice_ok).setOnClickListener(new OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			new ExitTask().execute();
    			dialog.dismiss();
    		}
    	});
    	
    	dialog.findViewById(R.id.dialog_twice_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
    	
    }
	
	/**
	 * Obtained from MsgHandler in onCreate; LoadDataTask sends its messages through it.
	 */
	private MsgHandler mHandle;

	/**
	 * Sends messages 1 and 3 to mHandle from the background thread, then opens the first friend
	 * group on the main thread.
	 */
	class LoadDataTask extends AsyncTask<Object, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Object... params) {
			// The messages are only queued here; mHandle processes them on its own thread later.
			Message message = mHandle.obtainMessage();
			message.what = 1;
			mHandle.sendMessage(message);
			
			
			Message message2 = mHandle.obtainMessage();
			message2.what = 3;
			mHandle.sendMessage(message2);
			
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(result==true){
				adapter.notifyDataSetChanged();
				// Expanding needs at least one group, so an empty friend list is left as it is.
				if(adapter.getGroupCount()>0){
					friendListV.expandGroup(0);
				}
			}
			
			super.onPostExecute(result);
		}
		
	}
	
    /**
     * Logs in again with the stored account when the network is up; a null result means no network
     * or a JSON error.
     */
    class LoginPlatformTask extends AsyncTask<Object, Integer, com.zr.zzl.entity.Result>{
		@Override
		protected com.zr.zzl.entity.Result doInBackground(Object... params) {
			
			com.zr.zzl.entity.Result result=null;
			
			boolean netStat=Tools.checkNetWorkStatus(getContext());
			if(netStat){
				try {
					
					// Fills PlatformAPI.ver from the installed package's versionName once, when it
					// is still empty.
					if(PlatformAPI.ver==null||PlatformAPI.ver.equals("")){
						try {
							PlatformAPI.ver=""+getContext().getPackageManager().getPackageInfo(getApplicationInfo().packageName, 0).versionName;
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
					
					result=Community.getInstance(getContext()).loginAccount(ApplicationData.currentAccount.name, ApplicationData.currentAccount.pwd);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return result;
		}
		
		@Override
		protected void onPostExecute(com.zr.zzl.entity.Result result) {
			super.onPostExecute(result);
			
			// State 0 counts as success: the error row is hidden and isLogin set; anything else
			// shows the error row, when it exists, and a network toast.
			if(result!=null&&result.state==0){
				
				
				netErrorLayout.setVisibility(View.GONE);
				netErrorTV.setVisibility(View.VISIBLE);
				refreshPB.setVisibility(View.GONE);
				
				isLogin=true;
				
			}else{
				
				if(netErrorLayout!=null){
					netErrorLayout.setVisibility(View.VISIBLE);
					netErrorTV.setVisibility(View.VISIBLE);
					refreshPB.setVisibility(View.GONE);
				}
				
				MyToast.getToast().showToast(getContext(), R.string.net_disconnect);
			}
			
		}
		
	}
	
}
