/*
 * Wraps each server call of the app in one blocking method. It builds a list of form pairs,
 * usually the organisation id plus the current account's name and password, then sends it through
 * Connection.getDataSync, or through Utility.openUrl for image and item calls. The reply is parsed
 * by the private JSON helpers, which expect a top-level object with a "Stat" code and sometimes a
 * "List" array. Errors reach the user by posting the server's "Msg" to a static Handler that shows
 * a toast, so initHandler must run before getInstance or any request.
 */
package com.zr.connection;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zr.PlatformAPI;
import com.zr.zzl.cache.ImageCache;
import com.zr.zzl.cus.ApplicationData;
import com.zr.zzl.cus.PlatformApp;
import com.zr.zzl.cus.base.MyToast;
import com.zr.zzl.entity.Account;
import com.zr.zzl.entity.Classes;
import com.zr.zzl.entity.F_Group;
import com.zr.zzl.entity.Item;
import com.zr.zzl.entity.Mate;
import com.zr.zzl.entity.Msg;
import com.zr.zzl.entity.OrgSite;
import com.zr.zzl.entity.Result;
import com.zr.zzl.entity.UserInfo;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Lazily created singleton. Most methods read the name and password from
 * ApplicationData.currentAccount at call time, so an account must be set there before they run.
 */
public class Community {
	private static Community instance = null;
	/**
	 * Replaced by every getInstance call, so toasts and getItemList use whichever context was
	 * passed last.
	 */
	private static Context mContext;
	/**
	 * Set by initHandler. Every toast in this class is posted here, so it must exist before any
	 * method sends a message.
	 */
	private static Handler handler;
	/**
	 * One formatter per pattern string, shared across threads. The map is concurrent, but each
	 * parse still locks its formatter.
	 */
	private static Map<String, SimpleDateFormat> formatMap = new ConcurrentHashMap<String, SimpleDateFormat>();

