/*
 * Finds an installed map app and opens it at a place given either as "lat,lon" text or as an
 * address. The constructor scans the installed packages once and stores the code of the first
 * match in whichPackge, and launchMap and the handler pick the intent builder by that code.
 * address2GeoPoint works on a background thread and reports its outcomes as Messages whose what
 * codes the handler from initHandler turns into a map launch or a toast. So initHandler must run
 * before address2GeoPoint, on a thread with a Looper. Other methods read a GPS fix,
 * reverse-geocode it and give the current time.
 */
package com.zr.zzl.cus;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zr.zzl.cus.base.BaseActivity;
import com.zr.zzl.cus.base.MyToast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvokeMaps {
	
	/**
	 * Index i holds the package for code i - 1, so index 0 is a placeholder for MAP_UNINSTALLED
	 * and MAP_BAIDU (2) maps to index 3. Every lookup below uses that index literally, so the adds
	 * must keep this order.
	 */
	private static List<String> mapPackage =new ArrayList<String>(6);
	public static final int  MAP_UNINSTALLED = -1;
	public static final int  MAP_GOOGLE = 0;
	public static final int MAP_BRUT = 1;
	public static final int  MAP_BAIDU = 2;
	public static final int  MAP_BAR = 3;
	public static final int  MAP_AUTONAVI =4;
	static{
		mapPackage.add("uninstalled");
		mapPackage.add("com.google.android.apps.maps");
		mapPackage.add("brut.googlemaps");
		mapPackage.add("com.baidu.BaiduMap");
		mapPackage.add("com.mapbar.android.mapbarmap");
		mapPackage.add("com.autonavi.minimap");
	}
	/**
	 * One instance is shared by all callers; getIntance replaces its mContext on each call.
	 */
	private static InvokeMaps mInstance=null;
	private Handler handler;
	private BaseActivity mContext;//holds the calling activity 
	private GeoPoint p=null;
	
	/**
	 * The constructor sets this once to a MAP_ code from -1 to 4. The value -2 exists only until
	 * that scan runs.
	 */
	private int whichPackge =-2;
	
	private InvokeMaps(BaseActivity context)
	{
		this.mContext=context;
		// The scan uses this context, so the first activity passed in decides the chosen map app
		// for the singleton's whole lifetime.
		whichPackge=whichPackage2Invoke();
	}
	/**
	 * Singlton pattern
	 * @param context
	 * @return unique instance of this class
	 */
	public  static InvokeMaps getIntance(BaseActivity context)
	{
		// One instance, whose toasts and maps start from the latest caller's activity; the package
		// scan is not repeated.
		if(null==mInstance)
		{
			mInstance=new InvokeMaps(context);
		}
		mInstance.mContext=context;
		return mInstance;
	}
	
	/**
	 * 获取物理坐标，通过手机当前的GPS信号获取
	 * @return
	 */
	public Location getLocation(LocationManager locationManager){
		// Registers with GPS at a 10000 ms minimum interval and 0 m minimum distance. The listener
		// ignores every update and is removed again, so the return value is only the last known
		// fix, which is null if there has been none.
		LocationListener listener = new LocationListener(){
					public void onLocationChanged(Location location) {
					}
					public void onProviderDisabled(String provider) {
					}
					public void onProviderEnabled(String provider) {
					}
					public void onStatusChanged
					(String provider, int status, Bundle extras) {
					}
			
		};
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, listener);
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		locationManager.removeUpdates(listener);
			return location;
	}
	/**
	 * 通过物理坐标获取物理位置
	 * @param location
	 * @return
	 * @throws Exception
	 */
	public String getLocation(Location location) throws Exception{  
	    // Reverse-geocodes through a web service. The body is read line by line and joined without
	    // separators, then parsed as an object whose "Placemark" array is walked, so the last
	    // element's "address" is kept. An empty array gives "" and an empty body is returned as it
	    // is. Any failure, JSON parsing included, is rethrown as a plain Exception whose message
	    // carries the cause's message, and the request is aborted in finally on both paths.
	    String strReturn = "";  
	    String URL = String.format("http://maps.google.cn/maps/geo?key=abcdefg&q=%s,%s",  
	            location.getLatitude(), location.getLongitude());  
	    Log.i("URL",URL);  
	    HttpClient client = new DefaultHttpClient();  
	    HttpGet get = new HttpGet(URL);  
	    try {  
	        HttpResponse response = client.execute(get);  
	        HttpEntity entity = response.getEntity();  
	        BufferedReader buff = new BufferedReader(  
	                new InputStreamReader(entity.getContent()));  
	        StringBuffer strBuff = new StringBuffer();  
	        String result = null;  
	        while ((result = buff.readLine()) != null) {  
	            strBuff.append(result);  
	        }  
	        strReturn = strBuff.toString();  
	        if( strReturn != null && strReturn.length() > 0) {  
	            JSONObject jsonobject  = new JSONObject(strReturn);  
	            JSONArray jsonArray = new JSONArray(jsonobject.get("Placemark").toString());  
	            strReturn = "";  
	            for( int i = 0; i < jsonArray.length(); i++) {  
	                JSONObject subobject = jsonArray.getJSONObject(i);  
	                strReturn = subobject.getString("address");  
	            }  
	        }  
	    } catch (Exception e) {  
	        throw new Exception("获取物理位置出现错误:" + e.getMessage());  
	    } finally {  
	        get.abort();  
	    }  
	    return strReturn;  
	} 
	
	/**
	 * 通过物理坐标找出所在城市
	 * @param mLoc 地理位置信息
	 * @param context 上下文
	 * @return
	 */
	public String getAddressbyGeoPoint(Location mLoc ,Context context){
		// Asks the platform Geocoder for at most one address and returns its locality followed by
		// a newline. It returns "" when there is no address, and also when any exception, such as
		// a geocoder I/O failure, is caught and printed.
		String strReturn = "";
		try {
			Geocoder gc = new Geocoder(context, Locale.getDefault());
			Log.d("==============", mLoc.getLatitude()+"");
			Log.d("++++++++++++++++++++", mLoc.getLongitude()+"");

			List<Address> lstAddress = gc.getFromLocation(mLoc.getLatitude(), mLoc.getLongitude(), 1);
			StringBuilder sb = new StringBuilder();
			if (lstAddress.size() > 0) {
				Address adsLocation = lstAddress.get(0);
				for (int i = 0; i < adsLocation.getMaxAddressLineIndex(); i++) {
				}
				sb.append(adsLocation.getLocality()).append("\n");
			}
			strReturn = sb.toString();
			Log.v("citycity1", strReturn+"citycity1");
		} catch (Exception e) { 
			e.printStackTrace();
		} 
		return strReturn;
	}
	
	/**
	 * 查询UTC基准时间
	 * @return UTC时间
	 */
	public long GetUTCTime()
	{
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		// The instant's milliseconds count from the UTC epoch in any zone: no offset to take off.
		return cal.getTimeInMillis();
	}
