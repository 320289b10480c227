/*
 * Expandable list adapter in which each group is an F_Group and its children are the users at the
 * same index in friendData. A group row shows the name and member count, plus an icon that opens a
 * group message to every member. A child row shows avatar, name, sex and signature. The operation
 * panel appears only for the child whose positions equal the static
 * MainActivity.friendGroupPosition and friendChildPosition. Most click handlers reset both statics
 * to -1 and call notifyDataSetChanged before navigating, which closes the open panel. Deleting a
 * friend goes through a confirmation dialog to OperFriendTask, which calls the server and then
 * updates the local database, PlatformApp's friend data and MainActivity.
 */
package com.zr.zzl.cus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zr.connection.Community;
import com.zr.zzl.cache.ImageCache;
import com.zr.zzl.cus.base.BaseActivity;
import com.zr.zzl.cus.base.MyToast;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.db.SCPDB;
import com.zr.zzl.entity.F_Group;
import com.zr.zzl.entity.UserInfo;
import com.zr.zzl.tools.Tools;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FriendsTwoLevelAdapter extends BaseExpandableListAdapter {
		private List<ArrayList<UserInfo>> friendData;
	    private List<F_Group> groupList;
	    private BaseActivity mContext;
	    private LayoutInflater mInflater;

	    /**
	     * Layout resource inflated for each group row.
	     */
	    private int kindLayout;
	    /**
	     * Layout resource inflated for each child row.
	     */
	    private int friendLayout;
	    private int markImgId;
	    private int frameCount;
	    private Bitmap[] bitms;

	    public FriendsTwoLevelAdapter(BaseActivity context,
	            List<ArrayList<UserInfo>> friendData,List<F_Group> fl, int kindLayout, int friendLayout) {
	    	mContext = context;
	    	this.friendData = friendData;
	    	this.groupList = fl;
	        this.kindLayout = kindLayout;
	        this.friendLayout = friendLayout;
	        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	    
	    /**
	     * Replaces only the member lists, not groupList, and does not notify; the list redraws
	     * only after notifyDataSetChanged.
	     */
	    public void setData(List<ArrayList<UserInfo>> friendData) {
	    	this.friendData = friendData;
		}
	    
	    @Override
	    public int getGroupCount() {
	        return groupList.size();//类别的数量
	    }

	    @Override
	    public int getChildrenCount(int groupPosition) {
	        // A group with no matching entry in friendData reports zero children, so it can still
	        // be shown and expanded.
	        return friendData.size()>groupPosition ? friendData.get(groupPosition).size() : 0;//每种类别的数量
	    }

	    @Override
	    public Object getGroup(int groupPosition) {
	        return groupList.get(groupPosition);
	    }

	    @Override
	    public Object getChild(int groupPosition, int childPosition) {
	        // Returns null when the group's list entry itself is null.
	        return friendData.get(groupPosition)!=null ? friendData.get(groupPosition).get(childPosition) : null;
	    }

	    @Override
	    public long getGroupId(int groupPosition) {
	        return groupPosition;
	    }

	    @Override
	    public long getChildId(int groupPosition, int childPosition) {
	        return childPosition;
	    }

	    @Override
	    public boolean hasStableIds() {
	        // Ids are plain positions, which change when data shifts, so they are not stable.
	        return false;
	    }

	    @Override
	    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, 
	            ViewGroup parent) {
	        View v;
	        if (convertView == null) {
	            // Inflate the layout
	            v = newGroupView(isExpanded, parent);
	        } else {
	            v = convertView;
	        }

	        // Bind the data efficiently with the holder
	        v.setTag(R.id.groupposition,groupPosition);
	        // A child position of -1 marks this view as a group header; getChildView stores the
	        // real child index under the same key.
	        v.setTag(R.id.childposition,-1);
	        if(groupPosition < groupList.size())
	        	bindGroupView(v, groupList.get(groupPosition),groupPosition,isExpanded);

	        return v;
	    }

	    private void bindGroupView(View view, F_Group g,
	            final int groupPosition,boolean isExpanded) {
	        String name = "";
	       TextView  t = (TextView) view.findViewById(R.id.item_friend_group_name);
	        if(g!=null&&groupPosition<friendData.size()){
	        	name = new StringBuilder(String.valueOf(g.name)).append("（").append(friendData.get(groupPosition).size()).append("人）").toString();
	        	t.setText(name);
	        }
	        // name stays "" when the group is null or has no member list. Setting it here clears
	        // any text left on a recycled view. Example: "Friends" with 3 members shows
	        // "Friends（3人）".
	        t.setText(name);
	        // Captured for the click handler and sent on as "className".
	        final String groupName = name;
	        ImageView allChat = (ImageView) view.findViewById(R.id.item_friend_group_chat);
	        allChat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closes any open operation panel before leaving the list.
					MainActivity.friendGroupPosition = -1;
					MainActivity.friendChildPosition = -1;
					FriendsTwoLevelAdapter.this.notifyDataSetChanged();
					// An empty or missing member list shows a toast instead of opening the send
					// screen.
					if(groupPosition<friendData.size()&&friendData.get(groupPosition).size()!=0){
						Intent intent = new Intent();
					    Bundle b = new Bundle();
					    StringBuffer toUid = new StringBuffer();
					    ArrayList<UserInfo> list = friendData.get(groupPosition);
					    int len = list.size();
					    // Joins member uIds with commas and no trailing comma; ids 7, 9 and 12
					    // give "7,9,12".
					    for(int i = 0;i < len;i++){
					    	toUid.append(list.get(i).uId);
					    	if(i < len - 1)
					    		toUid.append(",");
					    }
					    b.putString("toUid", toUid.toString());
					    b.putString("className", groupName);
					    b.putBoolean("isGroupSend", true);
					    b.putSerializable("userlist", list);
					    b.putInt("from", MateMsgSendActivity.From_Friend);//发送到消息界面来
					    intent.putExtras(b);
					    MateMsgSendActivity.launch(mContext, intent);
					    mContext.switchActIn();
					}else{
						MyToast.getToast().showToast(mContext, "该组内没有好友,不能群发消息！");
					}
				}
			});
	      
	    }

	    @Override
	    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, 
	            View convertView, ViewGroup parent) {
	        ViewHolder holder;
	        // Child views are looked up once per inflation and cached in the holder through the
	        // view tag.
	        if (convertView == null) {
	            holder = new ViewHolder();
	            // Inflate the layout
	            convertView = newChildView(isLastChild, parent);

	            holder.head = (ImageView)convertView.findViewById(R.id.item_friend_imgv_head);
	            holder.name = (TextView)convertView.findViewById(R.id.item_friend_tv_name);
	            holder.sex = (ImageView)convertView.findViewById(R.id.item_friend_imgv_sex);
	            holder.intro = (TextView)convertView.findViewById(R.id.item_friend_tv_info);
	            holder.operLayou = (LinearLayout)convertView.findViewById(R.id.item_friend_layout);
	            holder.chat = (Button)convertView.findViewById(R.id.item_friend_chat);
	            holder.fenzu = (Button)convertView.findViewById(R.id.item_friend_fnezu);
	            holder.myinfo = (Button)convertView.findViewById(R.id.item_friend_myinfo);
	            holder.delete = (Button)convertView.findViewById(R.id.item_friend_delete);
	            holder.jubao = (Button)convertView.findViewById(R.id.item_friend_jubao);
	            convertView.setTag(holder);
	        } else {
	        	holder = (ViewHolder) convertView.getTag();
	        }
	        convertView.setTag(R.id.groupposition,groupPosition);
	        convertView.setTag(R.id.childposition,childPosition);
	        // A group without a member list, or with a null list, leaves the recycled view's
	        // previous content in place.
	        if (groupPosition < friendData.size()) {
	            List<UserInfo> list = friendData.get(groupPosition);
	            if (list != null) {
	                bindChildView(convertView, list.get(childPosition), childPosition,groupPosition,holder);
	            }
	        }
	        return convertView;
	    }

	    private void bindChildView(View view,final UserInfo f, int childPosition,int groupPosition,ViewHolder holder) {
	        //获取好友信息
	        String head = f.head;
	        // Listeners are rebound on every bind so they capture the user now shown, not the one
	        // the recycled view last held.
	        holder.head.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainActivity.friendGroupPosition = -1;
					MainActivity.friendChildPosition = -1;
					FriendsTwoLevelAdapter.this.notifyDataSetChanged();
					Intent intent = new Intent();
					Bundle b = new Bundle();
					b.putSerializable("user", f);
					intent.putExtras(b);
					HomePageActivity.launch(mContext, intent);
					mContext.switchActIn();
				}
			});
	        // The placeholder is set first so a recycled row never shows the previous friend's
	        // avatar while the new one loads.
	        holder.head.setImageResource(R.drawable.img_head);
	        if(head!=null&&!head.equals("")){
	        	Bitmap bm = null;
	        	try {
					// Tries the cache first. On a miss, or when an IO exception leaves bm null,
					// the view is handed to loadImg with the placeholder as its fallback.
					bm = ImageCache.getInstance().getUnSyncImgCach(mContext, head);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(bm!=null){
					holder.head.setImageBitmap(bm);
				}else{
					ImageCache.getInstance().loadImg(head, holder.head, R.drawable.img_head);
				}
	        }else{
	        	holder.head.setImageResource(R.drawable.img_head);
	        }
	        // A non-empty rName is shown in place of uName.
	        if(f.rName!=null&&!"".equals(f.rName))
	        	holder.name.setText(f.rName);
	        else
	        	holder.name.setText(f.uName);
	        // sex 0 shows the woman icon; any other value shows the man icon.
	        holder.sex.setImageResource(f.sex==0?R.drawable.img_woman:R.drawable.img_man);//1:男0:女
	        String s = "";
	        // The literal text "null" is treated like a missing signature and replaced by the
	        // default line.
	        if(f.sign!=null&&!f.sign.equals("")&&!f.sign.equals("null")){
	        	s = f.sign;
	        }else{
	        	s = "生命在于运动";
	        }
	        holder.intro.setText(new StringBuilder(String.valueOf(Tools.getStringFromRes(mContext, R.string.sign2))).append("  :  ").append(s).toString());
	        
	        // Hidden by default because views are recycled; only the row matching both static
	        // positions opens it.
	        holder.operLayou.setVisibility(View.GONE);
	        if(groupPosition == MainActivity.friendGroupPosition && childPosition == MainActivity.friendChildPosition){
	        	holder.operLayou.setVisibility(View.VISIBLE);
		        // Button listeners are attached only for the row whose panel is open.
		        setChildListener(holder, f);
	        }
	    }
	    
	    public void setChildListener(ViewHolder holder,final UserInfo f){
	    	 holder.chat.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.friendGroupPosition = -1;
						MainActivity.friendChildPosition = -1;
						FriendsTwoLevelAdapter.this.notifyDataSetChanged();
						Intent intent = new Intent();
						Bundle b = new Bundle();
						b.putSerializable("user", f);
						b.putBoolean("isGroupSend", false);
						intent.putExtras(b);
						TalkMsgActivity.launch(mContext, intent);
						mContext.switchActIn();
					}
				});
	         // Unlike the other buttons, this one leaves the static positions alone, so the panel
	         // stays open on return.
	         holder.fenzu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						Bundle b = new Bundle();
						b.putSerializable("friend", f);
						intent.putExtras(b);
						FriendGroupingActivity.launch(mContext, intent);
						mContext.switchActIn();
					}
				});
	         holder.delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDeleteFriendDiag(f);
					}
				});
	         holder.jubao.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.friendGroupPosition = -1;
						MainActivity.friendChildPosition = -1;
						FriendsTwoLevelAdapter.this.notifyDataSetChanged();
						Intent intent = new Intent();
						Bundle b = new Bundle();
						b.putString("roleId", f.uId);
						intent.putExtras(b);
						ReportActivity.launch(mContext, intent);
						mContext.switchActIn();
					}
				});
	    }
	    
	    /**
	     * Asks for confirmation before deleting a friend; only the OK button starts the task.
	     */
	    private void showDeleteFriendDiag(final UserInfo user){
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_twice_true, null);
			AlertDialog dialog = new AlertDialog.Builder(mContext).create();
			dialog.show();
			// The content is set after show because AlertDialog installs its own layout on first
			// show and would replace one set earlier. The buttons are looked up on the dialog only
			// after that.
			dialog.getWindow().setContentView(layout);
			TextView conTV = (TextView) dialog.findViewById(R.id.dialog_twice_content);
			conTV.setText("您确认删除您的好友"+(user.rName!=null&&!"".equals(user.rName)?user.rName:user.uName)+"?");
			dialog.findViewById(R.id.dialog_twice_ok).setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Operation type 2 is the one OperFriendTask's result handling treats as a
					// delete.
					new OperFriendTask(user,2).execute();
					dialog.dismiss();
				}
			});
			dialog.findViewById(R.id.dialog_twice_cancel).setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

	    @Override
	    public boolean isChildSelectable(int groupPosition, int childPosition) {
	        return true;
	    }

	    /**
	     * 创建组的布局
	     */
	    public View newGroupView(boolean isExpanded, ViewGroup parent) {
	    	return mInflater.inflate(kindLayout, null);
	    }

	    /**
	     * 创建子节点的布局
	     */
	    public View newChildView(boolean isLastChild, ViewGroup parent) {
	        return mInflater.inflate(friendLayout, null);
	    }

	    /**
	     * 设置临时图标资源ID和该资源所拥有的帧数(图像资源）
	     * @param markImgId
	     * @param frameCount
	     */
	    public void setMarkImgIdAndFrameCount(int markImgId,int frameCount){
	    	this.markImgId = markImgId;
	    	this.frameCount = frameCount;
	    }
	    
	    class ViewHolder{
	    	ImageView head;
	    	TextView name;
	    	ImageView sex;
	    	TextView intro;
	    	LinearLayout operLayou;
	    	Button chat;
	    	Button fenzu;
	    	Button myinfo;
	    	Button delete;
	    	Button jubao;
	    }
	    
	    /**
	     * Result codes: -1 for an exception, 0 for success with a full refresh, 1 for a local
	     * removal only, and 2 for a user who is already a friend.
	     */
	    class OperFriendTask extends AsyncTask<Object, Integer, Integer>{
			ProgressDialog dialog = null;
			UserInfo user;
			int type;
			public OperFriendTask(UserInfo user,int type){
				this.user = user;
				this.type = type;
			}
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = new ProgressDialog(mContext);
				dialog.setCancelable(false);
				dialog.setMessage("正在删除...");
				dialog.show();
			}
			@Override
			protected Integer doInBackground(Object... params) {
				try {
					// The server's integer reply is passed straight to onPostExecute.
					return Community.getInstance(mContext).OperFriend(type,user.uId);
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
				return -1;
			}
			@Override
			protected void onPostExecute(Integer result) {
				mContext.setProgressBarIndeterminateVisibility(false);
				dialog.dismiss();
				if(result==0){//删除/拒绝 操作成功
					if(type == 2){
						user.isFriend = false;
						// Removes the friend's local row by uid before the shared data is rebuilt
						// from it.
						SCPDB.getHallDBInstance(mContext).deleteData("user", "_uid=?", new String[]{user.uId});
						PlatformApp.getInstance().updateFriendData();
						MainActivity act = MainActivity.mInstance;
						if(act!=null){
							act.updateFriendView();
						}
					
					}
				}else if(result==1){
					// Here the row is removed, but neither the shared data nor the main view is
					// refreshed.
					if(type == 2){
						user.isFriend = false;
						SCPDB.getHallDBInstance(mContext).deleteData("user", "_uid=?", new String[]{user.uId});
					}
				}else if(result==2){//说明已经成为好友
					user.isFriend = true;
					// The user is restored as a friend in group "0".
					user.gId = "0";
					// The database row is inserted only if isFExist finds none. The shared data is
					// rebuilt whenever the in-memory lookup misses.
					if(PlatformApp.getInstance().isFriend(user.uId)==null){//应对重复数据问题：：
						if(!UserInfo.UserTable.isFExist(user.uId, mContext)){
							SCPDB.getHallDBInstance(mContext).insertUserInfo(user);
						}
						PlatformApp.getInstance().updateFriendData();
					}
					// With result 2 the main view is refreshed even when the user was already held
					// in memory.
					MainActivity act = MainActivity.mInstance;
					if(act!=null){
						act.updateFriendView();
					}
				}
				super.onPostExecute(result);
		}
	}
}
