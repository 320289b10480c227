/*
 * Asks the server to recover a password for an account name and email, then reports the outcome in
 * a full-screen dialog. onCreate fills the shared device id only if it is still null. The confirm
 * button passes the two fields as typed to FoundPwdTask. The task's result arrives on the UI
 * thread and picks one of two messages in showResultDialog.
 */
package com.zr.zzl.cus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zr.PlatformAPI;
import com.zr.connection.Community;
import com.zr.zzl.cus.base.BaseActivity;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.tools.Tools;

import org.json.JSONException;

public class FindPwdActivity extends BaseActivity {
	public static final String Tag = "found_pwd";

	/**
	 * Same launch pattern as the other screens: the caller's intent keeps its extras, but its
	 * flags are replaced by FLAG_ACTIVITY_SINGLE_TOP.
	 */
	public static void launch(Context c, Intent intent) {
		if (intent == null) {
			intent = new Intent();
		}
		intent.setClass(c, FindPwdActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		c.startActivity(intent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActMap(Tag, getContext());
		setContentView(R.layout.find_pwd);
		// PlatformAPI.devievid is static and shared, so it is read from TelephonyManager only
		// while unset, and later screens reuse the stored value.
		if (PlatformAPI.devievid == null) {
			TelephonyManager tm = (TelephonyManager) getContext().getSystemService(
					Context.TELEPHONY_SERVICE);
			PlatformAPI.devievid = Tools.getDeviceId(this, tm);
		}
		initView();
	}

	private EditText accountET, emailET;

	private void initView() {
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeOneAct(Tag);
			}
		});

		findViewById(R.id.pwd_btn_sure).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both values go to the server exactly as entered, without trimming.
				String name = accountET.getText().toString();
				String email = emailET.getText().toString();
				new FoundPwdTask(name, email).execute();
			}
		});

		accountET = (EditText) findViewById(R.id.pwd_et_account);
		emailET = (EditText) findViewById(R.id.pwd_et_email);
	}

	@Override
	public BaseActivity getContext() {
		return this;
	}

	@Override
	public void onBackPressed() {
		// Back only calls closeOneAct(Tag); super.onBackPressed() is not invoked, so closing
		// depends on that call.
		closeOneAct(Tag);
	}

	public void showResultDialog(boolean result) {

		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_result, null);

		final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
		dialog.setCanceledOnTouchOutside(true);
		// show() must come before setLayout and setContentView. AlertDialog builds its own content
		// when it is first shown, so a layout set earlier would be replaced, and findViewById on
		// the dialog finds the custom views only after this swap.
		dialog.show();

		// Sizes the dialog window to the full display width and height.
		dialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth(),
				getWindowManager().getDefaultDisplay().getHeight());
		dialog.getWindow().setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		TextView tv = (TextView) dialog.findViewById(R.id.dialog_result_content);
		if (result)
			tv.setText(R.string.pwd_result);
		else
			tv.setText(R.string.pwd_result2);
		dialog.findViewById(R.id.dialog_result_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

	}

	@Override
	public void setDialogContent(AlertDialog dialog, int field, String content) {

	}

	@Override
	public void setDialogTitle(AlertDialog dialog, int fild, String title) {
	}

	@Override
	public View.OnClickListener setPositiveClickListener(AlertDialog dialog, int fild, int oper) {
		return null;
	}

	@Override
	public View.OnClickListener setNegativeClickListener(AlertDialog dialog, int fild, int oper) {
		return null;
	}

	class FoundPwdTask extends AsyncTask<Object, Integer, Boolean> {
		String name, email;

		public FoundPwdTask(String name, String email) {
			this.name = name;
			this.email = email;
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Runs on a worker thread and passes the Boolean from foundPwd through unchanged.
			Boolean b = null;
			try {
				b = Community.getInstance(getContext()).foundPwd(name, email);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// a failed request yields null, shown as a failure
			showResultDialog(result != null && result);
			super.onPostExecute(result);
		}

	}
}
