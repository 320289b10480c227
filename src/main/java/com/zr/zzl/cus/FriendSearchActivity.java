/*
 * Shows a user search screen: the typed query is sent to Community in a background task, and the
 * matching users are listed. SearchUsersTask replaces friendList on the UI thread and then
 * notifies UserListVAdapter, which reads that same list for its rows. Tapping a row opens
 * HomePageActivity with that user as a serializable extra. Tapping a row's add icon runs
 * OperFriendTask with type 3, unless the row is the logged-in account. The activity registers
 * itself under TAG when created, and both the back button and onBackPressed call closeOneAct with
 * that key.
 */
package com.zr.zzl.cus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zr.connection.Community;
import com.zr.zzl.cache.ImageCache;
import com.zr.zzl.cus.base.BaseActivity;
import com.zr.zzl.cus.base.MyToast;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.entity.UserInfo;
import com.zr.zzl.tools.Tools;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 查找好友页面
 *
 */
public class FriendSearchActivity extends BaseActivity{

	public static String TAG = "friend_s";
	
	/**
	 * A null intent is replaced so callers may pass none, and FLAG_ACTIVITY_SINGLE_TOP reuses an
	 * instance already on top instead of stacking a second one.
	 */
	public static void launch(Context c, Intent intent){
		if(intent == null){
			intent = new Intent();
		}
		intent.setClass(c, FriendSearchActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		c.startActivity(intent);
	}
	
	private EditText searchET;
	private Button searchBtn;
	private ProgressBar searchPb;
	private ListView friendListV;
	private UserListVAdapter adapter;
	/**
	 * 查询到的用户
	 */
	private ArrayList<UserInfo> friendList = new ArrayList<UserInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This key must match the one given to closeOneAct in the back handlers.
		addActMap(TAG, getContext());
		setContentView(R.layout.friend_search);
		
		initView();
	}
	
