/*
 * Shows a class roster for the class whose id and name arrive as the "tid" and "tname" extras. A
 * view flipper switches between the member list (child 0) and child 1, which users with identity 1
 * or 2 start on. The student, parent and teacher group entries each fill their own cached list
 * through GetSchoolmatesTask, and the one shared adapter is pointed at whichever list is active.
 * The type field records the group last shown and is passed on to the message send screen. Tapping
 * a row opens a chat, and tapping an avatar opens that user's home page.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zr.connection.Community;
import com.zr.zzl.anim.AnimationController;
import com.zr.zzl.cache.ImageCache;
import com.zr.zzl.cus.base.BaseActivity;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.entity.Mate;
import com.zr.zzl.entity.UserInfo;
import com.zr.zzl.tools.Tools;
import com.zr.zzl.widget.FixedViewFlipper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 班级通讯录
 *
 */
public class SchoolmateActivity extends BaseActivity {
	
	/**
	 * Key under which this activity registers itself with addActMap and by which closeOneAct
	 * closes it.
	 */
	public final static String Tag = "schoolmate";
	private ListView schoolmateListV;
	private UserListVAdapter adapter;
	private FixedViewFlipper flipper;
	AnimationController animationController ;
	private ImageView sendImgV;
	private TextView titleTV;
	public String tid; //班级id
	public String tname;
	/**
	 * Group currently shown: 3 for students, 4 for parents, 2 for teachers; 0 until a group is
	 * chosen, except for identity 4.
	 */
	public int type=0;
	
	/**
	 * Each list starts empty and is filled by GetSchoolmatesTask; an empty list is taken to mean
	 * not loaded, so a group whose request returned no members is requested again on every tap.
	 */
	public List<Mate> matesList = new ArrayList<Mate>();
	public List<Mate> parentsList = new ArrayList<Mate>();
	public List<Mate> teacherList = new ArrayList<Mate>();
	
