/*
 * Lets the user pick recipients from a checklist and send one text message to all of them at once.
 * onCreate builds matesList with one map per user, holding "user" and "checked", either from a
 * list of the activity registered as "schoolmate" (chosen by type) or from the "userlist" extra,
 * and every entry starts checked. UserListVAdapter renders and edits those maps, and the
 * select-all box overwrites every flag. The send button joins the checked uIds into a comma list
 * for SendMsgTask, which sends in the background, shows a result dialog and on success stores one
 * local copy per recipient.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.zr.zzl.tools.Tools;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/** 
 * 类描述：同学群发消息
 */
public class MateMsgSendActivity extends BaseActivity{
	
	private String className;
	public static final String Tag = "matemsg";
	public int type;
	/**
	 * Sets the target class on the given Intent, or on a new one, so callers pass recipients and
	 * options as extras; SINGLE_TOP reuses an instance already on top of the stack.
	 */
	public static void launch(Context c, Intent intent)
	{
		if (intent == null)
			intent = new Intent();
		intent.setClass(c, MateMsgSendActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		c.startActivity(intent);
	}
	
	public static final int From_Friend = 1;
	public static final int From_Mate = 2;
	
	/**
	 * Stays From_Mate when the intent has no "from" extra; onCreate treats every other value like
	 * From_Friend and reads userList instead.
	 */
	private int from = From_Mate;
	private ArrayList<UserInfo> userList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.addActMap(Tag,getContext());
		Bundle b = getIntent().getExtras();
		if(b != null){
			className = b.getString("className");
			type = b.getInt("type");
			from = b.getInt("from", From_Mate);
			userList = (ArrayList<UserInfo>) b.getSerializable("userlist");
		}
		setContentView(R.layout.mate_group_send);
		if(from == From_Mate){
			// Copies from the lists of the live activity registered as "schoolmate", so that
			// activity must still exist for the checklist to fill.
			SchoolmateActivity act = (SchoolmateActivity) getAct("schoolmate");
			if(act != null){
				// Only types 0 to 4 pick a list; any other type, or a missing "schoolmate"
				// activity, leaves matesList empty.
				if(type == 0 || type == 3){
					for (UserInfo u : act.matesList) {
						Map<String, Object> map= new HashMap<String, Object>();
						map.put("user", u);
						map.put("checked", true);
						matesList.add(map);
					}
				}else if(type == 4){
					for (UserInfo u : act.parentsList) {
						Map<String, Object> map= new HashMap<String, Object>();
						map.put("user", u);
						map.put("checked", true);
						matesList.add(map);
					}
				}else if(type == 1 || type == 2){
					for (UserInfo u : act.teacherList) {
						Map<String, Object> map= new HashMap<String, Object>();
						map.put("user", u);
						map.put("checked", true);
						matesList.add(map);
					}
				}
			}
		}else{
			// A null userlist extra leaves the checklist empty.
			if(userList != null){
				for (UserInfo user : userList) {
					Map<String, Object> map= new HashMap<String, Object>();
					map.put("user", user);
					map.put("checked", true);
					matesList.add(map);
				}
			}
		}
		// initView creates the adapter over matesList, so the list is filled first and needs no
		// extra notify.
		initView();
		initExpress();
	}
	@Override
	protected void onStart() {
		// Toggles the soft keyboard with HIDE_NOT_ALWAYS on each start; contentET is already set
		// because onCreate ran initView.
		InputMethodManager imm = (InputMethodManager) getSystemService(
				 INPUT_METHOD_SERVICE);
		 imm.showSoftInputFromInputMethod(contentET.getWindowToken(), 0);
		 imm.toggleSoftInput(0,
				 InputMethodManager.HIDE_NOT_ALWAYS);
		super.onStart();
	}
	
