/*
 * Registration form screen. On creation it makes sure PlatformAPI.devievid is set. The register
 * button collects the name, password and email and passes them, with the register state, to
 * WelActivity in an intent, without checking or sending anything itself. The remember and
 * auto-login check box states are read into fields at that moment, and the dialog hooks that
 * BaseActivity requires are left empty.
 */
package com.zr.zzl.cus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zr.PlatformAPI;
import com.zr.zzl.cus.base.BaseActivity;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.tools.Tools;

public class RegistActivity extends BaseActivity {
	public static final String Tag = "regist";

	/**
	 * setFlags replaces any flags already on the given intent; a null intent is replaced by an
	 * empty one.
	 */
	public static void launch(Context c, Intent intent) {
		if (intent == null)
			intent = new Intent();

		intent.setClass(c, RegistActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		c.startActivity(intent);
	}

	private EditText accountET, pwdET, emailET;
	private CheckBox rembCB, autoCB;
	private boolean remb = true, auto = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addActMap(Tag, getContext());
		setContentView(R.layout.regist);
		// The device id is computed only while the shared static is null, so later screens in the
		// same process reuse it.
		if( PlatformAPI.devievid ==null ){
			TelephonyManager tm = (TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE); 
			PlatformAPI.devievid = Tools.getDeviceId(this, tm);//设备的标示符，具有唯一性
			
		}
		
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
		findViewById(R.id.regist_btn_rl).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						// The check box states are read on each click; remb and auto start as true
						// until the first click.
						remb = rembCB.isChecked();
						auto = autoCB.isChecked();
						
						String name = accountET.getText().toString();
						String pwd = pwdET.getText().toString();
						String email = emailET.getText().toString();
						
						// Fields are passed exactly as typed: untrimmed, and possibly empty.
						Intent intent = new Intent();
						Bundle b = new Bundle();
						b.putInt("stat", WelActivity.Stat_ARL); /** 验证状态为注册 */
						b.putString("name", name);
						b.putString("pwd", pwd);
						b.putString("email", email);
						intent.putExtras(b);
						WelActivity.launch(getContext(), intent);
						
						// Runs after WelActivity is launched; this screen is not closed here.
						switchActIn();
						
						
					}
			});
		

		accountET = (EditText)findViewById(R.id.regist_et_account);
		pwdET = (EditText)findViewById(R.id.regist_et_pwd);
		emailET = (EditText)findViewById(R.id.regist_et_email);
		
		rembCB = (CheckBox)findViewById(R.id.regist_cb_remindaccount);
		autoCB = (CheckBox)findViewById(R.id.regist_cb_autologin);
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
		
	}

	@Override
	public OnClickListener setPositiveClickListener(final AlertDialog dialog, int layoutId, int oper) {
		
		return null;
	}
	 
	@Override
	public OnClickListener setNegativeClickListener(AlertDialog dialog, int layoutId, int oper) {
		return null;
	}
	
}