/**
 * 调用地图
 * @param g 经纬度坐标 默认缩放级别为 17
 */
	private void launchMap(GeoPoint g){
		// Chooses the intent builder from the code cached at construction. Both Google package
		// codes get the web map URL, and the other three codes get the labelled geo: URI.
		switch(whichPackge)
		{
		case MAP_UNINSTALLED:
			MyToast.getToast().showToast(mContext, "尚未安装任何地图应用,请安装");
			break;
		case MAP_GOOGLE:{//google map
			Intent googleIntent = getGoogleIntent(g);
			this.mContext.startActivity(googleIntent);
			break;
		}case MAP_BRUT:{
			Intent googleIntent = getBrutIntent(g);
			this.mContext.startActivity(googleIntent);
			break;
		}case MAP_BAIDU:{//baidu map
			Intent cnIntent = getBaiduIntent(g);
			this.mContext.startActivity(cnIntent);
			break;
		}case MAP_BAR:{//map bar
			Intent cnIntent = getBarIntent(g);
			this.mContext.startActivity(cnIntent);
			break;
		}case MAP_AUTONAVI:{//autonavi map
			Intent cnIntent = getAutoNaviIntent(g);
			this.mContext.startActivity(cnIntent);
			break;
		}
		default:
			break;
		}
	}
	
	
	/**
	 * Used by the -1 message path: opens pck directly with the address text, with no coordinates
	 * involved.
	 */
	private void launchMap(String pck,String address){
			Intent i = getGmapIntent(pck, address);
			this.mContext.startActivity(i);
	}
	
	/**
	 * 获取当前系统安装的地图应用
	 * @return an integer indecating which maps can be used.<br>
	 * <b>Definition:</b><br>
	 * none=-1<br>
	 * com.google.android.apps.maps=0<br>
	 * brut.googlemaps=1<br>
	 * com.baidu.BaiduMap=2<br>
	 * com.mapbar.android.mapbarmap=3<br>
	 * com.autonavi.minimap=4
	 */
	public int whichPackage2Invoke()
	{
		// Returns the code of the first installed application, in the order PackageManager lists
		// them, whose name matches one of the five packages. Because of the break, list order and
		// not code order decides when several are installed. For example, if the list reaches the
		// Baidu package before the Google one, the result is 2. With no match the result is -1.
		PackageManager packageManageer =this.mContext.getPackageManager();
		List<ApplicationInfo> installedApplications = packageManageer.getInstalledApplications(PackageManager.GET_ACTIVITIES);
		int map=MAP_UNINSTALLED;
		
		for(ApplicationInfo info:installedApplications)
		{
			
			if(mapPackage.get(1).equals(info.packageName))
			{
				map=MAP_GOOGLE;
				break;
			}
			if(mapPackage.get(2).equals(info.packageName))
			{
				map=MAP_BRUT;
				break;
			}
			if(mapPackage.get(3).equals(info.packageName))
			{
				map=MAP_BAIDU;
				break;
			}
			if(mapPackage.get(4).equals(info.packageName))
			{
				map=MAP_BAR;
				break;
			}
			if(mapPackage.get(5).equals(info.packageName))
			{
				map=MAP_AUTONAVI;
				break;
			}
		}
		return map;
	}
	/**
	 * 获取google intent
	 * @param g geo坐标
	 * @return 可用来调用google地图的intent
	 */
	public Intent getGoogleIntent(GeoPoint g)
	{
		// Like the four getters after it, this only binds the mapPackage entry at code + 1 to one
		// of the two builders.
		return getGMapIntent(mapPackage.get(1),g);
	}
	/**
	 * 获取brut  intent
	 * @param g geo坐标
	 * @return 可用来调用brut地图的intent
	 */
	public Intent getBrutIntent(GeoPoint g)
	{
		return getGMapIntent(mapPackage.get(2),g);
	}
	/**
	 * 获取baidu intent
	 * @param g geo坐标
	 * @return 可用来调用baidu地图的intent
	 */
	public Intent getBaiduIntent(GeoPoint g)
	{
		return getCNMapIntent(mapPackage.get(3),g);
	}
	/**
	 * 获取map bar intent
	 * @param g geo坐标
	 * @return 可用来调用bar地图的intent
	 */
	private Intent getBarIntent(GeoPoint g)
	{
		return getCNMapIntent(mapPackage.get(4),g);
	}
	/**
	 * 获取autonavi intent
	 * @param g geo坐标
	 * @return 可用来调用autonavi地图的intent
	 */
	private Intent getAutoNaviIntent(GeoPoint g)
	{
		return getCNMapIntent(mapPackage.get(5),g);
	}
	
	/**
	 * Label placed in parentheses after the coordinates in the geo: query of the Baidu, Mapbar and
	 * AutoNavi intents; changing it changes only that query text.
	 */
	public String OprName="机构位置";
	/**
	 * Builds, for example, "geo:40.175247,116.241377?q=40.175247,116.241377(机构位置)&z=17". setPackage limits the intent to
	 * pck, so startActivity throws ActivityNotFoundException if that package cannot take it.
	 */
	private Intent getCNMapIntent(String pck,GeoPoint g)
	{
		final StringBuffer sb=new StringBuffer("geo:");
		sb.append(g.getLatitudeD());
		sb.append(","+g.getLongitudeD());
		sb.append("?q="+g.getLatitudeD()+","+g.getLongitudeD()+"("+OprName+")&z=17");
		Uri uri=Uri.parse(sb.toString());
		final Intent i=  new Intent(android.content.Intent.ACTION_VIEW,uri);
		i.setPackage(pck);
		return i;
	}
	
	/**
	 * Used only for the message -1 path. The address goes into the URI encoded, for example
	 * "geo:0,0?q=<address>&z=17".
	 */
	private Intent getGmapIntent(String pck,String address)
	{
		StringBuffer sb=new StringBuffer();
		sb.append("geo:0,0");
		sb.append("?q="+Uri.encode(address));
		sb.append("&z=17"); 
		
		Uri guri=Uri.parse(sb.toString());
		Intent i=  new Intent(android.content.Intent.ACTION_VIEW,guri);
		i.setPackage(pck);
		return i;
		
	}	
	/**
	 * Differs from getGmapIntent only in letter case. This one takes coordinates and puts
	 * "lat,lon" as the q parameter of a fixed web map URL restricted to pck, with no zoom
	 * parameter.
	 */
	private Intent getGMapIntent(String pck,GeoPoint g)
	{
		StringBuffer sb=new StringBuffer();
		sb.append("http://ditu.google.cn/maps?hl=zh&mrt=loc&q=");
		sb.append(g.getLatitudeD()+","+g.getLongitudeD());
		
		Uri guri=Uri.parse(sb.toString());
		Intent i=  new Intent(android.content.Intent.ACTION_VIEW,guri);
		i.setPackage(pck);
		return i;
	}
	
	
	/**
	 * resolve the address to a geopoint in a background thread and launch the map via the handler
	 * @param address，可进行地址查询，也可直接输入纬度,经度，例如 :40.175247,116.241377(中间以,分开)
	 */
	public void address2GeoPoint(final String address)
	{
		// The work runs off the caller's thread because getLocationInfo blocks on the network.
		// Results come back only as messages to handler.
		new Thread(new Runnable(){
			public void run(){
				
				try {
					GeoPoint g = null;
					// Any comma means coordinates. A non-numeric or missing part throws
					// NumberFormatException, which is an IllegalArgumentException and so gives
					// code 3, as for input such as "40,".
					if(address.contains(",")){
						String[] geo = address.trim().split(",", -1);
						// Only the first two parts are read, and Double.parseDouble ignores
						// surrounding spaces. So " 40.1, 116.2 ,x" gives 40.1 and 116.2.
						double latitude =Double.parseDouble(geo[0]);
						double longitude =Double.parseDouble(geo[1]);
						 // Bounds are inclusive: 90 and -180 pass, while 90.5 throws and is
						 // reported as code 3.
						 if(latitude<-90||latitude>90)
							 throw new IllegalArgumentException("latitude == "+latitude);
						 if(longitude<-180||longitude>180)
							 throw new IllegalArgumentException("longitude == "+longitude);
						 g = new GeoPoint(latitude, longitude);
					}else
					{
						// For a Google package the address text is handed over unresolved as
						// message -1. Here g stays null, so nothing further is sent on this path.
						if(InvokeMaps.this.whichPackge==InvokeMaps.MAP_GOOGLE
								||InvokeMaps.this.whichPackge==InvokeMaps.MAP_BRUT)
						{
							/**
							 * 如果使用的是google地图，直接传入地址给google地图即可
							 * 返回一个消息为：-1
							 */
							Message msg = new Message();
							msg.what=-1;
							Bundle data = new Bundle();
							final String[] message=new String[]{InvokeMaps.this.whichPackge==MAP_GOOGLE?"com.google.android.apps.maps":"brut.googlemaps",address};
							data.putStringArray("message", message);
							msg.setData(data);
							handler.sendMessage(msg);
						}
						else{
							// Other apps need coordinates, so the address is geocoded over HTTP.
							// getLatLong returns 0,0, not null, when that fails.
							g= getLatLong(getLocationInfo(address));
						}
					}
					if(null!=g)
					{
						// The point 0,0 counts as no result. That is the value getLatLong
						// returns when the lookup fails.
						if(g.getLatitudeD()!=0||g.getLongitudeD()!=0)
						{
							Message msg = new Message();
							msg.what=0;
							Bundle data = new Bundle();
							double[] ad=new double[]{g.getLatitudeD(),g.getLongitudeD()};
							data.putDoubleArray("latlong", ad);
							msg.setData(data);
							handler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what=1;
							handler.sendMessage(msg);
						}
					}
					
				} catch (java.lang.IllegalArgumentException e) {
					// This catch and the SecurityException catch must stay before the generic one,
					// or those inputs would be reported as code 2.
					Message msg = new Message();
					msg.what=3;
					handler.sendMessage(msg);
				}
				catch(java.lang.SecurityException e)
				{
					Message msg = new Message();
					msg.what=-2;
					handler.sendMessage(msg);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Message msg = new Message();
					msg.what=2;
					Bundle data=new Bundle();
					data.putString("e", e.toString());
					handler.sendMessage(msg);
				}
			}
		}).start();;
		
	}
	/**
	 * initialize the handler
	 */
	public void initHandler()
	{
		// new Handler() binds to the Looper of the thread that calls initHandler, so launchMap and
		// the toasts run there. The codes are: 0 coordinates found, 1 lookup gave 0,0, 2
		// unexpected error, -2 SecurityException, 3 bad coordinates, 4 geocoding request failed,
		// and -1 pass the address to a Google app.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what==0)
				{
					double[] ad=msg.getData().getDoubleArray("latlong");
					// Stores the point in p before launching, so p holds the last point that was
					// opened.
					InvokeMaps.this.p= new GeoPoint(ad[0],ad[1]);
					InvokeMaps.this.launchMap(p);
				}
				else if (msg.what==1)
				{
					MyToast.getToast().showToast(mContext, "没有获取到位置信息");
				}
				else if (msg.what==2)
				{
					MyToast.getToast().showToast(mContext, "未知异常");
				}
				//安全异常
				else if(msg.what==-2)
				{
					MyToast.getToast().showToast(mContext, "安全异常");
				}
				//非法的坐标
				else if(msg.what==3)
				{
					MyToast.getToast().showToast(mContext, "非法的坐标");
				}
				//解析物理位置失败
				else if(msg.what==4)
				{
					MyToast.getToast().showToast(mContext, "解析物理位置异常");
				}
				else if(msg.what==-1)
				{
					final Bundle data =msg.getData();
					String[] message = data.getStringArray("message");
					String pck=message[0];
					String address=message[1];
					launchMap(pck,address);
				}
				
			}
		};
	}
	
	/**
	 * Sends the encoded address by POST and accumulates the response one byte per char until the
	 * end of the stream. On any failure it posts message 4 and still returns. The stream is closed
	 * in finally, and text that does not parse as JSON leaves the empty object. getLatLong turns
	 * that object into 0,0, so address2GeoPoint then posts message 1 as well.
	 */
	private JSONObject getLocationInfo(String address) {
		  
		HttpPost mHttpPost = null;
		
		  HttpClient mHttpclient = null;
		  HttpResponse mHttpResponse = null;
		  InputStream mInputStream = null;
		  StringBuilder mBuilder = new StringBuilder();
		  
		  try 
		  {
			  // The whole address is escaped for the query: "a b&c" becomes "a+b%26c".
			  address = URLEncoder.encode(address, "UTF-8");
			  mHttpPost = new HttpPost("http://maps.google.com/maps/api/geocode/json?address=" +address + "&sensor=false");
			  mHttpclient = new DefaultHttpClient();
			  mHttpResponse = mHttpclient.execute(mHttpPost);
			  HttpEntity mHE = mHttpResponse.getEntity();
			  mInputStream = mHE.getContent();
			  
			  int l;
			  while ((l = mInputStream.read()) != -1)
			    mBuilder.append((char) l);
			  
		  } 
		  catch (Exception e) 
		  {
			  Message msg = new Message();
			  msg.what=4;
				this.handler.sendMessage(msg);
		  } 
		  
		  finally
		  {
			  try 
			  {
			    if(mInputStream != null)
			      mInputStream.close();
			  } catch (Exception ignored) 
			  {
				  ignored.printStackTrace();
			  }
			    
		  }
		  
		  JSONObject mJSO = new JSONObject();
		  try 
		  {
			  mJSO = new JSONObject(mBuilder.toString());
		  } 
		  catch (JSONException e)
		  {
			  e.printStackTrace();
		  }
		  
		  return mJSO;
		}
	
	/**
	 * Reads lat and lng from results[0].geometry.location. A missing key, an empty results array
	 * or a value that is not an array leaves both at 0, the value address2GeoPoint reads as no
	 * result.
	 */
	private GeoPoint getLatLong(JSONObject jsonObject) {
		  
		  Double lon = new Double(0);
		  Double lat = new Double(0);
		  
		  try
		  {
			  JSONArray mJSONArray = (JSONArray) jsonObject.get("results");
			  
			  if(mJSONArray != null && mJSONArray.length() > 0)
			  {
				  lon = mJSONArray.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
			    
			    lat = mJSONArray.getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
			  }
			  
		  } catch (Exception e)
		  {
			  e.printStackTrace();
		  }
		  return new GeoPoint(lat, lon);
		}
	

	/**
	 * 描述地理位置的Point对象,记录了经度和纬度
	 * 经度为正表示此点位于东经,为负表示此点为西经
	 * 纬度以赤道为中心,0至90度为北纬,0至-90度为南纬
	 * 范围：
	 * longitudeD:[-180,180]
	 * latitudeD:[-90,90]
	 */
	final class GeoPoint{
		/**
		 * GeoPoint is an inner, non-static class, so each instance is tied to an InvokeMaps
		 * instance. Its constructor does not check the documented ranges; only the comma path of
		 * address2GeoPoint does.
		 */
		public double getLatitudeD() {
			return latitudeD;
		}
		public void setLatitudeD(double latitudeD) {
			this.latitudeD = latitudeD;
		}
		public double getLongitudeD() {
			return longitudeD;
		}
		public void setLongitudeD(double longitudeD) {
			this.longitudeD = longitudeD;
		}
		private double latitudeD; //纬度
		private double longitudeD;//经度
		public GeoPoint(double latitudeD,double longitudeD)
		{
			super();
			this.latitudeD=latitudeD;
			this.longitudeD=longitudeD;
		}
	}

	/**
	 * Mutable pair of a GeoPoint and an address string, with plain getters and setters.
	 */
	public class GeoPointAndAddress{
		private GeoPoint p;
		private String address;
		public GeoPointAndAddress(GeoPoint p,String address)
		{
			this.p=p;
			this.address=address;
		}
		public GeoPoint getP() {
			return p;
		}
		public void setP(GeoPoint p) {
			this.p = p;
		}
		public String getAddress() {
			return address;
		}
		public void setAddress(String address) {
			this.address = address;
		}
		
	}
	
}
