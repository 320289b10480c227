/*
 * Runs a two-step identity check. Step 0 picks student, teacher or parent on the first flipper
 * page, with the progress bar at 50. Step 1 shows the name and code fields and the complete
 * button, with the bar at 100. Completing starts CertIdentityTask, which calls
 * Community.certIdentity in the background and returns the class list, or null when offline or
 * when parsing fails. Success updates ApplicationData.currentAccount and classesList, saves the
 * account through SCPDB, refreshes the activity registered as "main" and closes this page. Failure
 * shows a result dialog whose OK button also closes it.
 */
package com.zr.zzl.cus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zr.PlatformAPI;
import com.zr.connection.Community;
import com.zr.zzl.cus.base.BaseActivity;
import com.zr.zzl.cus.base.MyToast;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.db.SCPDB;
import com.zr.zzl.entity.Classes;
import com.zr.zzl.tools.Tools;
import com.zr.zzl.widget.FixedViewFlipper;

import java.util.List;

import org.json.JSONException;

/**
 * 身份认证页面
 * 
 */
public class CertificationActivity extends BaseActivity {

	public static void launch(Context c, Intent i) {
		if (i == null) {
			i = new Intent();
		}
		i.setClass(c, CertificationActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 设置不重新生成activity
		c.startActivity(i);
	}

	public static final String Tag = "cert";
	private ProgressBar pB;
	private FixedViewFlipper viewFlipper;
	private Button completeBtn;
	/**
	 * Only ever 0 or 1: nextStep and previousStep are its only writers, and the back button reads
	 * it to choose between stepping back and leaving.
	 */
	private int step = 0;
	/**
	 * No button on this page sets Identity_MainTeacher; only 2, 3 and 4 are chosen here.
	 */
	public int identity = -1; // 1:主老师; 2:老师;3:学生; 4:家长
	public static final int Identity_MainTeacher = 1;
	public static final int Identity_Teacher = 2;
	public static final int Identity_Student = 3;
	public static final int Identity_Patriarch = 4;
	private EditText nameET, codeET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActMap(Tag, getContext());
		setContentView(R.layout.cert);
		initView();
	}

	private void initView() {
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (step == 1) {
							 previousStep();
						} else {
							closeOneAct(Tag);
							// Passes the intent this page was started with, or an empty one, on to
							// MainActivity.
							Intent i = getIntent();
							if (i == null) {
								i = new Intent();
							}
							MainActivity.launch(getContext(), i);
						}

					}
				});
		
		completeBtn = (Button) findViewById(R.id.btn_complete);
		completeBtn.setVisibility(View.GONE);
		completeBtn.setOnClickListener(new View.OnClickListener() {  //认证
			
			@Override
			public void onClick(View v) {
				String name = nameET.getText().toString();
				String code = codeET.getText().toString();
				// identity is copied into the task here, so a later change on this page cannot
				// affect a request already running.
				new CertIdentityTask(name, code, identity).execute();
			}
		});

		pB = (ProgressBar) findViewById(R.id.cert_loading_pb);
		pB.setMax(100);
		pB.setProgress(50);

		viewFlipper = (FixedViewFlipper) findViewById(R.id.cert_viewflipper);
		viewFlipper.setDisplayedChild(0);
		findViewById(R.id.cert_btn_student).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						identity = Identity_Student;
						nextStep();
					}
				});

		findViewById(R.id.cert_btn_teacher).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						identity = Identity_Teacher;
						nextStep();
					}
				});

		findViewById(R.id.cert_btn_parent).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						identity = Identity_Patriarch;
						nextStep();
					}
				});

		nameET = (EditText) findViewById(R.id.cert_et_name);
		codeET = (EditText) findViewById(R.id.cert_et_code);
	}

	public void nextStep() {
		step = 1;
		viewFlipper.setDisplayedChild(1);

		completeBtn.setVisibility(View.VISIBLE);

		if (pB != null)
			pB.setProgress(100);

	}
	
	public void previousStep() {
		step = 0;
		viewFlipper.setDisplayedChild(0);

		completeBtn.setVisibility(View.GONE);

		if (pB != null)
			pB.setProgress(50);

	}

	@Override
	public BaseActivity getContext() {

		return this;
	}

	@Override
	public void setDialogContent(AlertDialog dialog, int layoutId, String msg) {
		switch (layoutId) {
		// Only the dialog_result layout, which the failure path in CertIdentityTask uses, gets its
		// message text here.
		case R.layout.dialog_result:
			TextView contentTV = (TextView) dialog
					.findViewById(R.id.dialog_result_content);
			contentTV.setText(msg);
			break;
		default:
			break;
		}

	}

	@Override
	public void setDialogTitle(AlertDialog dialog, int layoutId, String str) {

	}

	@Override
	public View.OnClickListener setPositiveClickListener(
			final AlertDialog dialog, int layoutId, int oper) {
		switch (layoutId) {
		case R.layout.dialog_result:
			// The listener is attached straight to the dialog's OK view, so null is returned;
			// dismissing and closing leaves the page after a failed check.
			dialog.findViewById(R.id.dialog_result_ok).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
							closeOneAct(Tag);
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
	
	class CertIdentityTask extends AsyncTask<Object, Integer, List<Classes>>{
		String name, code;
		int identity;
		ProgressDialog dialog = null;
		public CertIdentityTask(String name, String code, int identity) {
			this.name = name;
			this.code = code;
			this.identity = identity;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(getContext());
			dialog.setCancelable(false);
			dialog.setMessage("认证中...");
			dialog.show();
		}

		@Override
		protected List<Classes> doInBackground(Object... params) {
			// Without a network the request is skipped and null is returned, which onPostExecute
			// treats as a failure, just like a parse error.
			boolean netStat = Tools.checkNetWorkStatus(getContext());
			if (netStat) {
				try {
					return Community.getInstance(getContext()).certIdentity(name, code, identity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(List<Classes> result) {
			super.onPostExecute(result);
			setProgressBarIndeterminateVisibility(false);
			dialog.dismiss();
			if(result != null){
				// The chosen identity is stored and saved first, so it stands even when the server
				// returns no classes.
				ApplicationData.currentAccount.userInfo.identity = identity;
				PlatformAPI.Auth = true;
				SCPDB.getHallDBInstance(getContext()).updateAccount(ApplicationData.currentAccount);
				// classesList is replaced, not appended to; an empty result still counts as
				// success and leaves the list empty.
				ApplicationData.classesList.clear();
				ApplicationData.classesList.addAll(result);
				// With at least one class, the real name, sex and identity from the first entry
				// overwrite the account fields, including the identity chosen above, and the
				// account is saved again.
				if(result.size() > 0){
					ApplicationData.currentAccount.userInfo.rName = result.get(0).rname;
					ApplicationData.currentAccount.userInfo.sex = result.get(0).sex;
					ApplicationData.currentAccount.userInfo.identity = result.get(0).identity;
					SCPDB.getHallDBInstance(getContext()).updateAccount(ApplicationData.currentAccount);
				}
				// MainActivity is looked up by its "main" key; when nothing is registered under
				// that key, the refresh is skipped.
				MainActivity act = (MainActivity) getAct("main");
				if(act != null){
					act.updateClassesView();
					act.updatePersonalView();
				}
				MyToast.getToast().showToast(getContext(), "认证成功");
				closeOneAct(Tag);
			}else{
				showMsgDialog("认证失败", R.layout.dialog_result, getContext(), "", "认证失败", 0);
			}
		}
		
	}

}