	private Button sendBtn;
	private EditText contentET;
	private ListView schoolmateListV;
	private CheckBox allCB;	//全选
	private TextView classNameTV;
	/**
	 * Shared by the adapter, the select-all box and the send button; each entry maps "user" to a
	 * UserInfo and "checked" to a Boolean, and its index is the row position.
	 */
	public List<Map<String,Object>> matesList = new ArrayList<Map<String, Object>>();;
	private UserListVAdapter adapter;
	private void initView(){
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeOneAct(Tag);
			}
		});
		contentET = (EditText) findViewById(R.id.mate_group_et);
		sendBtn = (Button)findViewById(R.id.mate_group_btn_send);
		classNameTV = (TextView) findViewById(R.id.mate_group_tv_title);
		classNameTV.setText(className);
		allCB = (CheckBox) findViewById(R.id.mate_group_cb_all);
		allCB.setChecked(true);
		// Writes the new state into every entry and redraws, overriding rows changed one by one;
		// changing a single row does not update this box.
		allCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				for (Map<String, Object> m : matesList) {
					m.put("checked", isChecked);
				}
				adapter.update();
			}
		});
		schoolmateListV = (ListView) findViewById(R.id.mate_group_listv);
		adapter = new UserListVAdapter();
		schoolmateListV.setAdapter(adapter);
		
		findViewById(R.id.mate_group_btn_face).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showFace();
				InputMethodManager imm = (InputMethodManager) getSystemService(
						 INPUT_METHOD_SERVICE);
				 imm.showSoftInputFromInputMethod(contentET.getWindowToken(), 0);
				 imm.toggleSoftInput(0,
						 InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		// Tapping the text field hides the face grid, so the grid and the keyboard do not show
		// together.
		contentET.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(
						 INPUT_METHOD_SERVICE);
				 imm.hideSoftInputFromWindow(contentET.getWindowToken(), 0);
				 imm.toggleSoftInput(0,
						 InputMethodManager.HIDE_NOT_ALWAYS);
				 express.setVisibility(View.GONE);
			}
		});
		sendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				express.setVisibility(View.GONE);
				String content = contentET.getText().toString().trim();
				// The text is trimmed first, so input of only spaces counts as empty and nothing
				// is sent.
				if(content.equals("")){
					MyToast.getToast().showToast(getContext(), R.string.input_send_cont);
					return;
				}
				Msg m = new Msg();
				m.id = System.currentTimeMillis() + "";
				m.time = System.currentTimeMillis() + "";
				m.sendType = 2;
				m.state = 0;
				m.content = content;
				StringBuffer uid = new StringBuffer();
				// Unchecked entries are skipped, and the ids keep the order of matesList.
				for (Map<String, Object> mat : matesList) {
					Boolean b = (Boolean) mat.get("checked");
					if(b){
						UserInfo u = (UserInfo) mat.get("user");
						uid.append(u.uId);
						uid.append(",");
					}
				}
				// Drops the trailing comma: ids 12 and 34 build "12,34," of length 6, and
				// substring(0,5) gives "12,34"; with nothing checked the length is 0 and the
				// result is "".
				m.uId = uid.toString().substring(0,uid.length()>0?uid.length()-1:0);//截取掉最后一个逗号
				// The network call runs in the task, off the UI thread; the message keeps the
				// joined ids for the local copies made after success.
				new SendMsgTask(m,m.uId).execute(new Object[]{null});
				InputMethodManager imm = (InputMethodManager) getSystemService(
						 INPUT_METHOD_SERVICE);
				 imm.showSoftInputFromInputMethod(contentET.getWindowToken(), 0);
				 imm.toggleSoftInput(0,
						 InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}
	
	private GridView express;
	private void initExpress(){
		express = (GridView) findViewById(R.id.mate_group_express_gridview);
		express.setAdapter(new FaceAdapter(getContext(),Face.faceNames));
		express.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions past the end of faceNames are ignored, so only known face names are
				// inserted as "[name]".
				if(position < Face.faceNames.length){
					contentET.append(TextUtil.formatImage("["+Face.faceNames[position]+"]", getContext()));
				}
			}
		});
	}
	
	/**
	 * Toggles the face grid between shown and gone.
	 */
	private void showFace(){
		if(express.getVisibility() == View.GONE)
			express.setVisibility(View.VISIBLE);
		else
			express.setVisibility(View.GONE);
	}
	
	/**
	 * Back first closes an open face grid and closes the activity only when the grid is already
	 * hidden.
	 */
	@Override
	public void onBackPressed() {
		if(express.getVisibility() == View.VISIBLE)
			express.setVisibility(View.GONE);
		else
			closeOneAct(Tag);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public BaseActivity getContext() {
		return this;
		
	}
	/**
	 * Only the result dialog layout gets its message text; other layouts are left as they are.
	 */
	@Override
	public void setDialogContent(AlertDialog dialog, int layoutId, String msg) {
	switch (layoutId) {
	case R.layout.dialog_result:
		TextView contentTV = (TextView) dialog.findViewById(R.id.dialog_result_content);
		contentTV.setText(msg);
		break;
		
	default:
		break;
	}
		
	}
	
	@Override
	public void setDialogTitle(AlertDialog dialog, int layoutId, String title) {
		
	}
	
	/**
	 * Wires the OK button directly and returns null; oper 1, passed after a successful send, also
	 * closes this activity, while oper 0 keeps it open for another try.
	 */
	@Override
	public View.OnClickListener setPositiveClickListener(final AlertDialog dialog,
			int layoutId, final int oper) {
		switch (layoutId) {
		case R.layout.dialog_result:
			dialog.findViewById(R.id.dialog_result_ok).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					if(oper == 1){
						closeOneAct(Tag);
					}
				}
			});
			break;

		default:
			break;
		}
		return null;
	}
	
	@Override
	public View.OnClickListener setNegativeClickListener(AlertDialog dialog,
			int layoutId, int oper) {
		return null;
	}
	
	/**
	 * Renders matesList rows with avatar, name, sex icon, sign and a checkbox whose state is
	 * written back into the row's map.
	 */
	class UserListVAdapter extends BaseAdapter {
		
		private LayoutInflater inflater;
		
		public UserListVAdapter() {
			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return matesList == null?0:matesList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return matesList == null ? null : matesList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		public void update() {
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflated rows keep their ViewHolder in the tag, so recycled rows skip the
			// findViewById lookups.
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_mate, null);
				holder = new ViewHolder();
				holder.head = (ImageView) convertView.findViewById(R.id.item_mate_imgv_head);
				holder.name = (TextView) convertView.findViewById(R.id.item_mate_tv_name);
				holder.sex = (ImageView) convertView.findViewById(R.id.item_mate_imgv_sex);
				holder.info = (TextView) convertView.findViewById(R.id.item_mate_tv_info);
				holder.cb = (CheckBox) convertView.findViewById(R.id.item_mate_cb);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Map<String, Object> map = matesList.get(position);
			final UserInfo user = (UserInfo) map.get("user");
			String head = user.head;
			// The placeholder is set first because a recycled row would otherwise keep the
			// previous user's avatar.
			holder.head.setImageResource(R.drawable.img_head);
			if(head == null || head.equals(""));			//不设置
			else{
				Bitmap bm = null;
				try {
					// Tries the cached bitmap first; when none is returned, the URL, view and
					// placeholder go to loadImg instead.
					bm = ImageCache.getInstance().getUnSyncImgCach(MateMsgSendActivity.this, head);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(bm != null){
					holder.head.setImageBitmap(bm);
				}else{
					ImageCache.getInstance().loadImg(head, holder.head, R.drawable.img_head);
				}
			}
			// The real name is shown when present; otherwise uName.
			if(user.rName != null && !"".equals(user.rName))
				holder.name.setText(user.rName);
			else
				holder.name.setText(user.uName);
			// The listener is attached before setChecked, so restoring the state of a recycled row
			// also calls it and writes the same value back into this row's map.
			holder.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					map.put("checked", isChecked);
					matesList.set(position, map);
					update();
				}
			});
			// Unboxes the Boolean put into every entry when onCreate built it.
			boolean checked = (boolean) map.get("checked");
			holder.cb.setVisibility(View.VISIBLE);
			holder.cb.setChecked(checked);
			
			// sex 0 shows the woman icon; any other value shows the man icon.
			holder.sex.setImageResource(user.sex == 0?R.drawable.img_woman:R.drawable.img_man);
			String tt = Tools.getStringFromRes(getContext(), R.string.personal_sign);
			// A sign that is null, empty or the literal text "null" is replaced by a fixed default
			// text.
			String s = user.sign == null ||user.sign.equals("") ||user.sign.trim().equals("null") ? "生命在于运动" : user.sign;
			holder.info.setText(tt + "  :  " + s);
			return convertView;
		}
		
		class ViewHolder {
			ImageView head;
			TextView name;
			CheckBox cb;
			ImageView sex;
			TextView info;
		}
	}
	
	/**
	 * Shows a non-cancelable progress dialog, sends the text to the comma-joined ids in the
	 * background, then reports the result and records the sent message.
	 */
	class SendMsgTask extends AsyncTask<Object, Integer, Boolean>{
		ProgressDialog dialog = null;
		Msg msg;
		String toUid;
		public SendMsgTask(Msg msg, String toUid) {
			this.msg= msg;
			this.toUid = toUid;
		}
		@Override
		protected void onPreExecute() {
			 super.onPreExecute();
			 dialog = new ProgressDialog(getContext());
			 dialog.setCancelable(false);
			 dialog.setMessage("加载...");
			 dialog.show();
		}
		@Override
		protected Boolean doInBackground(Object... params) {
			msg.state = 3;
			Community comm = Community.getInstance(getContext());
			if(comm != null){
				try {
					// Returns what sendMsg gives; a null Community or a JSONException gives false.
					return comm.sendMsg(toUid, msg.content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			setProgressBarIndeterminateVisibility(false);
			dialog.dismiss();
			if(result){
				contentET.setText("");
				showMsgDialog("", R.layout.dialog_result, getContext(), "" , "发送成功!", 1);
				msg.state = 1;
				msg.type = "2";
				// Splits the joined ids back apart: "12,34" stores two rows with uId 12 and 34,
				// sharing id, time and content.
				String[] ids = msg.uId.split(",");
				for (int i = 0; i < ids.length; i++) {
					Msg m = new Msg(msg.id, msg.type, msg.uName, msg.head, msg.time, msg.content, ids[i],
							msg.sendType, msg.state);
					SCPDB.getHallDBInstance(getContext()).insertMsg(m);
				}
			}else{
				showMsgDialog("", R.layout.dialog_result, getContext(), "" , "发送失败!", 0);
			}
			super.onPostExecute(result);
		}
	}
}