	private void initView() {
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeOneAct(TAG);
			}
		});
		findViewById(R.id.btn_scan).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TD_ScanActivity.launch(getContext(), null);
				switchActIn();
			}
		});
		
		searchET = (EditText)findViewById(R.id.friend_search_et);
		searchBtn = (Button)findViewById(R.id.friend_search_btn_search);
		searchPb = (ProgressBar)findViewById(R.id.friend_search_progress);
		
		searchBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The query is trimmed, so input of only spaces counts as empty and shows the
				// prompt instead of searching.
				String content = searchET.getText().toString().trim();
				if(content.equals("")){
					MyToast.getToast().showToast(getContext(), R.string.input_send_cont);
				}
				else{
					// The bar is shown in onPreExecute and hidden in onPostExecute, so its
					// visibility marks a running search; checking it stops a second task from
					// overwriting friendList before the first one finishes.
					if(searchPb.getVisibility() == View.GONE){
						new SearchUsersTask(content).execute();
					}
				}
			}
		});
		
		friendListV = (ListView)findViewById(R.id.friend_search_listv);
		friendListV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter's getItem returns the friendList element at this position, so the
				// opened page gets exactly the user shown in that row.
				UserInfo user = (UserInfo) parent.getAdapter().getItem(position);
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putSerializable("user", user);
				intent.putExtras(b);
				HomePageActivity.launch(getContext(), intent);
				switchActIn();
			}
		});
		
		adapter = new UserListVAdapter();
		friendListV.setAdapter(adapter);
	}
	
	/**
	 * dialog选择
	 * @param roleId
	 */
	private void showItemsDialog(String roleId){
		if(roleId == null || roleId.equals(""))
			return;
		AlertDialog.Builder build = new AlertDialog.Builder(FriendSearchActivity.this);
		build.setItems(new String[]{"加为好友", "查看资料"} , new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		
		// 创建对话框并显示  
		AlertDialog dialog = build.create();
		dialog.show();
		
	}

	@Override
	public void onBackPressed() {
		closeOneAct(TAG);
		super.onBackPressed();
	}
	
	class SearchUsersTask extends AsyncTask<Object, Integer, List<UserInfo>>{
		String text;
		public SearchUsersTask(String text){
			this.text = text;
		}
		@Override
		protected List<UserInfo> doInBackground(Object... params) {
			 Community comm = Community.getInstance(getContext());
			 if(comm != null){
				 try{
					 return comm.searchFriends(text);
				 }
				 catch(JSONException e){
					 e.printStackTrace();
				 }
			 }
			return null;
		}

		@Override
		protected void onPreExecute() {
			searchPb.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(List<UserInfo> result) {
			searchPb.setVisibility(View.GONE);
			// Only a non-null result replaces the list, so after a failure the previous results
			// stay on screen.
			if(result != null){
				friendList.clear();
				friendList.addAll(result);
				// An empty result still clears the old rows before the not-found toast is shown.
				if(result.size() == 0){
					MyToast.getToast().showToast(getContext(), "抱歉，没有找到您想要的内容");
				}
			}
			else{
				MyToast.getToast().showToast(getContext(), "您的网络异常，请稍后再试");
			}
			adapter.notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Sends the friend operation `type` for user.uId and returns the server code, or -1 if
	 * anything throws, so the result is never null when unboxed.
	 */
	class OperFriendTask extends AsyncTask<Object, Integer, Integer>{
		UserInfo user;
		int type;
		public OperFriendTask(UserInfo user, int type){
			this.user = user;
			this.type = type;
		}
		@Override
		protected Integer doInBackground(Object... params) {
			 try{
				 return Community.getInstance(getContext()).OperFriend(type, user.uId);
			 }
			 catch(JSONException e){
				 e.printStackTrace();
			 } catch (Exception e) {
				e.printStackTrace();
			}
			return -1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Only code 0 with type 3, which is what the add icon sends, gives feedback; any other
			// code or a failure is silent.
			if(result == 0){
				if(type == 3){
					MyToast.getToast().showToast(getContext(), R.string.addf_request_success);
				}
			}
			super.onPostExecute(result);
		}
	}
	
	class UserListVAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public UserListVAdapter() {
			inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return friendList.size();
		}

		@Override
		public Object getItem(int position) {
			return friendList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Each row's child views are looked up once when it is inflated, then reused through
			// the tag when the row is recycled.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_friend2, null);
				holder = new ViewHolder();
				holder.head = (ImageView)convertView.findViewById(R.id.item_friend_imgv_head);
				holder.name = (TextView)convertView.findViewById(R.id.item_friend_tv_name);
				holder.sex = (ImageView)convertView.findViewById(R.id.item_friend_imgv_sex);
				holder.info = (TextView)convertView.findViewById(R.id.item_friend_tv_info);
				holder.add = (ImageView)convertView.findViewById(R.id.item_friend_imgv_add);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final UserInfo friend = friendList.get(position);
			String head = friend.head;
			// Resetting to the default first stops a recycled row from showing the previous user's
			// picture while the new one loads.
			holder.head.setImageResource(R.drawable.img_head);
			if(head != null && !head.equals("")){
				Bitmap bm = null;
				// A cache miss or an IO error leaves bm null, and then loadImg fetches the image
				// into this view with img_head as its placeholder.
				try {
					bm = ImageCache.getInstance().getUnSyncImgCach(getContext(), head);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				};
				if(bm != null){
					holder.head.setImageBitmap(bm);
				}
				else{
					ImageCache.getInstance().loadImg(head, holder.head, R.drawable.img_head);
				}
			}
			else{
				holder.head.setImageResource(R.drawable.img_head);
			}
			// With no rName only uName is shown; for example, uName "u1" with rName "r1" shows "u1
			// ( r1 )".
			if(friend.rName == null || "".equals(friend.rName)){
				holder.name.setText(friend.uName);
			}else{
				holder.name.setText(friend.uName+" ( "+friend.rName+" )");
			}
			// A sex of 0 shows the woman icon, and any other value shows the man icon.
			holder.sex.setImageResource(friend.sex == 0 ? R.drawable.img_woman : R.drawable.img_man);
			
			String tt = Tools.getStringFromRes(getContext(), R.string.sign2);
			// A missing sign, an empty one, or the literal text "null" is replaced by the fixed
			// default phrase.
			String s = (friend.sign == null || friend.sign.equals("") || friend.sign.equals("null"))?"生命在于运动":friend.sign;
			
			holder.info.setText(tt + "  :  " + s);
			
			// The listener is set again on every bind because rows are recycled, so it always
			// captures the friend currently in this row.
			holder.add.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Comparing uId against the logged-in account stops a request to add oneself.
					if(ApplicationData.currentAccount.userInfo.uId.equals(friend.uId)){
						MyToast.getToast().showToast(getContext(), R.string.cannot_addself);
					}
					else{
						new OperFriendTask(friend, 3).execute();
					}
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView head, sex, add;
			TextView name, info;
		}
	}

	/**
	 * Tasks, the adapter and toasts all use this activity as their context.
	 */
	@Override
	public BaseActivity getContext() {
		return this;
	}

	/**
	 * This screen builds no dialogs through the base class hooks, so they do nothing and the
	 * listener hooks return null.
	 */
	@Override
	public void setDialogContent(AlertDialog dialog, int layoutId, String msg) {
		
	}

	@Override
	public void setDialogTitle(AlertDialog dialog, int layoutId, String title) {
		
	}

	@Override
	public OnClickListener setPositiveClickListener(AlertDialog dialog,
			int layoutId, int oper) {
		return null;
	}

	@Override
	public OnClickListener setNegativeClickListener(AlertDialog dialog,
			int layoutId, int oper) {
		return null;
	}
}