	/**
	 * @param intent : 意图参数
	 */
	public static void launch(Context context, Intent intent) {
		// A null intent is replaced so callers can launch without extras; FLAG_ACTIVITY_SINGLE_TOP
		// lets an instance already on top receive the intent instead of a new copy.
		if (intent == null) {
			intent = new Intent();
		}
		intent.setClass(context, SchoolmateActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//将当前的活动类存储在缓存中
	addActMap(SchoolmateActivity.Tag, this.getContext());
		setContentView(R.layout.schoolmates);
		// Without extras, tid and tname stay null and the tasks request a null class id.
		Bundle b = this.getIntent().getExtras();
		if(b != null){
			tid = b.getString("tid");
			tname = b.getString("tname");
		}
		animationController = new AnimationController();
		initView();
	}

	public void initView() {
		findViewById(R.id.btn_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// For identity 1 or 2 on the member list, back returns to child 1 and
						// hides the send button instead of closing; every other case closes this
						// activity.
						int identity = ApplicationData.currentAccount.userInfo.identity;
						titleTV.setText(tname);
						if((identity==1||identity==2)&&SchoolmateActivity.this.flipper.getDisplayedChild()==0){
							SchoolmateActivity.this.flipper.setDisplayedChild(1);
							sendImgV.setVisibility(View.GONE);
						}else
						closeOneAct(Tag);
					}
				});

		
		sendImgV = (ImageView) findViewById(R.id.btn_send);
		sendImgV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				// The send screen gets the class name and the current type, so it targets the
				// group last shown.
				b.putString("className", tname);
				b.putInt("type", type);
				intent.putExtras(b);
				MateMsgSendActivity.launch(getContext(), intent);
				switchActIn();
			}
		});
		
		titleTV = (TextView) findViewById(R.id.tv_title);
		if(ApplicationData.currentAccount.userInfo.identity==1||ApplicationData.currentAccount.userInfo.identity==2){
			titleTV.setText(tname);
		}
		else if(ApplicationData.currentAccount.userInfo.identity==3)
			titleTV.setText(tname);
		else if(ApplicationData.currentAccount.userInfo.identity==4 )
			titleTV.setText(tname);
		
		flipper = (FixedViewFlipper) findViewById(R.id.schoolmates_viewflipper);
		// The incoming child slides in from the right edge and the outgoing one slides off to the
		// left; neither animation moves vertically.
		flipper.setInAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT,  
				1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,  
				Animation.RELATIVE_TO_PARENT, 0.0f));  
		flipper.setOutAnimation(new TranslateAnimation(Animation.RELATIVE_TO_PARENT,  
				0.0f , Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,  
				Animation.RELATIVE_TO_PARENT, 0.0f));
		flipper.setDisplayedChild(0);
		// Identity values below 3 start on child 1 with the send button hidden; all others start
		// on child 0 with it visible.
		if(ApplicationData.currentAccount.userInfo.identity<3){
			flipper.setDisplayedChild(1);
			sendImgV.setVisibility(View.GONE);
		}else
			sendImgV.setVisibility(View.VISIBLE);
		
		schoolmateListV = (ListView) findViewById(R.id.schoolmates_listv);
		schoolmateListV
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int postion, long id) {
						// The row at the tapped position is opened as a one-to-one chat in
						// TalkMsgActivity, with isGroupSend false.
						UserInfo user = (UserInfo) adapterView.getAdapter().getItem(postion);
						if(user!=null){
							Intent intent = new Intent();
							Bundle b = new Bundle();
							b.putSerializable("user", user);
							b.putBoolean("isGroupSend", false);
							intent.putExtras(b);
							TalkMsgActivity.launch(getContext(), intent);
							switchActIn();
						}
					}
				});

		
		View include = findViewById(R.id.mate_include_student);
		TextView cTV = (TextView)include.findViewById(R.id.item_class_tv_name);
		cTV.setText(R.string.student_team);
		include.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type=3;
				// The first tap loads students with filter "3"; later taps reuse matesList and
				// show the list at once. The send button and title update right away, and
				// onPostExecute updates them again when the task finishes.
				if(matesList.size()==0){
					new GetSchoolmatesTask(tid,"3").execute();
				}else{
					flipper.setDisplayedChild(0);
					adapter.setMates(matesList);
					adapter.notifyDataSetChanged();
				}
				sendImgV.setVisibility(View.VISIBLE);
				updateTitleView();
			}
		});
		
		include = findViewById(R.id.mate_include_patriarch);
		// The parent entry is set GONE here, so its handler runs only if the view is made visible
		// again.
		include.setVisibility(View.GONE);
		cTV = (TextView)include.findViewById(R.id.item_class_tv_name);
		cTV.setText(R.string.patriarch_team);
		include.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type=4;
				if(parentsList.size()==0){
					new GetSchoolmatesTask(tid,"4").execute();
				}else{
					flipper.setDisplayedChild(0);
					adapter.setMates(parentsList);
					adapter.notifyDataSetChanged();
				}
				sendImgV.setVisibility(View.VISIBLE);
				updateTitleView();
			}
		});
		
		include = findViewById(R.id.mate_include_teacher);
		cTV = (TextView)include.findViewById(R.id.item_class_tv_name);
		cTV.setText(R.string.teacher_team);
		include.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type=2;
				if(teacherList.size()==0){
					// Teachers are requested with filter "1|2", the two identity values the rows
					// mark as teacher.
					new GetSchoolmatesTask(tid,"1|2").execute();
				}else{
					flipper.setDisplayedChild(0);
					adapter.setMates(teacherList);
					adapter.notifyDataSetChanged();
				}
				sendImgV.setVisibility(View.VISIBLE);
				updateTitleView();
			}
		});
		
		// Identity 1 or 2 loads nothing until a group is tapped; 3 loads identities "1|2|3" into
		// matesList; 4 loads teachers only and sets type 2 so the send screen targets them.
		switch(ApplicationData.currentAccount.userInfo.identity){
		case 1://老师
		case 2://老师
			adapter =new UserListVAdapter(matesList);
			break;
		case 3://学生
			adapter = new UserListVAdapter(matesList);
			new GetSchoolmatesTask(tid,"1|2|3").execute();
			break;
		case 4://家长
			type=2;
			adapter = new UserListVAdapter(teacherList);
			new GetSchoolmatesTask(tid,"1|2").execute();
			break;
		}
		
		
		schoolmateListV.setAdapter(adapter);
		
	}
	
	public void updateTitleView(){
		if(ApplicationData.currentAccount.userInfo.identity==1||ApplicationData.currentAccount.userInfo.identity==2){
			// Group titles appear only for identity 1 or 2 while child 0 is shown; for example
			// type 4 on child 0 gives the parent title, while child 1 always shows tname.
			if(flipper.getDisplayedChild()==0){
				if(type==3)
					titleTV.setText("学生组");
				else if(type==4)
					titleTV.setText("家长组");
				else if(type==2)
					titleTV.setText("老师组");
				else
					titleTV.setText(tname);
			}else
				titleTV.setText(tname);
			
		}
		else{
			titleTV.setText(tname);
		}
	}

	@Override
	public void onBackPressed() {
		// The back key always closes the activity, without the return to the group view that the
		// back button gives.
		closeOneAct(Tag);
	}
	@Override
	public BaseActivity getContext() {
		return this;
	}

	/**
	 * Fetches members of class tid filtered by Optype; a non-cancelable progress dialog is open
	 * from onPreExecute until onPostExecute.
	 */
	class GetSchoolmatesTask extends AsyncTask<Object, Integer, List<Mate>> {
		String tid;
		String Optype;

		public GetSchoolmatesTask(String tid,String Optype) {
			this.tid = tid;
			this.Optype = Optype;
		}

		ProgressDialog dialog = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(SchoolmateActivity.this.getContext());
			dialog.setCancelable(false);
			dialog.setMessage("加载...");
			dialog.show();
		}

		@Override
		protected List<Mate> doInBackground(Object... arg0) {
			// Returns null when there is no network or the reply fails JSON parsing, and
			// onPostExecute reports both as a network error.
			boolean netStat = Tools.checkNetWorkStatus(getContext());
			if (netStat) {
				try {
					return Community.getInstance(getContext()).getSchoolmates(tid,
							Optype);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Mate> result) {
			super.onPostExecute(result);
			setProgressBarIndeterminateVisibility(false);
			dialog.dismiss();
			if (result != null) {
				// Optype picks the cache: "4" goes to parents, "1|2" to teachers, and anything
				// else, including "3" and "1|2|3", to matesList. Each list is cleared and refilled
				// in place, so the adapter, which holds the list reference, sees the new rows.
				if(Optype.equals("4")){
					parentsList.clear();
					parentsList.addAll(result);
					adapter.setMates(parentsList);
				}else if (Optype.equals("1|2")) {
					teacherList.clear();
					teacherList.addAll(result);
					adapter.setMates(teacherList);
				}else{
					matesList.clear();
					matesList.addAll(result);
					adapter.setMates(matesList);
				}
				adapter.notifyDataSetChanged();
			} else {
				showMsgDialog("", R.layout.dialog_result, getContext(), "",
						"网络异常，请重试", 0);
			}
			// Runs after failure too, so on error the list child is shown with whatever the
			// adapter already held.
			flipper.setDisplayedChild(0);
			sendImgV.setVisibility(View.VISIBLE);
			updateTitleView();
		}
	}
	
	/**
	 * 通讯录适配器
	 */
	class UserListVAdapter extends BaseAdapter {
		private List<Mate> matesList;
		private LayoutInflater inflater;
		
		public void setMates(List<Mate> matesList){
			// Stores the reference, not a copy; changes to the activity's lists show after
			// notifyDataSetChanged.
			this.matesList = matesList;
		}
		public UserListVAdapter(List<Mate> matesList) {
			this.matesList = matesList;
			inflater = (LayoutInflater) getContext().getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return matesList.size();
		}

		public Object getItem(int position) {
			return matesList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			ImageView head;
			TextView name;
			TextView info;
			TextView mark;
			ImageView sex;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// New rows are inflated once and their child views cached in a ViewHolder tag, so
			// recycled rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_mate, null);
				vh = new ViewHolder();
				vh.head = (ImageView) convertView.findViewById(R.id.item_mate_imgv_head);
				vh.name = (TextView) convertView.findViewById(R.id.item_mate_tv_name);
				vh.sex = (ImageView) convertView.findViewById(R.id.item_mate_imgv_sex);
				vh.info = (TextView) convertView.findViewById(R.id.item_mate_tv_info);
				vh.mark = (TextView) convertView.findViewById(R.id.item_mate_tv_mark);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			final Mate user = matesList.get(position);

			String head = user.head;
			// The placeholder is set first so a recycled row does not keep the previous user's
			// picture while a new one loads.
			vh.head.setImageResource(R.drawable.img_head);
			if (head == null || head.equals("")) {
				vh.head.setImageResource(R.drawable.img_head);
			} else {
				Bitmap bitmap = null;
				try {
					// A bitmap already in the cache is shown at once; otherwise loadImg is given
					// the view and placeholder to load it.
					bitmap = ImageCache.getInstance().getUnSyncImgCach(getContext(), head);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (bitmap != null) {
					vh.head.setImageBitmap(bitmap);
				} else {
					ImageCache.getInstance().loadImg(head, vh.head, R.drawable.img_head);
				}
			}
			
			vh.head.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle b = new Bundle();
					b.putSerializable("user", user);
					intent.putExtras(b);
					HomePageActivity.launch(getContext(), intent);
					switchActIn();
				}
			});

			// The name falls back to uName when rName is null or empty.
			if(user.rName!=null&&!"".equals(user.rName))
				vh.name.setText(user.rName);
			else
				vh.name.setText(user.uName);
			// Sex 0 shows the woman icon; any other value shows the man icon.
			vh.sex.setImageResource(user.sex == 0 ? R.drawable.img_woman
					: R.drawable.img_man);
			
			String s = Tools.getStringFromRes(getContext(), R.string.sign2);
			String sign=null;
			// The signature counts as missing when null, empty, or the text "null" after trimming,
			// and fixed default text is shown instead.
			if(user.sign!=null&&!user.sign.equals("")&&!user.sign.trim().equals("null"))
				sign = user.sign;
			else
				sign = "生命在于运动";
			vh.info.setText(s+"  :  "+sign);
			// Visibility is reset before the switch because a recycled row may have had its mark
			// hidden.
			vh.mark.setVisibility(View.VISIBLE);
			// Identities 1 and 2 both show the teacher mark; values outside 1 to 4 hide the mark.
			switch(user.identity){
			case 1:
				vh.mark.setText(R.string.teacher);
				break;
			case 2:
				vh.mark.setText(R.string.teacher);
				break;
			case 3:
				vh.mark.setText(R.string.student);
				break;
			case 4:
				vh.mark.setText(R.string.patriarch);
				break;
			default:
				vh.mark.setVisibility(View.GONE);
				break;
			}

			return convertView;
		}

	}

	@Override
	public void setDialogTitle(AlertDialog dialog, int resId, String title) {
	}

	@Override
	public void setDialogContent(AlertDialog dialog, int resId, String content) {
		// Only the dialog_result layout gets content, written into its content text view.
		switch (resId) {
		case R.layout.dialog_result:
			TextView tv = (TextView) dialog.findViewById(R.id.dialog_result_content);
			tv.setText(content);
			break;
		}
	}

	@Override
	public OnClickListener setPositiveClickListener(final AlertDialog dialog,
			int resId, int operation) {
		// The OK button's listener is attached directly to dismiss the dialog, so the method
		// returns null.
		switch (resId) {
		case R.layout.dialog_result:
			dialog.findViewById(R.id.dialog_result_ok).setOnClickListener(
					new OnClickListener() {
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
			int resId, int operation) {
		return null;
	}

	
}
