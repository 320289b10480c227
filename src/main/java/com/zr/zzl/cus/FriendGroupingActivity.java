/*
 * Lets the user move one friend into another friend group. The friend arrives as a Serializable
 * extra under "friend", and the group rows come from the shared ApplicationData lists through
 * FGAdapter. A tapped row becomes selectedFG and gets a check mark. The complete button requires a
 * selection, then runs F_GrouppingTask, which calls Community off the UI thread and, on success,
 * updates the local database and shared friend data before closing. Message dialogs use
 * R.layout.dialog_result, whose content and OK button are filled by the overridden hooks below.
 */
package com.zr.zzl.cus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zr.connection.Community;
import com.zr.zzl.cus.base.BaseActivity;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.db.SCPDB;
import com.zr.zzl.entity.F_Group;
import com.zr.zzl.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FriendGroupingActivity extends BaseActivity {

	public static void launch(Context c, Intent intent) {
		if (intent == null) {
			intent = new Intent();
		}
		intent.setClass(c, FriendGroupingActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		c.startActivity(intent);
	}

	private UserInfo f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActMap("friendgrouping", getContext());
		Bundle b = getIntent().getExtras();
		// Without extras f stays null; the grouping task then throws inside its try, catches the
		// exception, and reports failure.
		if (b != null)
			f = (UserInfo) b.getSerializable("friend");
		setContentView(R.layout.friendteamlist);
		initView();
	}

	int pos;

	private void initView() {
		// -1 means no row is checked; it matches no adapter position, so no check mark is drawn
		// until a row is tapped.
		pos = -1;
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaving without choosing a group closes this screen and passes -1 to the main
				// activity's friendGrouping.
				closeOneAct("friendgrouping");
				((MainActivity) getContext().getAct("main")).friendGrouping(-1);
			}
		});
		complete = (Button) findViewById(R.id.friendteamlist_complete);
		complete.setVisibility(View.VISIBLE);
		complete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// selectedFG is set only by a row tap, so tapping complete before choosing a group
				// shows a prompt dialog instead of starting the task.
				if (selectedFG == null)
					showMsgDialog("", R.layout.dialog_result, getContext(), "", "请选择分组", 0);
				else {
					new F_GrouppingTask(f, selectedFG.id).execute();
				}
			}
		});

		listview = (ListView) findViewById(R.id.friendteamlist_listv);
		// The adapter stores references to the shared ApplicationData lists, so each redraw
		// reflects their current contents.
		adapter = new FGAdapter(ApplicationData.friendList, ApplicationData.fgList);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
				pos = postion;
				selectedFG = (F_Group) parent.getAdapter().getItem(postion);
				// Redraws every row so the check mark moves from the old position to the tapped
				// one.
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public BaseActivity getContext() {
		return this;
	}

	@Override
	public void setDialogContent(AlertDialog dialog, int field, String content) {
		// field is the dialog layout id; only R.layout.dialog_result has a content view to fill
		// here, and other ids are ignored.
		switch (field) {
		case R.layout.dialog_result:
			TextView contentTV = (TextView) dialog.findViewById(R.id.dialog_result_content);
			contentTV.setText(content);
			break;
		default:
			break;
		}
	}

	@Override
	public void setDialogTitle(AlertDialog dialog, int fild, String title) {
	}

	@Override
	public View.OnClickListener setPositiveClickListener(final AlertDialog dialog, int fild,
			final int oper) {
		switch (fild) {
		case R.layout.dialog_result:
			// The OK button is wired here directly to dismiss the dialog; the listener this method
			// returns is always null.
			dialog.findViewById(R.id.dialog_result_ok).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		default:
			break;
		}
		return null;
	}

	@Override
	public View.OnClickListener setNegativeClickListener(final AlertDialog dialog, int fild, int oper) {
		return null;
	}

	private ListView listview;
	private Button complete;
	private FGAdapter adapter;
	private F_Group selectedFG;

	class FGAdapter extends BaseAdapter {
		/**
		 * friendData.get(i) must hold the friends of groupList.get(i). getView indexes both lists
		 * with the same position, and getCount uses only groupList, so friendData needs at least
		 * as many entries.
		 */
		private List<ArrayList<UserInfo>> friendData;
		private List<F_Group> groupList;
		private LayoutInflater inflater;

		public FGAdapter(List<ArrayList<UserInfo>> friendData, List<F_Group> groupList) {
			this.friendData = friendData;
			this.groupList = groupList;
			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return groupList.size();
		}

		@Override
		public Object getItem(int position) {
			return groupList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_friend_group, null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(R.id.item_friend_group_name);
				holder.img = (ImageView) convertView.findViewById(R.id.item_friend_group_chat);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The label is the group name with its member count in full-width parentheses, e.g. a
			// group named Family with 3 friends shows "Family（3）".
			holder.text.setText(groupList.get(position).name + "（"
					+ friendData.get(position).size() + "）");
			// Reset to invisible first, because a recycled row may still show the check mark from
			// its previous position.
			holder.img.setVisibility(View.INVISIBLE);
			if (pos == position) {
				holder.img.setVisibility(View.VISIBLE);
				holder.img.setImageResource(R.drawable.gou);
			}
			return convertView;
		}

		class ViewHolder {
			TextView text;
			ImageView img;
		}

	}

	class F_GrouppingTask extends AsyncTask<Object, Integer, Boolean> {
		UserInfo userInfo;
		String gId;

		public F_GrouppingTask(UserInfo userInfo, String gId) {
			this.userInfo = userInfo;
			this.gId = gId;
		}

		ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(getContext());
			dialog.setCancelable(false);
			dialog.setMessage("正在分组...");
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			try {
				// Any exception, not only JSONException, makes the task report false.
				return Community.getInstance(getContext()).GroupingFriend(userInfo.uId, gId);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success the new group id goes into the friend object and the database, shared
			// friend data is rebuilt and the main view is refreshed if open, and this screen
			// closes. On failure it stays open under the failure dialog.
			setProgressBarIndeterminateVisibility(false);
			// The progress dialog was made non-cancelable in onPreExecute, so this dismiss is what
			// releases the screen in both outcomes.
			dialog.dismiss();
			if (result) {
				userInfo.gId = gId;
				SCPDB.getHallDBInstance(getContext()).updateUserInfo(userInfo);
				PlatformApp.getInstance().updateFriendData();
				MainActivity act = (MainActivity) getAct("main");
				if (act != null)
					act.updateFriendView();
				closeOneAct("friendgrouping");
			} else
				showMsgDialog("", R.layout.dialog_result, getContext(), "", "分组失败", 0);
			super.onPostExecute(result);
		}
	}
}
