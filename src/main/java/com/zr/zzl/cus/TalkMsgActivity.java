/*
 * Chat screen for one contact or for a group send. It loads the stored messages for the current
 * account and the other uid from the local database into msgList, which MSGListVAdapter renders:
 * incoming rows go on one side, outgoing rows on the other with a progress spinner. Sending
 * appends a local Msg at once; SendMsgTask then posts it in the background and, on success, stores
 * it, once per uid for a group send. The static mInstance exposes the live screen, and update()
 * reloads the list from the database and refreshes it on the main thread. Opening a conversation
 * also clears its unread counter and signals MsgHandler.
 */
package com.zr.zzl.cus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zr.connection.Community;
import com.zr.zzl.cache.ImageCache;
import com.zr.zzl.cus.base.BaseActivity;
import com.zr.zzl.cus.base.MyToast;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.db.SCPDB;
import com.zr.zzl.entity.Face;
import com.zr.zzl.entity.Msg;
import com.zr.zzl.entity.TextUtil;
import com.zr.zzl.entity.UserInfo;
import com.zr.zzl.tools.TimeUtil;
import com.zr.zzl.widget.FixedViewFlipper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TalkMsgActivity extends BaseActivity {
	private Msg msg;// 消息本类所用
	private UserInfo user;// 想和此人说话
	/**
	 * For a group send this is a comma-separated list of uids, for example "a,b", which is split
	 * again after a successful send.
	 */
	private String toUid;// 组群发消息用,多uid
	private String groupName = null;
	private boolean isGroupSend = false;// 组群发消息用

	private TextView titleTV;
	private ListView msgListV;
	public MSGListVAdapter adapter;
	private GridView express;
	private EditText contentET;
	private Button sendBtn;

	private MsgHandler mHandle;
	/**
	 * Cleared in onDestroy only while it still points at this instance.
	 */
	public static TalkMsgActivity mInstance = null;

	public static void launch(Context context, Intent intent) {
		if (intent == null) {
			intent = new Intent();
		}
		intent.setClass(context, TalkMsgActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	/**
	 * Shared by initData, the send button, the adapter and SendMsgTask; everything touching it
	 * must run on the main thread, except the reload inside update().
	 */
	private ArrayList<Msg> msgList = new ArrayList<Msg>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActMap("talk", getContext());
		mInstance = this;
		// The handler must exist before the unread reset below, because that reset sends it a
		// message.
		if (mHandle == null) {
			mHandle = MsgHandler.getHandler(this);
		}
		Bundle b = getIntent().getExtras();
		if (b != null) {
			msg = (Msg) b.getSerializable("msg");
			user = (UserInfo) b.getSerializable("user");
			toUid = b.getString("toUid");
			groupName = b.getString("className");
			isGroupSend = b.getBoolean("isGroupSend", false);
		}
		setContentView(R.layout.talk_msg);
		// Loading happens before initView, so the adapter creation and the scroll to the last row
		// already see the stored messages.
		if (msg != null || user != null) {
			initData();
		}
		initView();
		initExpress();
		// The unread count is set to 0 and saved, then what=1 is sent to MsgHandler, but only
		// while MainActivity has a live instance.
		if (msg != null) {
			msg.newitems = 0;
			SCPDB.getHallDBInstance(this).updateMsgUser(msg);
			if (MainActivity.mInstance != null) {
				Message m = mHandle.obtainMessage();
				m.what = 1;
				mHandle.sendMessage(m);
			}
		}
		if (user != null) {
			// When the screen is opened from a user rather than a conversation row, that user's
			// row in msg_user is looked up so its unread count can be reset the same way.
			Msg userMsg = getMsg(user.uId);
			if (userMsg != null) {
				userMsg.newitems = 0;
				SCPDB.getHallDBInstance(this).updateMsgUser(userMsg);
				if (MainActivity.mInstance != null) {
					Message m = mHandle.obtainMessage();
					m.what = 1;
					mHandle.sendMessage(m);
				}
			}
		}
	}

	/**
	 * launch() opens a chat on top of this one (single top): this one closes and the requested
	 * conversation opens in its place.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		finish();
		startActivity(intent);
	}

	@Override
	protected void onStart() {
		// Runs after onCreate, so contentET has already been assigned; the keyboard is toggled as
		// the screen becomes visible.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInputFromInputMethod(contentET.getWindowToken(), 0);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		super.onStart();
	}

	/**
	 * Returns null when the cursor is null or has no row for this uid under the current account;
	 * otherwise it returns the first row, and the cursor is closed on both paths.
	 */
	private Msg getMsg(String uid) {
		Msg m = null;
		Cursor c = SCPDB.getHallDBInstance(this).query(
				"msg_user", null,
				"uid=? and account=?", new String[] {  uid ,ApplicationData.currentAccount.name}, null, null,
				null);
		if (c != null) {
			if (c.getCount() == 0) {
				c.close();
				return m;
			}
			c.moveToFirst();
			m = Msg.MsgUserTable.getMsg(c);
			c.close();
		}
		return m;
	}

	/**
	 * 接收到新的消息
	 */
	public void update() {
		// initData runs on the calling thread, and only the adapter refresh and scroll are posted
		// to the main thread through handler.
		initData();
		handler.post(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
				if (msgList.size() > 0) {
					msgListV.setSelection(msgList.size() - 1);
				}
			}
		});
	}

	/**
	 * Created while the activity is constructed, so posted runnables run on the main thread.
	 */
	Handler handler = new Handler();

	private void initData() {
		// user takes precedence over msg; if both are null, the query runs with an empty uid.
		String u = "";
		if (user != null) {
			u = user.uId;
		} else if (msg != null) {
			u = msg.uId;
		}
		Cursor c = SCPDB.getHallDBInstance(getContext()).query("msg", null,
				"uid=? and account=?", new String[] { u, ApplicationData.currentAccount.name }, null, null, null);
		List<Msg> l = null;
		try {
			l = Msg.MsgTable.getMsgList(c);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error error) {
			error.printStackTrace();
		}
		// When parsing throws, l stays null and the previous list is kept rather than being
		// cleared.
		if (l != null) {
			msgList.clear();
			msgList.addAll(l);
		}
	}

	private void initView() {
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeOneAct("talk");
			}
		});
		titleTV = (TextView) findViewById(R.id.tv_title);
		TextView groupV = (TextView) findViewById(R.id.talk_msg_group_name);
		RelativeLayout tapBar = (RelativeLayout) findViewById(R.id.tapbar_center);
		// The bar with the group name is shown only for a group send, and the title is then set to
		// the group label; the check at 448 can still overwrite that title.
		if (!isGroupSend) {
			tapBar.setVisibility(View.GONE);
		} else {
			tapBar.setVisibility(View.VISIBLE);
			titleTV.setText(R.string.group_msg);
		}
		groupV.setText(groupName);
		contentET = (EditText) findViewById(R.id.talk_msg_et);
		sendBtn = (Button) findViewById(R.id.talk_msg_btn_send);
		if (msg != null) {
			titleTV.setText(msg.uName);
		} else if (user != null) {
			if (user.rName != null && !"".equals(user.rName)) {
				titleTV.setText(user.rName);
			} else {
				titleTV.setText(user.uName);
			}
		}

		findViewById(R.id.talk_msg_btn_face).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {

						showFace();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInputFromInputMethod(
								contentET.getWindowToken(), 0);
						imm.toggleSoftInput(0,
								InputMethodManager.HIDE_NOT_ALWAYS);
						// Scrolls to the newest message so it stays in view after the face grid
						// takes up space.
						msgListV.setSelection(msgList.size() - 1);
					}
				});
		contentET.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(contentET.getWindowToken(), 0);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				msgListV.setSelection(msgList.size() - 1);
				express.setVisibility(View.GONE);
			}
		});

		sendBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				express.setVisibility(View.GONE);
				// Text that is only whitespace counts as empty and produces a toast instead of a
				// message.
				String text = contentET.getText().toString().trim();
				if (text.equals("")) {
					MyToast.getToast().showToast(getContext(),
							R.string.input_send_cont);
				} else {
					Msg m = new Msg();
					// id and time both come from the current millis; getView later parses time
					// back with Long.parseLong, so time must stay a plain number.
					m.id = String.valueOf(System.currentTimeMillis());
					m.time = new StringBuilder(String.valueOf(System
							.currentTimeMillis())).toString();
					// sendType 2 places the row on the outgoing side, since any value other than 1
					// is shown there, and state 0 shows its spinner.
					m.sendType = 2;
					m.state = 0;
					m.content = text;
					// The message is shown before the network call so the user sees it at once;
					// SendMsgTask then updates that same object in place.
					msgList.add(m);
					adapter.notifyDataSetChanged();
					String uid = "";
					if (isGroupSend) {
						uid = toUid;
					} else {
						if (user != null) {
							uid = user.uId;
						} else if (msg != null) {
							uid = msg.uId;
						}
					}
					m.uId = uid;
					// For a group send, uid is the whole comma-separated list, which is also
					// stored in m.uId for the later split.
					new SendMsgTask(m, uid).execute(new Object[] { null });
					contentET.setText("");
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInputFromInputMethod(
							contentET.getWindowToken(), 0);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		});
		msgListV = (ListView) findViewById(R.id.talk_msg_msglistv);
		msgListV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		adapter = new MSGListVAdapter();
		msgListV.setAdapter(adapter);
		if (msgList.size() > 0) {
			msgListV.setSelection(msgList.size() - 1);
		}
	}

	private void initExpress() {
		express = (GridView) findViewById(R.id.talk_msg_express_gridview);
		express.setAdapter(new FaceAdapter(getContext(), Face.faceNames));
		express.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards against grid positions past the face name array; each chosen face is
				// appended as a formatted "[name]" token.
				if (position < Face.faceNames.length) {

					contentET
							.append(TextUtil
									.formatImage(
											"[" + Face.faceNames[position] + "]",
											getContext()));
				}
			}
		});
	}

	private void showFace() {
		if (express.getVisibility() == View.GONE) {
			express.setVisibility(View.VISIBLE);
		} else {
			express.setVisibility(View.GONE);
		}
	}

	private void showItemsDialog(final String roleId) {
		// Rows without a sender id get no menu.
		if (roleId == null || roleId.equals("")) {
			return;
		}
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setItems(new String[] { "加为好友", "查看资料" },
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0: // 加为好友: the server's Msg is shown as a toast
							// Runs in the background; any exception yields -1, and the returned
							// code is not used here.
							new AsyncTask<Object, Integer, Integer>() {
								@Override
								protected Integer doInBackground(Object... params) {
									try {
										return Community.getInstance(getContext()).OperFriend(3, roleId);
									} catch (Exception e) {
										e.printStackTrace();
									}
									return -1;
								}
							}.execute();
							break;
						case 1: // 查看资料: a friend's stored profile, anyone else's by id
							UserInfo u = PlatformApp.getInstance().isFriend(roleId);
							Intent intent = new Intent();
							intent.putExtra("user", u != null ? u : new UserInfo(roleId, "", ""));
							HomePageActivity.launch(getContext(), intent);
							switchActIn();
							break;
						default:
							break;
						}

					}
				});

		build.create().show();
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open face grid; otherwise the screen is closed through closeOneAct,
		// without calling super.
		if (express.getVisibility() == View.VISIBLE) {
			express.setVisibility(View.GONE);
		} else {
			closeOneAct("talk");
		}
	}

	class SendMsgTask extends AsyncTask<Object, Integer, Boolean> {
		Msg msg;
		String toUid;

		public SendMsgTask(Msg m, String toUid) {
			msg = m;
			this.toUid = toUid;
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// This assignment happens off the main thread; the adapter maps any state other than 0
			// to a hidden spinner.
			msg.state = 3;
			Community c = Community.getInstance(getContext());
			if (c != null) {
				try {
					return c.sendMsg(toUid, msg.content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On failure the message stays in the list but is not written to the database, so a
			// reload from initData drops it.
			if (result) {
				msg.state = 1;
				msg.type = "2";
				if (isGroupSend) {
					// Each uid gets its own stored copy. For example, "a,b" inserts two rows, one
					// with uid "a" and one with uid "b", both sharing the same id and time.
					String[] uids = msg.uId.split(",");
					for (int i = 0; i < uids.length; i++) {
						Msg copyM = new Msg(msg.id, msg.type, msg.uName,
								msg.head, msg.time, msg.content, uids[i],
								msg.sendType, msg.state);
						SCPDB.getHallDBInstance(getContext()).insertMsg(copyM);
					}
				} else {
					SCPDB.getHallDBInstance(getContext()).insertMsg(msg);
				}
			}
			adapter.notifyDataSetChanged();
			// Scrolls to the last row after the state change; with an empty adapter this would be
			// position -1.
			msgListV.setSelection(adapter.getCount() - 1);
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onDestroy() {
		if (mInstance == this) // not the conversation that replaced this one
			mInstance = null;
		super.onDestroy();
	}

	@Override
	public BaseActivity getContext() {
		return this;
	}

	@Override
	public void setDialogTitle(AlertDialog dialog, int layoutflag, String title) {
	}

	@Override
	public void setDialogContent(AlertDialog dialog, int layoutflag, String msg) {
	}

	@Override
	public OnClickListener setPositiveClickListener(AlertDialog dialog,
			int layoutflag, int oper) {
		return null;
	}

	@Override
	public OnClickListener setNegativeClickListener(AlertDialog dialog,
			int layoutflag, int oper) {
		return null;
	}

	class MSGListVAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public MSGListVAdapter() {
			inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return msgList.size();
		}

		@Override
		public Object getItem(int position) {
			return msgList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder vh;
			// Views are recycled through the ViewHolder tag, so every field set below must be
			// reset for each position.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.msg_send_childv1, null);
				vh = new ViewHolder();
				vh.viewFlipper = (FixedViewFlipper) convertView
						.findViewById(R.id.msg_send_childv_viewflipper);
				vh.head0 = (ImageView) vh.viewFlipper.getChildAt(0).findViewById(
						R.id.msg_send_childv0_head);
				vh.time0 = (TextView) vh.viewFlipper.getChildAt(0).findViewById(
						R.id.msg_send_childv0_time);
				vh.content0 = (TextView) vh.viewFlipper.getChildAt(0).findViewById(
						R.id.msg_send_childv0_content);
				vh.head1 = (ImageView) vh.viewFlipper.getChildAt(1).findViewById(
						R.id.msg_send_childv1_head);
				vh.time1 = (TextView) vh.viewFlipper.getChildAt(1).findViewById(
						R.id.msg_send_childv1_time);
				vh.content1 = (TextView) vh.viewFlipper.getChildAt(1).findViewById(
						R.id.msg_send_childv1_content);
				vh.pb1 = (ProgressBar) vh.viewFlipper.getChildAt(1).findViewById(
						R.id.msg_send_childv1_progress);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			final Msg msg = msgList.get(position);
			// sendType 1 means an incoming message, shown in flipper child 0 with a clickable
			// head; every other type uses child 1.
			if (msg.sendType == 1) {
				vh.viewFlipper.setDisplayedChild(0);
				// The listener is attached again on every bind because the row may be recycled; it
				// captures this position's msg.
				vh.head0.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (msg.sendType == 1) {
							showItemsDialog(msg.uId);
						}
					}
				});
				// The default head is set first, so a recycled row never briefly shows the
				// previous sender's picture before the cache lookup.
				vh.head0.setImageResource(R.drawable.img_head);
				if (msg.head == null || msg.head.equals("")) {
					vh.head0.setImageResource(R.drawable.img_head);
				} else {
					Bitmap bm = null;
					try {
						bm = ImageCache.getInstance().getUnSyncImgCach(
								getContext(), msg.head);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (bm != null) {
						vh.head0.setImageBitmap(bm);
					} else {
						ImageCache.getInstance().loadImg(msg.head, vh.head0,
								R.drawable.img_head);
					}
				}

				vh.time0.setText(TimeUtil.getLocalTimeString(Long
						.parseLong(msg.time)));
				vh.content0.setText(TextUtil.formatContent(msg.content,
						getContext()));
			} else {
				vh.viewFlipper.setDisplayedChild(1);
				vh.time1.setText(TimeUtil.getLocalTimeString(Long
						.parseLong(msg.time)));
				vh.content1.setText(TextUtil.formatContent(msg.content,
						getContext()));
				// Only state 0, meaning not yet picked up by the send task, shows the spinner;
				// state 1 and any other value hide it.
				if (msg.state == 0) {
					vh.pb1.setVisibility(View.VISIBLE);
				} else if (msg.state == 1) {
					vh.pb1.setVisibility(View.GONE);
				} else {
					vh.pb1.setVisibility(View.GONE);
				}
			}
			return convertView;

		}

		class ViewHolder {
			ImageView head0, head1;
			TextView time0, content0;
			FixedViewFlipper viewFlipper;
			TextView time1, content1;
			ProgressBar pb1;
		}
	}
}