	/**
	 * The no-argument Handler constructor binds to the calling thread's Looper, so this must run
	 * on a thread that has one. Toasts then appear on that thread no matter which thread sends the
	 * message.
	 */
	public static void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Only obj is read. The what codes (1 from getInstance, 10 from loginAccount) do
				// not change the toast, and a message without obj passes null as the text.
				String cmsg = (String) msg.obj;
				MyToast.getToast().showToast(mContext, cmsg);
			}
		};
	}

	/**
	 * Returns the same instance whether or not the device is online. When offline it only posts an
	 * empty message to the handler, and callers still go on to make their request.
	 */
	public static Community getInstance(Context context) {
		// Stored before the null check, so a later call with a different context sends later
		// toasts and getItemList to that context.
		mContext = context;
		if (instance == null) {
			instance = new Community();
		}
		if (checkNetWorkStatus(context)) {
			return instance;
		} else {
			handler.sendEmptyMessage(1);
			return instance;
		}
	}

	/**
	 * True only when an active network exists and reports itself connected. No active network
	 * (null) counts as offline.
	 */
	private static boolean checkNetWorkStatus(Context context) {
		boolean result;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		if (netinfo != null && netinfo.isConnected()) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Looks up accounts bound to this device id. Returns null when no bytes come back; otherwise
	 * it returns whatever Account.getAccountList makes of the "List" array, which is null if the
	 * reply has no list.
	 */
	public List<Account> getAccountList() throws JSONException {
		List<Account> list = null;
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Orgid", PlatformAPI.Orgid));
		params.add(new BasicNameValuePair("Imei", PlatformAPI.devievid));
		byte[] data = Connection.getDataSync(null, params,
				Protocol.Request_Url_Search_Account);
		JSONArray array;
		if (data != null) {
			array = getJSONArrayFromByte(data);
			list = Account.getAccountList(array);
		}
		return list;
	}

	/**
	 * Submits a real name and code for the current account, with identity sent as its decimal
	 * string (2 becomes "2"). Stat "0" and "6" both return the class list, and "6" also turns
	 * PlatformAPI.Auth on. Any other Stat toasts Msg (empty if absent) and returns null.
	 */
	public List<Classes> certIdentity(String name, String code, int identity)
			throws JSONException {
		List<Classes> list = null;
		JSONObject object = null;
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Orgid", PlatformAPI.Orgid));
		params.add(new BasicNameValuePair("Name",
				ApplicationData.currentAccount.name));
		params.add(new BasicNameValuePair("Pwd",
				ApplicationData.currentAccount.pwd));
		params.add(new BasicNameValuePair("Rname", name));
		params.add(new BasicNameValuePair("Code", code));
		params.add(new BasicNameValuePair("Status", identity + ""));

		byte[] data = Connection.getDataSync(null, params,
				Protocol.Request_Url_UserAuth);
		if (data != null) {
			object = getJSONObjectFromByte(data);
			if (object != null) {
				// Stat must be present, because getString throws JSONException otherwise and the
				// exception reaches the caller.
				String stat = object.getString("Stat");
				String msg = "";
				if (!object.isNull("Msg")) {
					msg = object.getString("Msg");
				}
				if (stat.equals("0")) {
					JSONArray array;
					// The list is parsed again from the raw bytes via their "List" key, not taken
					// from object.
					array = getJSONArrayFromByte(data);
					list = Classes.getClassesList(array);
				} else if (stat.equals("6")) {
					PlatformAPI.Auth = true;
					JSONArray array;
					array = getJSONArrayFromByte(data);
					list = Classes.getClassesList(array);
				} else {
					Message cMsg = handler.obtainMessage();
					cMsg.obj = msg;
					handler.sendMessage(cMsg);
				}
			}
		}
		return list;
	}

	/**
	 * Uses the account passed in rather than the current one. The object parse only acts as a
	 * gate: a -99 timeout or a non-object reply gives null, otherwise the list comes from the
	 * reply's "List" array.
	 */
	public List<Classes> getClassList(Account mAccount) throws JSONException {
		List<Classes> list = null;
		JSONObject object = null;
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Orgid", PlatformAPI.Orgid));
		params.add(new BasicNameValuePair("Name", mAccount.name));
		params.add(new BasicNameValuePair("Pwd", mAccount.pwd));
		byte[] data = Connection.getDataSync(null, params,
				Protocol.Request_Url_TeamList);
		if (data != null) {
			object = getJSONObjectFromByte(data);
			if (object != null) {
				JSONArray array;
				array = getJSONArrayFromByte(data);
				list = Classes.getClassesList(array);
			}
		}
		return list;
	}

	/**
	 * Returns null if no bytes come back or the reply has no "List". This path does no Stat check
	 * and shows no toast.
	 */
	public List<Mate> getSchoolmates(String tid, String Optype)
			throws JSONException {
		List<Mate> list = null;
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Orgid", PlatformAPI.Orgid));
		params.add(new BasicNameValuePair("Name",
				ApplicationData.currentAccount.name));
		params.add(new BasicNameValuePair("Pwd",
				ApplicationData.currentAccount.pwd));
		params.add(new BasicNameValuePair("Tid", tid));
		// Concatenating with "" turns a null Optype into the text "null".
		params.add(new BasicNameValuePair("Optype", Optype + ""));

		byte[] data = Connection.getDataSync(null, params,
				Protocol.Request_Url_TeamMember);
		if (data != null) {
			JSONArray array = getJSONArrayFromByte(data);
			if (array != null) {
				list = Mate.getMateList(array);
			}
		}
		return list;
	}

	/**
	 * Registers the device for an organisation and maps Stat to an Account. "0" builds it from the
	 * reply object and "-1" builds one with state -1. "1" and "2" wrap Msg in a Result with that
	 * numeric state, so Stat "2" gives new Account(new Result(2, msg), 2). Every other Stat
	 * returns null.
	 */
	public Account registAccount(String Orgid, String Imei) throws JSONException {
		Account account = null;
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Orgid", Orgid));
		params.add(new BasicNameValuePair("Imei", Imei));

		byte[] data = Connection.getDataSync(null, params,
				Protocol.Request_Url_Regist);
		if (data != null) {
			JSONObject object = getJSONObjectFromByte(data);
			if (object != null) {
				int State = 0;
				String stat = object.getString("Stat");
				if (stat.equals("0")) {
					account = new Account(object);
				} else if (stat.equals("-1")) {
					account = new Account(object, -1);
				} else {
					// For any Stat other than "0" and "-1", Msg is read with getString, so a reply
					// without it throws JSONException.
					String msg = object.getString("Msg");
					if (stat.equals("1")) {
						State = Integer.parseInt(stat);
						Result result = new Result(State, msg);
						account = new Account(result, State);
					} else if (stat.equals("2")) {
						State = Integer.parseInt(stat);
						Result result = new Result(State, msg);
						account = new Account(result, State);
					} else if (stat.equals("-99")) {
						State = Integer.parseInt(stat);
					}
				}
			}
		}
		return account;
	}

	/**
	 * Uses the same URL and Stat mapping as registAccount, but also sends a chosen name, password
	 * and email. The success Account is built with the explicit state-0 constructor.
	 */
	public Account activeRegistAccount(String Orgid, String Imei, String name,
			String pwd, String email) throws JSONException {
		Account account = null;
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Orgid", Orgid));
		params.add(new BasicNameValuePair("Imei", Imei));
		params.add(new BasicNameValuePair("Name", name));
		params.add(new BasicNameValuePair("Pwd", pwd));
		params.add(new BasicNameValuePair("Email", email));

		byte[] data = Connection.getDataSync(null, params,
				Protocol.Request_Url_Regist);
		if (data != null) {
			JSONObject object = getJSONObjectFromByte(data);
			if (object != null) {
				int State = 0;
				String stat = object.getString("Stat");
				if (stat.equals("0")) {
					account = new Account(object, 0);
				} else if (stat.equals("-1")) {
					account = new Account(object, -1);
				} else {
					String msg = object.getString("Msg");
					if (stat.equals("1")) {
						State = Integer.parseInt(stat);
						Result result = new Result(State, msg);
						account = new Account(result, State);
					} else if (stat.equals("2")) {
						State = Integer.parseInt(stat);
						Result result = new Result(State, msg);
						account = new Account(result, State);
					} else if (stat.equals("-99")) {
						State = Integer.parseInt(stat);
					}
				}
			}
		}
		return account;
	}

	/**
	 * Logs in and returns the parsed Stat together with Msg. First it copies optional fields into
	 * global state, and these side effects happen even when login fails.
	 */
	public Result loginAccount(String name, String pwd) throws JSONException {
		Result result = null;
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Orgid", PlatformAPI.Orgid));
		params.add(new BasicNameValuePair("Name", name));
		params.add(new BasicNameValuePair("Pwd", pwd));
		params.add(new BasicNameValuePair("Ver", PlatformAPI.ver));
		params.add(new BasicNameValuePair("Platform", PlatformAPI.platform));
		// Deviceid is always sent empty; the device identity travels in Imei.
		params.add(new BasicNameValuePair("Deviceid", ""));
		params.add(new BasicNameValuePair("Clientid", PlatformAPI.alias));
		params.add(new BasicNameValuePair("Appid", PlatformAPI.appKey));
		params.add(new BasicNameValuePair("MasterSecret",
				PlatformAPI.masterSecret));
		params.add(new BasicNameValuePair("Imei", PlatformAPI.devievid));
		byte[] data = Connection.getDataSync(null, params,
				Protocol.Request_Url_Login);
		if (data != null) {
			JSONObject object = getJSONObjectFromByte(data);
			if (object != null) {
				String stat = object.getString("Stat");
				if (!object.isNull("Auth")) {
					// Auth becomes true only for the exact string "1"; any other value sets it
					// false.
					PlatformAPI.Auth = object.getString("Auth").equals("1");
				}
				if (!object.isNull("Shareurl")) {
					PlatformAPI.shareUrl = object.getString("Shareurl");
				}
				if (!object.isNull("Uid")) {
					String uId = object.getString("Uid");
					// The push alias is "USER_" plus the id, so Uid "42" gives "USER_42".
					PlatformApp.getInstance().setAlias("USER_" + uId);
				}
				String msg = "";
				if (!object.isNull("Msg")) {
					msg = object.getString("Msg");
				}
				// Failures are toasted with what set to 10, which the handler ignores; success
				// shows nothing.
				if (!stat.equals("0")) {
					Message cMsg = handler.obtainMessage();
					cMsg.obj = msg;
					cMsg.what = 10;
					handler.sendMessage(cMsg);
				}
				// A non-numeric Stat makes parseInt throw NumberFormatException.
				result = new Result(Integer.parseInt(stat), msg);
			}
		}
		return result;
	}

	/**
	 * Returns true only for Stat "0". No toast is shown on any outcome.
	 */
	public boolean exitAccount(String name, String pwd) throws JSONException {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Orgid", PlatformAPI.Orgid));
		params.add(new BasicNameValuePair("Name", name));
		params.add(new BasicNameValuePair("Pwd", pwd));
		byte[] data = Connection.getDataSync(null, params,
				Protocol.Request_Url_Logout);
		if (data != null) {
			JSONObject object = getJSONObjectFromByte(data);
			if (object != null) {
				String stat = object.getString("Stat");
				if ("0".equals(stat)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Any Stat other than "0" means an update exists. It then raises haveNewVer, copies whichever
	 * of Version, Url and Desc are present, and returns true. This method does not reset
	 * haveNewVer when Stat is "0".
	 */
	public boolean verUpdateCheck() throws JSONException {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Orgid", PlatformAPI.Orgid));
		params.add(new BasicNameValuePair("Plat", PlatformAPI.platform));
		params.add(new BasicNameValuePair("Version", PlatformAPI.ver));
		byte[] data = Connection.getDataSync(null, params,
				Protocol.Request_Url_VerUpdateCheck);
		if (data != null) {
			JSONObject object = getJSONObjectFromByte(data);
			if (object != null) {
				String stat = object.getString("Stat");
				if (!"0".equals(stat)) {
					PlatformAPI.haveNewVer = true;
					if (!object.isNull("Version")) {
						PlatformAPI.newVer = object.getString("Version");
					}
					if (!object.isNull("Url")) {
						PlatformAPI.appDownUrl = object.getString("Url");
					}
					if (!object.isNull("Desc")) {
						PlatformAPI.verDesc = object.getString("Desc");
					}
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns null when there is no reply or no "List" array.
	 */
	public List<OrgSite> getOrgSiteList() throws JSONException {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Orgid", PlatformAPI.Orgid));
		params.add(new BasicNameValuePair("Name",
				ApplicationData.currentAccount.name));
		params.add(new BasicNameValuePair("Pwd",
				ApplicationData.currentAccount.pwd));
		// Site falls back in order: the chosen curSite, then the current user's addr, then a fixed
		// default city string when userInfo is null. A userInfo with a null addr still sends null.
		String site = ApplicationData.curSite == null ? ApplicationData.currentAccount.userInfo == null ? "北京"
				: ApplicationData.currentAccount.userInfo.addr
				: ApplicationData.curSite;
		params.add(new BasicNameValuePair("Site", site));

		byte[] data = Connection.getDataSync(null, params,
				Protocol.Request_Url_OrgSit);
		if (data != null) {
			JSONArray array = getJSONArrayFromByte(data);
			if (array != null) {
				return OrgSite.getOrgSiteList(array);
			}
		}
		return null;
	}

	/**
	 * Fetches url with a GET through the last stored context and reads its "items" array. If
	 * "items" is missing, getJSONArray throws JSONException rather than returning null. A -99 Stat
	 * is toasted, but the object is still parsed.
	 */
	public List<Item> getItemList(String url) throws Exception {
		String json = Utility.openUrl(mContext, url, "GET");
		if (json != null) {
			JSONObject object = getJSONObjectFromString(json);
			if (object != null) {
				JSONArray array = object.getJSONArray("items");
				if (array != null) {
					return Item.getItemList(array);
				}
			}
		}
		return null;
	}

	/**
	 * Sends the edited profile with the current credentials. Returns true for Stat "0" and
	 * otherwise toasts Msg. currentAccount.userInfo must be non-null, because its uName is read
	 * for Uname.
	 */
	public boolean alterAccount(UserInfo userInfo) throws JSONException {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Orgid", PlatformAPI.Orgid));
		params.add(new BasicNameValuePair("Name",
				ApplicationData.currentAccount.name));
		params.add(new BasicNameValuePair("Pwd",
				ApplicationData.currentAccount.pwd));
		params.add(new BasicNameValuePair("Sex", userInfo.sex + ""));
		params.add(new BasicNameValuePair("Local", userInfo.addr));
		params.add(new BasicNameValuePair("Sign", userInfo.sign));
		params.add(new BasicNameValuePair("Birth", userInfo.birth));
		params.add(new BasicNameValuePair("Email", userInfo.email));
		params.add(new BasicNameValuePair("Phone", userInfo.phone));
		StringBuffer ps = new StringBuffer();
		// Joins professions with "|" and no trailing separator, so {"a","b","c"} gives "a|b|c". A
		// null or empty array sends an empty string.
		if (userInfo.professions != null) {
			int i = 0;
			for (int len = userInfo.professions.length; i < len; i++) {
				ps.append(userInfo.professions[i]);
				if (i != len - 1)
					ps.append("|");
			}
		}
		params.add(new BasicNameValuePair("Prof", ps.toString()));
		StringBuffer cs = new StringBuffer();
		// Certificates use the same "|" join as professions.
		if (userInfo.certs != null) {
			int i = 0;
			for (int len = userInfo.certs.length; i < len; i++) {
				cs.append(userInfo.certs[i]);
				if (i != len - 1)
					cs.append("|");
			}
		}
		params.add(new BasicNameValuePair("Cert", cs.toString()));
		params.add(new BasicNameValuePair("Uname",
				ApplicationData.currentAccount.userInfo.uName));
		// Uname takes the name held in currentAccount.userInfo, and Nname takes the name in the
		// argument.
		params.add(new BasicNameValuePair("Nname", userInfo.uName));

		byte[] data = Connection.getDataSync(null, params,
				Protocol.Request_Url_Modify);
		if (data != null) {
			JSONObject object = getJSONObjectFromByte(data);
			if (object != null) {
				String state = object.getString("Stat");
				// Msg is read even on success, so a reply without it throws JSONException before
				// Stat is compared.
				String msg = object.getString("Msg");
				if (state.equals("0")) {
					return true;
				} else {
					Message cMsg = handler.obtainMessage();
					cMsg.obj = msg;
					handler.sendMessage(cMsg);
				}
			}
		}
		return false;
	}

	/**
	 * Sends the current password as Pwd and the new one as Npwd, with the account name also sent
	 * as Uname. Returns true for Stat "0" and otherwise toasts Msg.
	 */
	public boolean alterPwd(String newPwd) throws JSONException {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Orgid", PlatformAPI.Orgid));
		params.add(new BasicNameValuePair("Name",
				ApplicationData.currentAccount.name));
		params.add(new BasicNameValuePair("Pwd",
				ApplicationData.currentAccount.pwd));
		params.add(new BasicNameValuePair("Npwd", newPwd));
		params.add(new BasicNameValuePair("Uname",
				ApplicationData.currentAccount.name));
		byte[] data = Connection.getDataSync(null, params,
				Protocol.Request_Url_Account_Req);
		if (data != null) {
			JSONObject object = getJSONObjectFromByte(data);
			if (object != null) {
				String state = object.getString("Stat");
				String msg = object.getString("Msg");
				if (state.equals("0")) {
					return true;
				} else {
					Message cMsg = handler.obtainMessage();
					cMsg.obj = msg;
					handler.sendMessage(cMsg);
				}
			}
		}
		return false;

	}

	/**
	 * Posts the bitmap to the image server, with the credentials in the query string and the
	 * extension fixed to jpg. On Stat "0" it stores the returned Url as the user's head and calls
	 * ImageCache.loadImg for that url, with both other arguments null. Other codes toast Msg.
	 */
	public boolean alterHead(Context context, Bitmap bm) throws Exception {
		String json = Utility
				.openUrl(context, PlatformAPI.imgUrl
						+ Protocol.Request_Url_UserHead + "?Orgid="
						+ PlatformAPI.Orgid + "&Name="
						+ URLEncoder.encode(ApplicationData.currentAccount.name, "UTF-8") + "&Pwd="
						+ URLEncoder.encode(ApplicationData.currentAccount.pwd, "UTF-8") + "&Imgext=jpg",
						"POST", bm);
		if (json != null) {
			JSONObject object = getJSONObjectFromString(json);
			if (object != null) {
				String state = object.getString("Stat");
				String msg = object.getString("Msg");
				if (state.equals("0")) {
					String url = object.getString("Url");
					ApplicationData.currentAccount.userInfo.head = url;
					ImageCache.getInstance().loadImg(url, null, null);
					return true;
				} else {
					Message cMsg = handler.obtainMessage();
					cMsg.obj = msg;
					handler.sendMessage(cMsg);
				}
			}
		}
		return false;
	}

	/**
	 * Same upload as alterHead, but to the background endpoint. On success only userInfo.back is
	 * updated, and nothing is passed to ImageCache.
	 */
	public boolean alterBack(Context context, Bitmap bm) throws Exception {
		String json = Utility
				.openUrl(context, PlatformAPI.imgUrl
						+ Protocol.Request_Url_UserBack + "?Orgid="
						+ PlatformAPI.Orgid + "&Name="
						+ URLEncoder.encode(ApplicationData.currentAccount.name, "UTF-8") + "&Pwd="
						+ URLEncoder.encode(ApplicationData.currentAccount.pwd, "UTF-8") + "&Imgext=jpg",
						"POST", bm);
		if (json != null) {
			JSONObject object = getJSONObjectFromString(json);
			if (object != null) {
				String state = object.getString("Stat");
				String msg = object.getString("Msg");
				if (state.equals("0")) {
					String url = object.getString("Url");
					ApplicationData.currentAccount.userInfo.back = url;
					return true;
				} else {
					Message cMsg = handler.obtainMessage();
					cMsg.obj = msg;
					handler.sendMessage(cMsg);
				}
			}
		}
		return false;
	}

	/**
	 * Performs a friend operation of type OpType on uId and toasts Msg whenever a reply parses.
	 * Returns 0 for Stat "0" and the numeric Stat otherwise ("3" gives 3). Returns -1 when there
	 * is no reply or getJSONObjectFromByte rejects it. A non-numeric Stat throws
	 * NumberFormatException.
	 */
	public int OperFriend(int OpType, String uId) throws JSONException {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Orgid", PlatformAPI.Orgid));
		params.add(new BasicNameValuePair("Name",
				ApplicationData.currentAccount.name));
		params.add(new BasicNameValuePair("Pwd",
				ApplicationData.currentAccount.pwd));
		params.add(new BasicNameValuePair("Optype", OpType + ""));
		params.add(new BasicNameValuePair("Touid", uId));
		byte[] data = Connection.getDataSync(null, params,
				Protocol.Request_Url_FriendOper);
		if (data != null) {
			JSONObject object = getJSONObjectFromByte(data);
			if (object != null) {
				String state = object.getString("Stat");
				String msg = object.getString("Msg");
				Message cMsg = handler.obtainMessage();
				cMsg.obj = msg;
				handler.sendMessage(cMsg);
				return state.equals("0") ? 0 : Integer
						.parseInt(state);
			}
		}
		return -1;
	}

	/**
	 * Reads the friend groups from the reply's "List". Returns null when there is no reply or no
	 * list, and shows no toast.
	 */
	public List<F_Group> getFGroupList() throws JSONException {
		List<F_Group> list = null;
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Orgid", PlatformAPI.Orgid));
		params.add(new BasicNameValuePair("Name",
				ApplicationData.currentAccount.name));
		params.add(new BasicNameValuePair("Pwd",
				ApplicationData.currentAccount.pwd));
		byte[] data = Connection.getDataSync(null, params,
				Protocol.Request_Url_FSortlist);
		if (data != null) {
			JSONArray array = getJSONArrayFromByte(data);
			if (array != null) {
				list = F_Group.getFGroupList(array);
			}
		}
		return list;
	}

	/**
	 * Returns the friends in group gId as parsed by UserInfo.getUserList, or null when there is no
	 * reply or no "List".
	 */
	public ArrayList<UserInfo> getFriendList(String gId) throws JSONException {
		ArrayList<UserInfo> list = null;
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Orgid", PlatformAPI.Orgid));
		params.add(new BasicNameValuePair("Name",
				ApplicationData.currentAccount.name));
		params.add(new BasicNameValuePair("Pwd",
				ApplicationData.currentAccount.pwd));
		params.add(new BasicNameValuePair("Gid", gId));
		byte[] data = Connection.getDataSync(null, params,
				Protocol.Request_Url_FriendList);
		if (data != null) {
			JSONArray array = getJSONArrayFromByte(data);
			if (array != null) {
				list = UserInfo.getUserList(array);
			}
		}
		return list;
	}

	/**
	 * Searches users by Sname. Returns null in the same cases as getFriendList.
	 */
	public List<UserInfo> searchFriends(String Sname) throws JSONException {
		ArrayList<UserInfo> list = null;
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Orgid", PlatformAPI.Orgid));
		params.add(new BasicNameValuePair("Name",
				ApplicationData.currentAccount.name));
		params.add(new BasicNameValuePair("Pwd",
				ApplicationData.currentAccount.pwd));
		params.add(new BasicNameValuePair("Sname", Sname));
		byte[] data = Connection.getDataSync(null, params,
				Protocol.Request_Url_SearchF);
		if (data != null) {
			JSONArray array = getJSONArrayFromByte(data);
			if (array != null) {
				list = UserInfo.getUserList(array);
			}
		}
		return list;
	}

	/**
	 * Sends friend fId together with group gId. Msg is toasted on every parsed reply, success
	 * included, and true is returned only for Stat "0".
	 */
	public boolean GroupingFriend(String fId, String gId) throws JSONException {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Orgid", PlatformAPI.Orgid));
		params.add(new BasicNameValuePair("Name",
				ApplicationData.currentAccount.name));
		params.add(new BasicNameValuePair("Pwd",
				ApplicationData.currentAccount.pwd));
		params.add(new BasicNameValuePair("Fuid", fId));
		params.add(new BasicNameValuePair("Gid", gId));
		byte[] data = Connection.getDataSync(null, params,
				Protocol.Request_Url_Sort);
		if (data != null) {
			JSONObject object = getJSONObjectFromByte(data);
			if (object != null) {
				String state = object.getString("Stat");
				String msg = object.getString("Msg");
				Message cMsg = handler.obtainMessage();
				cMsg.obj = msg;
				handler.sendMessage(cMsg);
				if (state.equals("0")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Sends the group's name and id with OpType. Msg is toasted on every parsed reply. For Stat
	 * "0" it returns a new F_Group built from the reply object rather than g; otherwise it returns
	 * null.
	 */
	public F_Group FGroupOper(F_Group g, String OpType) throws JSONException {
		F_Group group = null;
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Orgid", PlatformAPI.Orgid));
		params.add(new BasicNameValuePair("Name",
				ApplicationData.currentAccount.name));
		params.add(new BasicNameValuePair("Pwd",
				ApplicationData.currentAccount.pwd));
		params.add(new BasicNameValuePair("Gname", g.name));
		params.add(new BasicNameValuePair("Gid", g.id));
		params.add(new BasicNameValuePair("Optype", OpType));

		byte[] data = Connection.getDataSync(null, params,
				Protocol.Request_Url_SortOp);
		if (data != null) {
			JSONObject object = getJSONObjectFromByte(data);
			if (object != null) {
				String state = object.getString("Stat");
				String msg = object.getString("Msg");
				Message cMsg = handler.obtainMessage();
				cMsg.obj = msg;
				handler.sendMessage(cMsg);
				if (state.equals("0")) {
					group = new F_Group(object);
				}
			}
		}
		return group;
	}

	/**
	 * Builds a UserInfo from any object reply without checking Stat. It returns null only when
	 * there is no reply, the reply is not an object, or Stat is -99.
	 */
	public UserInfo queryUserInfo(String uId) throws JSONException {
		UserInfo user = null;
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Orgid", PlatformAPI.Orgid));
		params.add(new BasicNameValuePair("Name",
				ApplicationData.currentAccount.name));
		params.add(new BasicNameValuePair("Pwd",
				ApplicationData.currentAccount.pwd));
		params.add(new BasicNameValuePair("Uid", uId));
		byte[] data = Connection.getDataSync(null, params,
				Protocol.Request_Url_UserInfo);
		if (data != null) {
			JSONObject object = getJSONObjectFromByte(data);
			if (object != null) {
				user = new UserInfo(object);
			}
		}
		return user;
	}

	/**
	 * Returns the message list for Optype, or null when there is no reply or no "List".
	 */
	public ArrayList<Msg> getMsgList(String Optype) throws JSONException {
		ArrayList<Msg> msgs = null;
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Orgid", PlatformAPI.Orgid));
		params.add(new BasicNameValuePair("Name",
				ApplicationData.currentAccount.name));
		params.add(new BasicNameValuePair("Pwd",
				ApplicationData.currentAccount.pwd));
		params.add(new BasicNameValuePair("Optype", Optype));

		byte[] data = Connection.getDataSync(null, params,
				Protocol.Request_Url_MsgList);
		if (data != null) {
			JSONArray array = getJSONArrayFromByte(data);
			if (array != null) {
				msgs = Msg.getMsgList(array);
			}
		}
		return msgs;
	}

	/**
	 * Sends Content to Touid. Returns true for Stat "0" and otherwise toasts Msg.
	 */
	public boolean sendMsg(String Touid, String Content) throws JSONException {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Orgid", PlatformAPI.Orgid));
		params.add(new BasicNameValuePair("Name",
				ApplicationData.currentAccount.name));
		params.add(new BasicNameValuePair("Pwd",
				ApplicationData.currentAccount.pwd));
		params.add(new BasicNameValuePair("Touid", Touid));
		params.add(new BasicNameValuePair("Content", Content));

		byte[] data = Connection.getDataSync(null, params,
				Protocol.Request_Url_MsgCloud);
		if (data != null) {
			JSONObject object = getJSONObjectFromByte(data);
			if (object != null) {
				String state = object.getString("Stat");
				String msg = object.getString("Msg");
				if (state.equals("0")) {
					return true;
				} else {
					Message cMsg = handler.obtainMessage();
					cMsg.obj = msg;
					handler.sendMessage(cMsg);
				}
			}
		}
		return false;
	}

	/**
	 * Sends neither Orgid nor stored credentials, only the given account name and email. Returns
	 * true for Stat "0" and otherwise toasts Msg.
	 */
	public boolean foundPwd(String accountName, String email)
			throws JSONException {
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("Name", accountName));
		params.add(new BasicNameValuePair("Email", email));

		byte[] data = Connection.getDataSync(null, params,
				Protocol.Request_Url_FoundPwd);
		if (data != null) {
			JSONObject object = getJSONObjectFromByte(data);
			if (object != null) {
				String state = object.getString("Stat");
				String msg = object.getString("Msg");
				if (state.equals("0")) {
					return true;
				} else {
					Message cMsg = handler.obtainMessage();
					cMsg.obj = msg;
					handler.sendMessage(cMsg);
				}
			}
		}
		return false;
	}

	/*
	 * 解析返回数据中的List数组
	 */
	private JSONArray getJSONArrayFromByte(byte[] data) throws JSONException {
		JSONArray array = null;
		if (data != null) {
			// Decodes with the platform default charset and trims whitespace, then gives up unless
			// the text starts with '{'.
			String datas = new String(data);
			datas = datas.trim();
			Log.v("IO", datas);
			if (datas.startsWith("{")) {
				JSONTokener jsonParser = new JSONTokener(datas);
				Object object;
				// Skips leading string values from the tokener until a non-string value appears or
				// the input ends. For an ordinary object reply the loop runs once.
				do {
					object = jsonParser.nextValue();
				} while (object instanceof String && jsonParser.more());
				if (object instanceof JSONObject) {
					JSONObject jsonObject = (JSONObject) object;
					// A null or absent "List" returns null rather than an empty array.
					if (!jsonObject.isNull("List")) {
						array = jsonObject.getJSONArray("List");
					}
				}
			}
		}
		return array;
	}

	/*
	 * 解析请求返回，Stat为-99时提示连接超时并返回null
	 */
	private JSONObject getJSONObjectFromByte(byte[] data) throws JSONException {
		String datas;
		if (data == null) {
			return null;
		}
		// Uses the same decoding and '{' check as getJSONArrayFromByte; any other shape returns
		// null with no toast.
		datas = new String(data);
		datas = datas.trim();
		Log.v("IO", datas);
		if (!datas.startsWith("{")) {
			return null;
		}
		JSONTokener jsonParser = new JSONTokener(datas);
		Object value;
		do {
			value = jsonParser.nextValue();
		} while (value instanceof String && jsonParser.more());
		if (!(value instanceof JSONObject)) {
			return null;
		}
		JSONObject object = (JSONObject) value;
		// An absent or null Stat passes the object through unchanged.
		if (!object.isNull("Stat")) {
			String stat = object.getString("Stat");
			// Handles -99 for every caller: it toasts the fixed timeout text and returns null, so
			// callers treat it like no reply.
			if (stat.equals("-99")) {
				Message cMsg = handler.obtainMessage();
				cMsg.obj = "连接超时";
				handler.sendMessage(cMsg);
				return null;
			}
		}
		return object;
	}

	/**
	 * Public string variant used for Utility.openUrl replies. resp must be non-null, because trim
	 * is called on it. A -99 Stat is toasted, but the object is still returned.
	 */
	public JSONObject getJSONObjectFromString(String resp) throws JSONException {
		JSONObject object = null;
		String datas = resp.trim();
		Log.v("IO", datas);
		if (datas.startsWith("{")) {
			JSONTokener jsonParser = new JSONTokener(datas);
			Object value;
			do {
				value = jsonParser.nextValue();
			} while (value instanceof String && jsonParser.more());
			if (value instanceof JSONObject) {
				object = (JSONObject) value;
				if (!object.isNull("Stat")) {
					String stat = object.getString("Stat");
					if (stat.equals("-99")) {
						Message cMsg = handler.obtainMessage();
						cMsg.obj = "连接超时";
						handler.sendMessage(cMsg);
					}
				}
			}
		}
		return object;
	}

	/**
	 * Parses str with a cached formatter for format, using the English locale and the GMT+8 zone.
	 * Returns null for null or empty input and for text that fails to parse, and logs the parse
	 * error.
	 */
	public static Date parseDate(String str, String format) {
		Date tdate;
		if (str == null || "".equals(str)) {
			return null;
		}
		SimpleDateFormat sdf = formatMap.get(format);
		// Two threads may both miss and create a formatter for the same pattern. The later put
		// wins, and each thread still locks the instance it holds.
		if (sdf == null) {
			sdf = new SimpleDateFormat(format, Locale.ENGLISH);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
			formatMap.put(format, sdf);
		}
		try {
			// SimpleDateFormat keeps mutable state, so concurrent callers of one cached pattern
			// take turns on it.
			synchronized (sdf) {
				tdate = sdf.parse(str);
			}
		} catch (ParseException e) {
			Log.e("error", e.getMessage());
			return null;
		}
		return tdate;
	}
}
