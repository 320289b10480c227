/*
 * A process-wide Handler singleton routes numbered messages to friend loading and message loading.
 * Two nested helpers process incoming message batches off the main thread. MTManage polls a shared
 * pool every second on its own thread. When MsgThread is idle, MTManage hands it the oldest batch
 * or an init request. MsgThread stores each message through handleMsg, then rebuilds the in-memory
 * lists through initMsgData. Results reach MainActivity, TalkMsgActivity and notifications through
 * posts on the singleton, and the static context and ApplicationData lists are shared by all these
 * parts.
 */
package com.zr.zzl.cus;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zr.connection.Community;
import com.zr.zzl.cus.base.MyToast;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.db.SCPDB;
import com.zr.zzl.entity.F_Group;
import com.zr.zzl.entity.Msg;
import com.zr.zzl.entity.UserInfo;
import com.zr.zzl.tools.SystemAPI;
import com.zr.zzl.tools.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MsgHandler extends Handler {
	/**
	 * The first getHandler call sets handler and context. Later calls ignore their argument and
	 * return the same instance. The nested classes read both statics, so getHandler must have run
	 * before they are used.
	 */
	private static MsgHandler handler = null;
	public static Context context;
	SharedPreferences sp;
	NotificationManager nm;
	Notifi noti;
	public static MsgHandler getHandler(Context context) {
		if (null == handler) {
			handler = new MsgHandler(context);
		}
		return handler;
	}

	private MsgHandler(Context context) {
		MsgHandler.context = context;
		// nm starts null in every new instance, so the singleton creates the notification manager
		// and its Notifi helper exactly once.
		if (null == nm) {
			nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			noti = new Notifi(context, nm);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// Code 1 makes MTManage reload stored messages at its next tick. Code 2 queues an
		// ArrayList of messages in MTManage's pool. Code 3 reloads friends on this handler's
		// thread and refreshes the friend view. Code 4 fetches messages from the server in an
		// AsyncTask. Codes 1 and 2 start MTManage's polling thread on first use.
		switch (msg.what) {
		case 1:

			if (null != ApplicationData.currentAccount) {
				MTManage.sharedManager(context).setInitMsg(true);
			}
			break;

		case 2:

			MTManage manage = MTManage.sharedManager(context);

			if (msg.obj instanceof ArrayList) {

				@SuppressWarnings("unchecked")
				ArrayList<Msg> cont = (ArrayList<Msg>) msg.obj;

				manage.addPool(cont);
			}
			break;
		case 3:
			if (null != ApplicationData.currentAccount) {
				initFriendData();
				MainActivity.mInstance.updateFriendView();
			}
			break;
		case 4:
			new LoadMsgDataTask().execute();
			break;
		}
		super.handleMessage(msg);
	}

	/**
	 * 初始化好友数据
	 */
	public void initFriendData() {
		// fgList and friendList are kept parallel: the group at index i of fgList has its members
		// at index i of friendList. Every branch therefore adds exactly one member list per group,
		// and an empty list when none is fetched.
		try {
			List<F_Group> list = Community.getInstance(context)
					.getFGroupList();
			// 从服务器取得好友数据
			if (null != list) {
				// A server list replaces fgList and friendList, and the default group "0" is put
				// first, ahead of the server's groups.
				ApplicationData.fgList.clear();
				ApplicationData.friendList.clear();
				ApplicationData.fgList.add(new F_Group("0", Tools
						.getStringFromRes(context, R.string.my_friends)));
				if (!F_Group.FGroupTable.isFGroupExist("0", context)) {
					SCPDB.getHallDBInstance(context).insertFGroup(
							ApplicationData.fgList.get(0));
				}
				if (list.size() > 0) {
					ApplicationData.fgList.addAll(list);
				}
				// Members of the default group "0" are fetched in their own call. Each one is
				// inserted into the user table, or updated when already stored.
				ArrayList<UserInfo> l = Community.getInstance(context)
						.getFriendList("0");
				if (null != l) {
					ApplicationData.friendList.add(l);
				} else {
					ApplicationData.friendList.add(new ArrayList<UserInfo>());
				}

				if (l != null) {

					for (UserInfo userInfo : l) {
						if (userInfo != null) {
							if (!UserInfo.UserTable.isFExist(userInfo.uId,
									context)) {
								SCPDB.getHallDBInstance(context)
										.insertUserInfo(userInfo);
							} else {
								SCPDB.getHallDBInstance(context)
										.updateUserInfo(userInfo);
							}
						}
					}
				}

				// For each server group, a non-empty id is inserted into or updated in the group
				// table. Its member list is then fetched, with each member's gId set to that group
				// before storing. A null group or empty id still gets an empty member list, which
				// keeps the two lists aligned.
				for (F_Group f_Group : list) {
					if (f_Group != null) {
						if (f_Group.id != null && !f_Group.id.equals("")) {
							if (!F_Group.FGroupTable.isFGroupExist(f_Group.id,
									context)) {
								SCPDB.getHallDBInstance(context).insertFGroup(
										f_Group);
							} else {
								SCPDB.getHallDBInstance(context).updateFGroup(
										f_Group);
							}
						}
					}
					ArrayList<UserInfo> l2  = null;
					if(f_Group!=null&&f_Group.id!=null&&!f_Group.id.equals("")){
						l2 = Community.getInstance(context)
								.getFriendList(f_Group.id);
					}
					if (null != l2) {
						for (UserInfo userInfo : l2) {
							userInfo.gId = f_Group.id;
							if (!UserInfo.UserTable.isFExist(userInfo.uId,
									context)) {
								SCPDB.getHallDBInstance(context)
										.insertUserInfo(userInfo);
							} else {
								userInfo.gId = f_Group.id;
								SCPDB.getHallDBInstance(context)
										.updateUserInfo(userInfo);
							}
						}
						ApplicationData.friendList.add(l2);
					} else {
						ApplicationData.friendList.add(new ArrayList<UserInfo>());
					}
				}
			} else {
				// 从本地数据库取数据
				Cursor c = SCPDB.getHallDBInstance(context).query("fg", null,
						"_account=?",
						new String[] { ApplicationData.currentAccount.name },
						null, null, null);
				List<F_Group> list1 = F_Group.FGroupTable.getF_GroupList(c);
				ApplicationData.fgList.clear();
				ApplicationData.friendList.clear();
				if (list1 != null && list1.size() > 0) {// 从本地数据库添加好友分组
					ApplicationData.fgList.addAll(list1);
					for (F_Group fg : list1) {
						// 添加完好友分组,从数据库逐组添加数据
						Cursor cc = SCPDB.getHallDBInstance(context).query(
								"user",
								null,
								"_gid=? and _account=?",
								new String[] { fg.id,
										ApplicationData.currentAccount.name },
								null, null, null);
						ArrayList<UserInfo> l = UserInfo.UserTable
								.getUserList(cc);
						if (null != l) {
							ApplicationData.friendList.add(l);
						} else {
							ApplicationData.friendList
									.add(new ArrayList<UserInfo>());
						}
					}

				} else {// 本地无分组时添加默认分组并存储
					ApplicationData.fgList.add(new F_Group("0", Tools
							.getStringFromRes(context, R.string.my_friends)));
					ApplicationData.friendList.add(new ArrayList<UserInfo>());
					if (!F_Group.FGroupTable.isFGroupExist("0", context)) {
						SCPDB.getHallDBInstance(context).insertFGroup(
								ApplicationData.fgList.get(0));
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized on the singleton. The stored "account" preference is the fallback name, and a
	 * non-empty currentAccount.name overrides it.
	 */
	public synchronized void initMsgData(Context context) {
		if (null == ApplicationData.currentAccount) {
			return;
		}
		if (null == sp) {
			sp = context.getSharedPreferences("account",
					Context.MODE_PRIVATE);
		}
		String name = sp.getString("account", "");
		if (null != ApplicationData.currentAccount.name
				&& !ApplicationData.currentAccount.name.equals("")) {
			name = ApplicationData.currentAccount.name;
		}

		// 初始化系统和请求信息
		Cursor c = SCPDB.getHallDBInstance(context).query("msg", null,
				"account=?", new String[] { name }, null, null, null);
		if (c != null && !c.isClosed()) {
			List<Msg> list = null;
			try {
				list = Msg.MsgTable.getMsgList(c);
			} catch (Exception e) {
				Log.e("error", e != null ? e.getMessage() : "error");
			} catch (Error e) {
				Log.e("error", e != null ? e.getMessage() : "error");
			}
			// Types "3" and "5" go to sysMsgList and type "4" to requestMsgList; all other types,
			// and null types, are dropped. The lists are cleared only when the query returns at
			// least one row, so an empty result keeps their earlier contents.
			if (list != null && list.size() > 0) {
				ApplicationData.sysMsgList.clear();
				ApplicationData.requestMsgList.clear();
				for (Msg msg : list) {
					if (msg.type != null
							&& (msg.type.equals("3") || msg.type.equals("5"))) {
						ApplicationData.sysMsgList.add(msg);
					} else if (msg.type != null && msg.type.equals("4")) {
						ApplicationData.requestMsgList.add(msg);
					}
				}
				// MsgThread calls this method off the main thread, so UI refreshes are posted to
				// the handler.
				handler.post(new Runnable() {
					public void run() {
						if (null != MainActivity.mInstance) {
							MainActivity.mInstance.updateMsgShow2();
						}
					}
				});
			}
		}
		// 初始化用户消息
		c = SCPDB.getHallDBInstance(context).query("msg_user", null,
				"account=?", new String[] { name }, null, null, null);
		List<Msg> list = Msg.MsgUserTable.getMsgList(c);
		// Only type "2" rows go into msgList, and their newitems are summed into the unread count.
		// For example, rows with newitems 2 and 3 give 5.
		if (list != null && list.size() > 0) {
			ApplicationData.msgList.clear();
			int count = 0;
			for (Msg msg : list) {
				if (msg.type.equals("2")) {
					ApplicationData.msgList.add(msg);
					count += msg.newitems;
				}
			}
			final int cc = count;
			handler.post(new Runnable() {
				public void run() {
					if (null != MainActivity.mInstance) {
						MainActivity.mInstance.updateMsgShow(cc);
					}
				}
			});
		}
	}

	/**
	 * Type "2" keeps a per-sender unread counter in msg_user. A sender's first message stores
	 * newitems 1, and a later one stores the stored count plus one, so 3 becomes 4. Type "5" saves
	 * the sender as a friend in group "0" when not yet stored, then refreshes friend data and the
	 * friend view.
	 */
	public void handleMsg(final Msg msg) {
		if (null == msg) {
			return;
		}
		if ("2".equals(msg.type)) {
			msg.sendType = 1;
			Msg mm = isMsgExist(msg.uId, context);
			if (mm == null) {
				msg.newitems = 1;
				SCPDB.getHallDBInstance(context).insertMsgUser(msg);
			} else {
				msg.newitems = mm.newitems + 1;
				SCPDB.getHallDBInstance(context).updateMsgUser(msg);
			}
		} else if ("3".equals(msg.type)) {
			// 类型3无需额外处理
		} else if ("5".equals(msg.type)) {
			//收到添加好友消息
			UserInfo u = new UserInfo(msg.uId, msg.uName, msg.head);
			u.gId = "0";
			//单独把添加了本用户好友的用户信息保存本地数据库
			if (!UserInfo.UserTable.isFExist(u.uId, context)) {
				SCPDB.getHallDBInstance(context).insertUserInfo(u);
			}
			PlatformApp.getInstance().updateFriendData();
			handler.post(new Runnable() {
				public void run() {
					if (null != MainActivity.mInstance) {
						MainActivity.mInstance.updateFriendView();
					}
				}
			});
		}

		// Every type except "6" is saved in the msg table and raised as a notification reading
		// "name:content", and an open chat screen is told to update. Type "6" is not stored; its
		// content is only shown as a toast.
		if (!"6".equals(msg.type)) {
			SCPDB.getHallDBInstance(context).insertMsg(msg);
			final String cont = msg.uName + ":" + msg.content;
			handler.post(new Runnable() {
				public void run() {
					if (null != MainActivity.mInstance) {
						noti.mainCalss = MainActivity.class;
						noti.showNotif(R.drawable.icon, Tools
								.getStringFromRes(context, R.string.app_name),
								"", cont, 100, true);
					} else {
						// 主界面不存在时，通知指向欢迎页
						noti.welCalss = WelActivity.class;
						noti.showNotif(R.drawable.icon, Tools
								.getStringFromRes(context, R.string.app_name),
								"", cont, 100, false);
					}
				}
			});

			if (null != TalkMsgActivity.mInstance) {
				TalkMsgActivity.mInstance.update();
			}
		} else {
			handler.post(new Runnable() {
				public void run() {
					MyToast.getToast().showToast(context, msg.content);
				}
			});
		}
	}

	/**
	 * Finds the msg_user row for this sender under the account name from preferences, not from
	 * currentAccount. Returns null when the cursor is null or empty, and closes the cursor
	 * whenever it is not null.
	 */
	private Msg isMsgExist(String uid, Context context) {
		Msg m = null;
		if (null == sp) {
			sp = context.getSharedPreferences("account",
					Context.MODE_PRIVATE);
		}
		String name = sp.getString("account", "");
		Cursor c = SCPDB.getHallDBInstance(context).query("msg_user", null,
				"uid=? and account=?", new String[] { uid, name }, null, null,
				null);
		if (c != null) {
			c.moveToFirst();
			if (c.getCount() == 0) {
				c.close();
			} else {
				m = Msg.MsgUserTable.getMsg(c);
				c.close();
			}
		}
		return m;
	}

	private JSONObject getJSONObjectFromString(String resp)
			throws JSONException {
		// resp must be non-null; a response not starting with "{", or blank, yields null.
		Log.v("IO", resp.trim());
		JSONObject object = null;
		String s = resp.trim();
		if (!s.startsWith("{")) {
			return null;
		}
		JSONTokener jsonParser = new JSONTokener(s);
		object = (JSONObject) jsonParser.nextValue();
		return object;
	}

	/**
	 * One shared instance runs a single batch. It marks itself working, handles each message in
	 * order, then rebuilds message data. destroy then clears msgList and the static instance, so
	 * getThread builds a new thread for the next batch, since a Thread can be started only once.
	 */
	static public class MsgThread extends Thread {
		// 线程状态
		private static final int STATE_IDLE = 0;
		private static final int STATE_WORK = 1;
		// 线程实例
		private static volatile MsgThread thread;
		/**
		 * Volatile because MTManage reads it through isWorking from its own polling thread.
		 */
		private volatile int state;
		private ArrayList<Msg> msgList;

		public void setMsgList(ArrayList<Msg> msgList) {
			this.msgList = msgList;
		}

		private MsgThread() {
		}

		public boolean isWorking() {
			return (state == STATE_WORK);
		}

		public static MsgThread getThread() {
			if (null == thread) {
				thread = new MsgThread();
			}

			return thread;
		}

		public void run() {
			state = STATE_WORK;

			if (null != msgList && msgList.size() > 0) {
				for (Msg msg : msgList) {
					handler.handleMsg(msg);
				}
			}
			handler.initMsgData(context);

			super.run();
			destroy();
			state = STATE_IDLE;

		}

		public void destroy() {
			if (null != thread && thread.isAlive()) {
				thread.interrupt();
			}
			msgList = null;
			thread = null;
		}
	}

	/**
	 * The first sharedManager call creates the manager, sets loop and starts its polling thread;
	 * the context argument is unused. Nothing in this class sets loop back to false, so polling
	 * continues once started.
	 */
	static public class MTManage implements Runnable {

		/**
		 * A static Vector, so the handler, the AsyncTask and the polling thread can share it.
		 * Batches are taken oldest first from index 0.
		 */
		private static Vector<ArrayList<Msg>> pool = new Vector<ArrayList<Msg>>();
		private static MTManage manager = null;
		private volatile boolean loop = false;
		private volatile boolean initMsg = false;

		private MTManage() {
		};

		public static MTManage sharedManager(Context context) {
			if (null == manager) {
				manager = new MTManage();

				manager.loop = true;
				Thread th = new Thread(manager);
				th.start();
			}
			return manager;
		}

		public void addPool(ArrayList<Msg> msgList) {
			pool.addElement(msgList);
		}

		public void setInitMsg(boolean init) {
			this.initMsg = init;
		}

		@Override
		public void run() {
			// Each second, a waiting batch is given to MsgThread and removed from the pool, but
			// only when MsgThread is idle. initMsg is cleared whenever a batch is pending, since a
			// batch run also calls initMsgData. With an empty pool, a pending initMsg starts
			// MsgThread without a batch, and that run only reloads data.
			while (loop) {
				SystemAPI.sleep(1000);

				final MsgThread thread = MsgThread.getThread();
				if (pool.size() > 0) {
					ArrayList<Msg> list = pool.get(0);
					if (!thread.isWorking()) {
						thread.setMsgList(list);
						thread.start();
						pool.remove(0);
					}
					initMsg = false;
				} else if (initMsg) {
					if (!thread.isWorking()) {
						thread.start();

						initMsg = false;
					}
				}

			}

		}

	}

	/**
	 * 从服务器获取消息并加入消息池
	 */
	class LoadMsgDataTask extends AsyncTask<Object, Integer, Boolean> {
		/**
		 * Runs on an AsyncTask worker thread. The server list for "0" is queued as one batch, a
		 * JSONException is only logged, and the result is always true.
		 */
		@Override
		protected Boolean doInBackground(Object... params) {
			try {
				if (null != ApplicationData.currentAccount) {
					ArrayList<Msg> msgList = Community.getInstance(context)
							.getMsgList("0");
					MTManage.sharedManager(context).addPool(msgList);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}
	}
}
