/*
 * Screen for changing the current account's password. The save button checks the typed current
 * password against the one in ApplicationData.currentAccount, requires a non-empty new password
 * typed the same way twice, and then runs AlterPwdTask to send it off the UI thread. On success
 * the new password is written to the in-memory account, the account table and the "account" shared
 * preferences. Either way a toast is shown and the screen closes. Validation errors appear in a
 * result dialog whose text and OK button are wired by the BaseActivity hooks at the end.
 */
package com.zr.zzl.cus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.zr.connection.Community;
import com.zr.zzl.cus.base.BaseActivity;
import com.zr.zzl.cus.base.MyToast;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.db.SCPDB;
import com.zr.zzl.tools.Tools;

import org.json.JSONException;

public class PwdAlterActivity extends BaseActivity {
	public static final String Tag = "pwd";

	/**
	 * setFlags replaces any flags already on the given intent; a null intent is replaced by an
	 * empty one.
	 */
	public static void launch(Context c, Intent intent) {
		if (intent == null)
			intent = new Intent();

		intent.setClass(c, PwdAlterActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		c.startActivity(intent);
	}

	private TextView accountTV;
	private EditText curPwdET, newPwdET, surePwdET;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers this activity under Tag, the same key that closeOneAct is called with on this
		// screen.
		addActMap(Tag, getContext());
		setContentView(R.layout.pwd);
		
		initView();
	}

	private void initView() {

		findViewById(R.id.btn_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						closeOneAct(Tag);
					}
				});
		findViewById(R.id.btn_save).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// All three inputs are trimmed before comparison, so surrounding spaces
						// are ignored.
						String curPwd = curPwdET.getText().toString();
						if( curPwd!=null ){
							curPwd = curPwd.trim();
							// Example: a stored "abc" and a typed " abc " pass this check after
							// trimming.
							if( !curPwd.equals(ApplicationData.currentAccount.pwd) ){
								
								showMsgDialog("",R.layout.dialog_result, getContext(), "", "当前密码输入有误，请重新输入", 0);
								return;
								
							}
						}
						
						String newPwd = newPwdET.getText().toString();
						if( newPwd!=null )
							newPwd = newPwd.trim();
						
						String surePwd = surePwdET.getText().toString();
						if( surePwd!=null )
							surePwd = surePwd.trim();
						
						// The empty check comes before the match check, so two blank fields show
						// the empty-password message.
						if (newPwd == null || newPwd.equals("") || surePwd == null || surePwd.equals("")) {
							showMsgDialog( "", R.layout.dialog_result, getContext(), "", Tools.getStringFromRes(getContext(), R.string.pwd_emp), 0);
							return;
						}
						if (!newPwd.equals(surePwd)) {
							showMsgDialog("", R.layout.dialog_result, getContext(), "", Tools.getStringFromRes(getContext(), R.string.pwd_twice_error), 0);
							return;
						}
						// surePwd equals newPwd at this point; it is the value sent to the server
						// and later saved.
						new AlterPwdTask(surePwd).execute(); 
					}
				});
		 
		 
		accountTV = (TextView)findViewById(R.id.pwd_tv_account);
		accountTV.setText(ApplicationData.currentAccount.name);
		
		curPwdET = (EditText)findViewById(R.id.pwd_et_pwd_cur);
		newPwdET = (EditText)findViewById(R.id.pwd_et_pwd_new);
		surePwdET = (EditText)findViewById(R.id.pwd_et_pwd_sure);
	}
	
	/**
	 * doInBackground sends the new password, and onPostExecute applies the outcome on the UI
	 * thread.
	 */
	class AlterPwdTask extends AsyncTask<Object, Integer, Boolean> {

		String surePwd;
		public AlterPwdTask(String surePwd) {

			this.surePwd = surePwd;
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// A JSONException leaves result false, which is then shown as a failed change.
			Boolean result = false;
			try {

				result = Community.getInstance(getContext()).alterPwd(surePwd);
			} catch (JSONException e) {

				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
	
			if (result) {
				// The local copies change only after the server accepted the new password, so they
				// keep matching it.
				ApplicationData.currentAccount.pwd = surePwd;
				SCPDB.getHallDBInstance(getContext()).updateAccount(ApplicationData.currentAccount);

				SharedPreferences sp = getContext()
						.getSharedPreferences("account",
								Context.MODE_PRIVATE);
				sp.edit().putString("pwd", surePwd).commit();
				MyToast.getToast().showToast(getContext(), R.string.alter_success);
				
			} else {
				MyToast.getToast().showToast(getContext(), R.string.alter_failed);
			}
			// The screen closes after both success and failure.
			closeOneAct(Tag);
			super.onPostExecute(result);
		}

	}

	@Override
	public void onBackPressed() {
		
		closeOneAct(Tag);
		super.onBackPressed();
	}
	
	
	@Override
	public BaseActivity getContext() {
		
		return this;
	}

	@Override
	public void setDialogTitle(AlertDialog dialog, int layoutId, String title) {
		
		
	}

	@Override
	public void setDialogContent(AlertDialog dialog, int layoutId, String msg) {
		
		// Only the result dialog layout gets content; other layouts are left as they are.
		switch (layoutId) {
		case R.layout.dialog_result:
			
			TextView contentTV = (TextView) dialog.findViewById(R.id.dialog_result_content);
			contentTV.setText(msg);
			
			break;
		}
	}

	@Override
	public OnClickListener setPositiveClickListener(final AlertDialog dialog, int layoutId, int oper) {
		
		switch (layoutId) {
		case R.layout.dialog_result:
			
			dialog.findViewById(R.id.dialog_result_ok).setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					dialog.dismiss();
				}
			});
 
			break;
		}
		
		// The listener is set directly on the OK view, so null is returned.
		return null;
	}
	 
	@Override
	public OnClickListener setNegativeClickListener(AlertDialog dialog, int layoutId, int oper) {
		return null;
	}

}
