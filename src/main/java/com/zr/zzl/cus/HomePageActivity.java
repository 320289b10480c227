/*
 * Shows a user's profile page from the UserInfo passed in the "user" extra, and lets the viewer
 * follow or unfollow that user or open a private chat. onCreate reads the extra, sets isFriend
 * from the local friend lookup and saves the merged profile. On every resume, initView rebinds the
 * views, draws the cached profile and starts GetUserInfoTask to fetch a fresh copy. Follow and
 * unfollow go through OperFriendTask, whose result code drives updates to the user field, the care
 * button label, the local database, the shared friend list and the main screen. The user field is
 * read by the click listeners and replaced when the refreshed profile arrives.
 */
package com.zr.zzl.cus;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zr.connection.Community;
import com.zr.zzl.cache.ImageCache;
import com.zr.zzl.cus.base.BaseActivity;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.db.SCPDB;
import com.zr.zzl.entity.UserInfo;
import com.zr.zzl.tools.Tools;
import com.zr.zzl.widget.PicView;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;

public class HomePageActivity extends BaseActivity {

	public static final String Tag = "homepage";

	/**
	 * Reuses the caller's intent, so its extras (the "user" profile) come along; SINGLE_TOP stops
	 * a second copy from being stacked when this page is already on top.
	 */
	public static void launch(Context context, Intent intent) {

		if (intent == null)
			intent = new Intent();
		intent.setClass(context, HomePageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	private LayoutInflater inflater;
	private PicView picView;
	private LinearLayout menu;

	private ImageView head;// 头像
	private ImageView sex;// 性别
	private TextView nameTV; // 名字
	private TextView areaTV; // 地区
	private TextView introTV; // 简介
	private TextView emailTV; // 邮箱
	private TextView phoneTV; // 电话
	private TextView rnameTV; // 真实姓名
	private TextView birthTV; // 生日
	private TextView identityTV; // 身份

	private UserInfo user;

	/**
	 * True only when a signed-in account exists and its uId equals the shown user's; initView then
	 * hides the menu.
	 */
	boolean isSelf = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this page under Tag, the same key that closeOneAct(Tag) uses later in this
		// class.
		this.addActMap(Tag, getContext());

		// The profile comes from the "user" extra; without it there is nothing to show.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			user = (UserInfo) b.getSerializable("user");
		}
		if (user == null) {
			finish();
			return;
		}

		// 查询是否是好友
		UserInfo friend = PlatformApp.getInstance().isFriend(user.uId);

		if (ApplicationData.currentAccount != null
				&& ApplicationData.currentAccount.userInfo != null
				&& user != null)
			isSelf = user.uId.equals(ApplicationData.currentAccount.userInfo.uId);

		user.isFriend = friend != null;

		if (friend != null) {
			// 群组保持不变
			user.gId = friend.gId;
			// Saves the incoming profile over the local row, now carrying the friend record's
			// group id.
			SCPDB.getHallDBInstance(getContext()).updateUserInfo(user);

		}

		setContentView(R.layout.homepage);
		inflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	protected void onResume() {

		// Because initView runs on every resume, listeners are set again and a new server fetch
		// starts each time the page comes back.
		initView();
		super.onResume();
	}

	private void initView() {

		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				menu.setVisibility(View.GONE);
				closeOneAct(Tag);
			}
		});
		// 设置
		findViewById(R.id.btn_menu).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (menu.getVisibility() == View.VISIBLE) {
					menu.setVisibility(View.GONE);
				} else {
					menu.setVisibility(View.VISIBLE);
				}
			}
		});
		// menu is assigned after the back and menu listeners are created, but they read the field
		// only when clicked, by which time it is set.
		menu = (LinearLayout) findViewById(R.id.homepage_layout_menu);
		if (isSelf) {
			// 自己的话
			menu.setVisibility(View.GONE);
		}

		// 关心
		careBtn = (Button) findViewById(R.id.menu_btn_care2);
		// The label shows cancel-follow for a friend and follow otherwise; OperFriendTask and
		// GetUserInfoTask change it later.
		if (user.isFriend) {
			careBtn.setText(R.string.care_cancel);
		} else
			careBtn.setText(R.string.care);
		careBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isFriend = user.isFriend;
				// Unfollowing asks for confirmation first and then sends operation 2; following
				// sends operation 3 at once.
				if (user.isFriend == true) {
					showDeleteFriendDiag(user);

				} else {
					new OperFriendTask(user, 3).execute();
				}
			}
		});

		// 私信
		findViewById(R.id.menu_btn_talk2).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Hands the current profile to the chat screen as a one-to-one
						// conversation, not a group send.
						Intent intent = new Intent();
						Bundle b = new Bundle();
						b.putSerializable("user", user);
						b.putBoolean("isGroupSend", false);

						intent.putExtras(b);
						TalkMsgActivity.launch(getContext(), intent);
						switchActIn();
					}
				});
		// 取消
		findViewById(R.id.menu_btn_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						menu.setVisibility(View.GONE);
					}
				});
		picView = (PicView) findViewById(R.id.personal_picview);
		head = (ImageView) findViewById(R.id.personal_imgv_head);
		sex = (ImageView) findViewById(R.id.personal_imgv_sex);
		nameTV = (TextView) findViewById(R.id.personal_tv_name);
		areaTV = (TextView) findViewById(R.id.personal_tv_area);
		introTV = (TextView) findViewById(R.id.personal_tv_intro);
		emailTV = (TextView) findViewById(R.id.personal_tv_email);
		phoneTV = (TextView) findViewById(R.id.personal_tv_phone);
		rnameTV = (TextView) findViewById(R.id.personal_tv_rname);
		birthTV = (TextView) findViewById(R.id.personal_tv_birth);

		// 身份
		identityTV = (TextView) findViewById(R.id.personal_imgv_identity);

		// Draws the cached profile immediately; the task replaces user and redraws when the server
		// answers.
		updatePersonalView();
		new GetUserInfoTask(user.uId).execute();
	}

	/**
	 * Fills the profile views from the user field and does nothing when it is null. Most lines are
	 * a resource label, three spaces, then the value, e.g. the area label + "   " + addr.
	 */
	public void updatePersonalView() {
		if (user != null) {

			nameTV.setText(user.uName);
			rnameTV.setText(Tools.getStringFromRes(getContext(), R.string.name)
					+ "   " + (user.rName == null ? "" : user.rName));
			// 身份
			if (user.identity == 1
					|| ApplicationData.currentAccount.userInfo.identity == 2) {

				identityTV.setText(R.string.teacher);
			} else if (ApplicationData.currentAccount.userInfo.identity == 3) {
				identityTV.setText(R.string.student);
			} else if (ApplicationData.currentAccount.userInfo.identity == 4) {
				identityTV.setText(R.string.patriarch);
			} else
				identityTV.setVisibility(View.GONE);
			identityTV.setVisibility(View.GONE);

			if (user.addr != null)
				areaTV.setText(Tools.getStringFromRes(getContext(),
						R.string.area2)
						+ "   " + user.addr);

			// A null, empty or literal "null" signature is replaced by a fixed default text.
			String sign = user.sign == null || user.sign.equals("")
					|| user.sign.equals("null") ? "生命在于运动" : user.sign;

			introTV.setText(sign);
			// sex 0 shows the woman icon; any other value shows the man icon.
			if (user.sex == 0)
				sex.setImageResource(R.drawable.img_woman);
			else
				sex.setImageResource(R.drawable.img_man);
			emailTV.setText(Tools.getStringFromRes(getContext(),
					R.string.email2)
					+ "   " + user.email);
			phoneTV.setText(Tools.getStringFromRes(getContext(),
					R.string.phone2)
					+ "   " + user.phone);
			birthTV.setText(Tools.getStringFromRes(getContext(),
					R.string.birth2)
					+ "   " + user.birth);

			// 头像
			String headUrl = user.head;
			// The placeholder head is set first, so it shows while the real image is looked up.
			head.setImageResource(R.drawable.person_head);
			if (headUrl != null && !headUrl.equals("")) {
				Bitmap headBM = null;
				try {
					// Tries the image cache first; on a miss or an I/O error headBM stays null,
					// and the URL goes to loadImg with person_head as the fallback.
					headBM = ImageCache.getInstance().getUnSyncImgCach(
							getContext(), headUrl);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (headBM == null)
					ImageCache.getInstance().loadImg(headUrl, head,
							R.drawable.person_head);
				else
					head.setImageBitmap(headBM);

			} else
				head.setImageResource(R.drawable.person_head);
		}
	}

	@Override
	public BaseActivity getContext() {
		return HomePageActivity.this;
	}

	@Override
	public void setDialogContent(AlertDialog dialog, int layoutId,
			String contentmsg) {

	}

	@Override
	public void setDialogTitle(AlertDialog dialog, int layoutId, String msg) {

	}

	Button careBtn;

	/**
	 * Back first closes an open menu; only a later press leaves the page, after it is unregistered
	 * under Tag.
	 */
	@Override
	public void onBackPressed() {
		if (menu.getVisibility() == View.VISIBLE)
			menu.setVisibility(View.GONE);
		else {
			closeOneAct(Tag);
			super.onBackPressed();
		}
	}

	/**
	 * 删除联系人
	 * 
	 * @param user
	 */
	private void showDeleteFriendDiag(final UserInfo user) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_twice_true, null);
		final AlertDialog dialog = new AlertDialog.Builder(getContext())
				.create();

		// The dialog is shown, then its window content is replaced with dialog_twice_true, so the
		// lookups below find views from that layout.
		dialog.show();
		dialog.getWindow().setContentView(layout);
		TextView conTV = (TextView) dialog
				.findViewById(R.id.dialog_twice_content);

		// Names the friend by real name when it is set and non-empty, and by user name otherwise.
		conTV.setText("您确认删除您的好友"
				+ ((user.rName != null && !"".equals(user.rName)) ? user.rName
						: user.uName) + "?");

		dialog.findViewById(R.id.dialog_twice_ok).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Confirming sends operation 2 and closes the dialog without waiting for
						// the result.
						new OperFriendTask(user, 2).execute();
						dialog.dismiss();
					}
				});
		// dialog取消
		dialog.findViewById(R.id.dialog_twice_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
					}
				});

	}

	/**
	 * Sends one friend operation for one user in the background: 2 comes from the delete dialog
	 * and 3 from the follow button. It applies the returned status code on the UI thread, and -1
	 * means the call threw.
	 */
	class OperFriendTask extends AsyncTask<Object, Integer, Integer> {
		int type;
		UserInfo user;

		public OperFriendTask(UserInfo user, int type) {
			this.user = user;
			this.type = type;
		}

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				return Community.getInstance(getContext()).OperFriend(type,
						user.uId);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return -1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// type 2: 删除好友; type 3: 关心操作
			if (result == 0) {
				if (type == 3)
					;
				else if (type == 2) {
					user.isFriend = false;
					careBtn.setText(R.string.care);
					// 从数据库删除
					SCPDB.getHallDBInstance(getContext()).deleteData(
							"user", "_uid=?",
							new String[] { user.uId });
					PlatformApp.getInstance().updateFriendData();
					// The main screen is refreshed only if getAct finds it registered.
					MainActivity act = (MainActivity) getAct("main");
					if (act != null) {
						act.updateFriendView();
					}
					closeOneAct(Tag);
				}
			} else if (result == 1) {
				// 删除好友时的反馈
				if (type == 2) {
					user.isFriend = false;
					careBtn.setText(R.string.care);
					// 从数据库删除
					SCPDB.getHallDBInstance(getContext()).deleteData(
							"user", "_uid=?",
							new String[] { user.uId });
				}
			} else if (result == 2) {
				// 添加好友的反馈
				user.isFriend = true;
				careBtn.setText(R.string.care_cancel);
				user.gId = "0";

				// 找不到则添加
				if (PlatformApp.getInstance().isFriend(user.uId) == null) {

					if (!UserInfo.UserTable.isFExist(user.uId, getContext())) {
						// 数据库中不存在
						SCPDB.getHallDBInstance(getContext())
								.insertUserInfo(user);
					}

					// Needs friendList to hold at least one group; the new friend goes into index
					// 0.
					ApplicationData.friendList.get(0).add(user);
				}
				// 更新view
				MainActivity act = (MainActivity) getAct("main");
				if (act != null) {
					act.updateFriendView();
				}
			}

			super.onPostExecute(result);
		}
	}

	@Override
	public View.OnClickListener setPositiveClickListener(AlertDialog dialog,
			int layoutId, int oper) {
		return null;
	}

	@Override
	public View.OnClickListener setNegativeClickListener(AlertDialog dialog,
			int layoutId, int oper) {
		return null;
	}

	/**
	 * 获取对方信息
	 */
	class GetUserInfoTask extends AsyncTask<Object, Integer, UserInfo> {
		String uId;

		public GetUserInfoTask(String uId) {
			this.uId = uId;
		}

		@Override
		protected UserInfo doInBackground(Object... params) {
			try {
				return Community.getInstance(getContext()).queryUserInfo(uId);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(UserInfo result) {
			// A null result or one without a uId is ignored, so the cached profile stays on
			// screen.
			if (result != null && result.uId != null && !result.uId.equals("")) {
				// Friendship is taken from the local friend lookup, as in onCreate, so a change
				// made since (here or in a chat) shows.
				result.isFriend = PlatformApp.getInstance().isFriend(result.uId) != null;
				careBtn.setText(result.isFriend ? R.string.care_cancel : R.string.care);
				// Later clicks and tasks now act on this fresh object.
				user = result;
				updatePersonalView();
			}
			super.onPostExecute(result);
		}

	}
}
