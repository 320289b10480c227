/*
 * Lets the user write a report of up to 140 characters about the role whose id arrives in the
 * "roleId" extra, and keeps a live count of the characters left. The send button trims the text
 * and ignores an empty result. Otherwise SendTask posts the report label, the role id and the text
 * through Community.sendMsg with recipient "-1" off the main thread. The screen closes, with a
 * success toast, only after a true result.
 */
package com.zr.zzl.cus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zr.connection.Community;
import com.zr.zzl.cus.base.MyToast;
import com.zr.zzl.cus_yuesao.R;

import org.json.JSONException;

/**
 * 举报好友 (extra "roleId"): 最多140字, 和意见反馈一样发给平台 (Touid "-1"), 成功后关闭。
 */
public class ReportActivity extends Activity {

	/**
	 * Goes through WebViewActivity.start, so the caller's intent (or a new one) keeps its extras
	 * and is aimed at this class.
	 */
	public static void launch(Context c, Intent intent) {
		WebViewActivity.start(c, intent, ReportActivity.class);
	}

	private EditText msgET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report);
		final String roleId = getIntent().getStringExtra("roleId");
		final TextView leftTV = (TextView) findViewById(R.id.report_tv_left);
		leftTV.setText("140/140");
		msgET = (EditText) findViewById(R.id.report_msg_et);
		// The length filter caps input at 140, so the counter below never goes negative; for
		// example, 25 typed characters show "115/140".
		msgET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(140) });
		msgET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				leftTV.setText((140 - s.length()) + "/140");
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.report_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cont = msgET.getText().toString().trim();
				// The body is the report label, a colon, roleId, a newline and the trimmed text;
				// input made only of whitespace sends nothing.
				if (cont.length() > 0)
					new SendTask().execute(getString(R.string.report) + ":" + roleId + "\n" + cont);
			}
		});
	}

	class SendTask extends AsyncTask<String, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(String... params) {
			try {
				return Community.getInstance(ReportActivity.this).sendMsg("-1", params[0]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A false result leaves the screen open with the text intact, so pressing send again
			// retries.
			if (result) {
				MyToast.getToast().showToast(ReportActivity.this, R.string.send_success);
				finish();
			}
		}
	}
}
