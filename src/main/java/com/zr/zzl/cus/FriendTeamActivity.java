/*
 * Lets the user type a group name, then creates a new friend group or renames the one passed in,
 * depending on the "type" extra (1 create, 2 rename). A text watcher keeps the trimmed input in
 * `text`, capped at 10 characters. The complete button checks `text`, fills or builds the F_Group
 * and runs OperF_GroupTask, which calls Community.FGroupOper in the background. On success a
 * created group is stored in SCPDB and passed to the main screen, while a rename updates SCPDB,
 * PlatformApp friend data, the main view and the group list. The screen closes itself once the
 * task ends, whatever the result.
 */
package com.zr.zzl.cus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zr.connection.Community;
import com.zr.zzl.cus.base.BaseActivity;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.db.SCPDB;
import com.zr.zzl.entity.F_Group;

import org.json.JSONException;

/**
 * 创建群页面, 重命名组名
 *
 */
public class FriendTeamActivity extends BaseActivity{
	private Button complete;	//确定
	private EditText edit;
	private F_Group fg;	//分组, group为null表示新创建的分组 
	private int type; //操作类型：创建 重命名
	
	public static final int Type_Oper_Create = 1;
	public static final int Type_Oper_Rename = 2;	//重命名
	
	public static void launch(Context c, Intent intent){
		if(intent == null){
			intent = new Intent();
		}
		intent.setClass(c, FriendTeamActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		c.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActMap("friendteam", getContext());
		
		// Without extras, type stays 0 and fg stays null, which matches neither title branch.
		Bundle b = getIntent().getExtras();
		if(b != null){
			type = b.getInt("type");
			fg = (F_Group)(b.getSerializable("fg"));
		}
		setContentView(R.layout.create_team);
		
		initView();
	}
	
	private void initView(){
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeOneAct("friendteam");			
			}
		});
		TextView title = (TextView)findViewById(R.id.tv_title);
		if(type == Type_Oper_Create){	//创建分组
			title.setText(R.string.fgroup_create);
		}
		else if(type == Type_Oper_Rename){
			title.setText(R.string.fgroup_rename);
		}
		complete = (Button)findViewById(R.id.friendteam_complete);
		complete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// `text` is null until the first edit, so tapping complete before typing lands
				// here.
				if(text == null || "".equals(text)){
					showMsgDialog("", R.layout.dialog_result, getContext(), "", "组名不能为空", 0);
				}
				else if("我的好友".equals(text)){
					showMsgDialog("", R.layout.dialog_result, getContext(), "", "该分组已存在,请重新输入!", 0);
				}
				else{
					// A rename changes the passed-in group in place; a new group starts with an
					// empty id, and the result's id is checked before it is stored.
					if(fg != null){
						fg.name = text;
					}
					else{
						fg = new F_Group("", text);
					}
					new OperF_GroupTask(type, fg).execute();
				}
			}
		});
		
		edit = (EditText)findViewById(R.id.friendteam_msg_et);
		edit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Length is measured before trimming; over 10 characters the field is reset to the
				// last accepted text, for example an 11th character reverts to the 10-character
				// value, and that reset fires this method again with a length of 10 or less.
				int size = edit.getText().length();
				if(size <= 10)
				text = edit.getText().toString().trim();
				if(size>10){
					edit.setText(text);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	/**
	 * The latest accepted trimmed input, written by the text watcher and read by the complete
	 * button.
	 */
	String text;
	
	class OperF_GroupTask extends AsyncTask<Object, Integer, F_Group>{
		int type;
		F_Group fg;
		public OperF_GroupTask(int type, F_Group fg){
			this.type = type;
			this.fg = fg;
		}
		@Override
		protected F_Group doInBackground(Object... params) {
			 try{
				 // The operation type is sent as a string, "1" or "2".
				 return Community.getInstance(getContext()).FGroupOper(fg, type+"");
			 }
			 catch(JSONException e){
				 e.printStackTrace();
			 } catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(F_Group result) {
			if(result != null)
			{
				if(type == Type_Oper_Create){	//创建分组成功
					// A created group is saved and shown only when the server returned a non-empty
					// id.
					if(result.id != null && !result.id.equals("")){
						SCPDB.getHallDBInstance(getContext()).insertFGroup(result);
						// getAct looks up screens by the keys they registered with addActMap; null
						// means that screen is not open, so it is skipped.
						MainActivity act = (MainActivity)getAct("main");
						if(act != null){
							act.createTeam(result);
						}
					}
				}
				else if(type == Type_Oper_Rename){
					SCPDB.getHallDBInstance(getContext()).updateFGroup(result);
					PlatformApp.getInstance().updateFriendData();
					//刷新主页面
					MainActivity act = (MainActivity)getAct("main");
					if(act != null){
						act.updateFriendView();
					}
					//刷新分组列表页面
					FriendTeamListActivity act2 = (FriendTeamListActivity)getAct("friendteamlist");
					if(act2 != null){
						act2.adapter.notifyDataSetChanged();
					}
				}
			}
			
			// The screen closes on failure too, when result is null, without a message.
			closeOneAct("friendteam");	
			super.onPostExecute(result);
		}
	}

	@Override
	public BaseActivity getContext() {
		return this;
	}

	@Override
	public void setDialogContent(AlertDialog dialog, int layoutId, String msg) {
		TextView contentTV = null;
		switch(layoutId){
		// Only the dialog_result layout has content to fill; any other layout is ignored.
		case R.layout.dialog_result:
			contentTV = (TextView)dialog.findViewById(R.id.dialog_result_content);
			contentTV.setText(msg);
			break;
		}
	}

	@Override
	public void setDialogTitle(AlertDialog dialog, int layoutId, String title) {
		
	}

	@Override
	public OnClickListener setPositiveClickListener(final AlertDialog dialog,
			int layoutId, int oper) {
		switch(layoutId){
		case R.layout.dialog_result:	
			// The OK button dismisses the dialog directly, so the method has no listener to return
			// and returns null.
			dialog.findViewById(R.id.dialog_result_ok).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			break;
		}
		return null;
	}

	@Override
	public OnClickListener setNegativeClickListener(AlertDialog dialog,
			int layoutId, int oper) {
		return null;
	}
}
