/*
 * Lists the friend groups held in ApplicationData.fgList, except its first entry, with member
 * counts taken from ApplicationData.friendList at the same index. The "type" extra picks one of
 * two modes. In mode 0 a tap opens FriendTeamActivity to rename the group. In any other mode a tap
 * marks one row with a check image, and the complete button deletes the marked group through
 * DeleteF_GroupTask. That task calls the server, updates the local database and the shared friend
 * data, refreshes the main screen, and closes this screen.
 */
package com.zr.zzl.cus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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

public class FriendTeamListActivity extends BaseActivity{
	public static final String Tag = "friendteamlist";
	/**
	 * Stays 0 when the launching intent carries no extras, so rename mode is the default.
	 */
	private int type;//0:修改标签; 1:选择标签
	private ListView listview;
	public FTLAdapter adapter;
	/**
	 * A null intent is replaced by an empty one. SINGLE_TOP reuses this activity when it is
	 * already on top instead of stacking a second copy.
	 */
	public static void launch(Context context, Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.setClass(context, FriendTeamListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Registers this screen under Tag; both the back button and the delete task later close it
        // by that key.
        addActMap(Tag, getContext());
        Bundle b = getIntent().getExtras();
        if(b!=null){
        	// Must be read before initView, which chooses the button visibility and click
        	// behaviour from it.
        	type = b.getInt("type");
        }
        setContentView(R.layout.friendteamlist);
        initView();	
	}
	
	private void initView() {
		this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeOneAct(Tag);
			}
		});
		Button completeBtn = (Button)findViewById(R.id.friendteamlist_complete);
		// The complete button exists only for the selection mode; in rename mode a row tap acts at
		// once.
		if(type == 0){//修改好友分组
			completeBtn.setVisibility(View.GONE);
		}else{
			completeBtn.setVisibility(View.VISIBLE);
		}
		completeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//调删除方法
				if(adapter.selectedPos != -1){
					new DeleteF_GroupTask((F_Group)adapter.getItem(adapter.selectedPos)).execute();
				}
			}
		});
		listview = (ListView)findViewById(R.id.friendteamlist_listv);
		// The adapter keeps references to the shared lists rather than its own copies, so a later
		// change to ApplicationData shows on the next refresh.
		adapter = new FTLAdapter(ApplicationData.friendList, ApplicationData.fgList);
		
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				F_Group fg = (F_Group)parent.getAdapter().getItem(pos);
				if(type == 0){//修改好友标签
					Intent intent = new Intent();
					Bundle b = new Bundle();
					b.putInt("type", FriendTeamActivity.Type_Oper_Rename);
					b.putSerializable("fg", fg);
					intent.putExtras(b);
					FriendTeamActivity.launch(getContext(), intent);
					switchActIn();
				}else{
					// Only records the choice and redraws so the check image moves; nothing is
					// deleted until the complete button is pressed.
					adapter.selectedPos = pos;
					adapter.update();
				}
			}
		});
	}
	
	@Override
	public BaseActivity getContext() {
		return this;
	}
	
	class FTLAdapter extends BaseAdapter{
		private List<ArrayList<UserInfo>> friendData;
	    private List<F_Group> groupList;
	    private LayoutInflater inflater;
	    /**
	     * -1 means no row is marked. It is set by a row tap and reset after a successful delete.
	     */
	    public int selectedPos = -1;
		public FTLAdapter(List<ArrayList<UserInfo>> friendData,List<F_Group> fl){
			this.friendData = friendData;
			this.groupList = fl;
			inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		public void update(){
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			// The first group entry is never shown, so an fgList of 4 groups yields 3 rows.
			return groupList.size()-1;
		}

		@Override
		public Object getItem(int position) {
			// Row 0 maps to fgList[1], matching the skip in getCount.
			return groupList.get(position+1);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				 convertView = inflater.inflate(R.layout.item_friend_group, null);
				 holder = new ViewHolder();
				 holder.text = (TextView)convertView.findViewById(R.id.item_friend_group_name);
				 holder.img = (ImageView)convertView.findViewById(R.id.item_friend_group_chat);
				 convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			holder.img.setImageResource(R.drawable.gou);
			// Recycled views keep their last visibility, so the check is hidden first and shown
			// again only for the marked row.
			holder.img.setVisibility(View.GONE);
			if(selectedPos == position){
				holder.img.setVisibility(View.VISIBLE);
			}else{
				holder.img.setVisibility(View.GONE);
			}
			// friendList can be shorter than fgList; groups without a matching member list show
			// "(0)". Example: row 2 with friendList[3] holding 5 users shows "name(5)".
			if(position+1<friendData.size()){
				holder.text.setText(new StringBuilder(String.valueOf(groupList.get(position+1).name)).append("(").append(friendData.get(position+1).size()).append(")").toString());
				
			}else{
				holder.text.setText(new StringBuilder(String.valueOf(groupList.get(position+1).name)).append("(0)").toString());
			}
			return convertView;
		}
		
		class ViewHolder{
			TextView text;
			ImageView img;
		}
	}
	
	@Override
	public void setDialogTitle(AlertDialog dialog, int dialogId, String title) {
		
	}

	@Override
	public void setDialogContent(AlertDialog dialog, int dialogId, String con) {
		
	}

	@Override
	public View.OnClickListener setPositiveClickListener(final AlertDialog dialog, int dialogId, final int oper) {
		return null;
	}
	
	@Override
	public View.OnClickListener setNegativeClickListener(AlertDialog dialog, int dialogId, int oper) {
		return null;
	}
	
	/**
	 * Runs the delete for one group on a worker thread, with a non-cancelable progress dialog
	 * shown meanwhile.
	 */
	class DeleteF_GroupTask extends AsyncTask<Object, Integer, Boolean>{
		F_Group fg;
		ProgressDialog dialog = null;
		public DeleteF_GroupTask(F_Group fg){
			this.fg = fg;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(getContext());
			dialog.setCancelable(false);
			dialog.setMessage("正在删除...");
			dialog.show();
		}
		@Override
		protected Boolean doInBackground(Object... params) {
			try {
				// Passes operation code "3" for this group; a non-null returned group is treated
				// as success, and null as failure.
				F_Group g = Community.getInstance(getContext()).FGroupOper(fg,"3");
				if(g!=null){
					// Removes the group's local row, which is keyed by its id in the _uid column.
					SCPDB.getHallDBInstance(getContext()).deleteData("fg", "_uid=?", new String[]{fg.id});
					//把该组的好友变成默认好友
					Cursor cc = SCPDB.getHallDBInstance(getContext()).query("user", null, "_gid=? and _account=?",
							new String[]{fg.id,ApplicationData.currentAccount.name}, null, null, null);
					// Only users of the current account who were in this group are loaded, and
					// each is moved to group "0".
					List<UserInfo> l = UserInfo.UserTable.getUserList(cc);
					for(UserInfo userInfo : l){
						userInfo.gId = "0";
						SCPDB.getHallDBInstance(getContext()).updateUserInfo(userInfo);
					}
					//list刷新显示
					PlatformApp.getInstance().updateFriendData();
					return true;
				}else{
					return false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			// Any exception from the server or the database ends as false, so the UI is not
			// refreshed.
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			setProgressBarIndeterminateVisibility(false);
			dialog.dismiss();
			if(result){
				// The main screen may not be registered under "main", in which case its friend
				// view is not refreshed.
				MainActivity act = (MainActivity)getAct("main");
				if(act!=null){
					act.updateFriendView();
				}
				adapter.selectedPos = -1;
				adapter.update();
			}
			// The screen closes whether or not the delete succeeded.
			closeOneAct(Tag);
			super.onPostExecute(result);
		}
	}
}
