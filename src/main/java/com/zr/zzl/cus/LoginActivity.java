/*
 * Login screen. Once the account and password fields are non-blank, it hands both to WelActivity
 * with stat Stat_L to sign in. It first logs out any account already held in
 * ApplicationData.currentAccount, through ExitPlatformTask. onCreate registers the activity under
 * Tag with addActMap, which lets the buttons close it through closeOneAct, and fills the shared
 * device id if it is still null. The dialog hooks inherited from BaseActivity fill and dismiss the
 * dialog_result layout used for the blank-field messages.
 */
package com.zr.zzl.cus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zr.PlatformAPI;
import com.zr.connection.Community;
import com.zr.zzl.cus.base.BaseActivity;
import com.zr.zzl.cus.base.MyToast;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.entity.Account;
import com.zr.zzl.tools.Tools;

import org.json.JSONException;

public class LoginActivity extends BaseActivity {
	public static final String Tag="login";
	ImageAdapter imageAdapter;
	public static void launch(Context c, Intent intent){
		if (intent == null)
			intent = new Intent();
		// A null intent is replaced by a new one; otherwise the caller's extras are kept. setFlags
		// replaces any flags already on the intent, and FLAG_ACTIVITY_SINGLE_TOP stops a second
		// copy from being created when a LoginActivity is already at the top of the task.
		intent.setClass(c, LoginActivity.class); 
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		c.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The closeOneAct(Tag) calls below rely on this registration to finish this screen.
		addActMap(Tag,getContext());
		setContentView(R.layout.login);
		
		
		// The id is kept in a static field, so it is computed only while that field is null,
		// normally once per process.
		if(PlatformAPI.devievid==null)
		{
			//获取设备唯一标识ID
			TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
			PlatformAPI.devievid=Tools.getDeviceId(this, tm);
		}
		initView();
	}
	
	private EditText accountET,pwdET;
	private void initView()
	{
		accountET = (EditText)findViewById(R.id.login_et_account);
		pwdET=(EditText)findViewById(R.id.login_et_pwd);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeOneAct(Tag);
				
			}
		});
		findViewById(R.id.btn_regist).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RegistActivity.launch(getContext(), new Intent());
				switchActIn();
				
			}
		});
		findViewById(R.id.login_btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				final String name = accountET.getText().toString();
				final String pwd = pwdET.getText().toString();
				
				// Blank means empty after trim, but the text is passed on untrimmed, so " bob " is
				// sent with its spaces.
				if(name==null||"".equals(name.trim()))
				{
					showMsgDialog("", R.layout.dialog_result, getContext(), "", "账号不能为空!", 0);
				}else if(pwd==null||"".equals(pwd.trim()))
				{
					showMsgDialog("", R.layout.dialog_result, getContext(), "", "密码不能为空!", 0);
				}
				else{
					// An account that is already signed in must be logged out first.
					// ExitPlatformTask then goes on to WelActivity itself.
					if(ApplicationData.currentAccount!=null)
					{ 
						new ExitPlatformTask(ApplicationData.currentAccount).execute();
					}
					else
					{
						Intent intent = new Intent();
						Bundle b = new Bundle();
						b.putInt("stat", WelActivity.Stat_L);
						b.putString("name", name);
						b.putString("pwd", pwd);
						intent.putExtras(b);
						WelActivity.launch(getContext(), intent);
						switchActIn();
						// Finishes this screen and the one registered as "guide" after starting
						// WelActivity.
						closeOneAct(Tag);
						closeOneAct("guide");
					}
				}
			}
		});
		findViewById(R.id.login_tv_forgetpwd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FindPwdActivity.launch(getContext(), null);
				switchActIn();
			}
		});
		
	}
	@Override
	public BaseActivity getContext() {
		return this;
	}
	
	@Override
	public void setDialogTitle(AlertDialog dialog,int layoutId, String title) {
	}
	

	@Override
	public void setDialogContent(AlertDialog dialog,int layoutId, String msg) {
		// Only dialog_result is handled; other layouts are left as they are.
		switch(layoutId)
		{
		case R.layout.dialog_result:
			TextView contentTV = (TextView) dialog.findViewById(R.id.dialog_result_content);
			contentTV.setText(msg);
			break;
		}
	}
	
	@Override
	public View.OnClickListener setPositiveClickListener(final AlertDialog dialog,
			int layoutId, int oper) {
		// Wires the OK button to dismiss the dialog here and returns null, so callers get no
		// listener back.
		switch(layoutId)
		{
		case R.layout.dialog_result:
			dialog.findViewById(R.id.dialog_result_ok).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();					
				}
			});
		}
		return null;
	}
	
	@Override
	public View.OnClickListener setNegativeClickListener(AlertDialog dialog,
			int layoutId, int oper) {
		return null;
	}
	
	/**
	 * Logs out the account held in ApplicationData.currentAccount, then repeats the direct login
	 * path on success.
	 */
	class ExitPlatformTask extends AsyncTask<Object, Integer, Boolean>{
		
		ProgressDialog dialog=null;
		
		Account account;
		public ExitPlatformTask(Account a)
		{
			account=a;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The non-cancelable progress dialog stays up for the whole logout and keeps the login
			// button from being pressed again meanwhile.
			dialog = new ProgressDialog(getContext());
        	dialog.setCancelable(false);
        	dialog.setMessage("正在退出当前账号...");
        	dialog.show();
		}
		@Override
		protected Boolean doInBackground(Object... params) {
			// Returns false when there is no network or when a JSONException occurs, and either
			// case leads to the exit_failed toast.
			boolean netStat = Tools.checkNetWorkStatus(getContext());
			if(netStat){
				try {
					return Community.getInstance(getContext()).exitAccount(ApplicationData.currentAccount.name, ApplicationData.currentAccount.pwd);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			setProgressBarIndeterminateVisibility(false);
			dialog.dismiss();
			// The current account is cleared once the logout succeeded; on failure the user stays
			// here, told so. Unlike the direct path, this screen is not closed on success.
			if(result)
			{
				ApplicationData.currentAccount=null;
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putInt("stat", WelActivity.Stat_L);
				// The fields are read again here, when the task completes, and not taken from the
				// values checked at click time.
				String name = accountET.getText().toString();
				String pwd = pwdET.getText().toString();
				b.putString("name", name);
				b.putString("pwd", pwd);
				intent.putExtras(b);
				WelActivity.launch(getContext(), intent);
				switchActIn();
				closeOneAct("guide");
			}
			else
				MyToast.getToast().showToast(getContext(), R.string.exit_failed);
		}
	}
}
