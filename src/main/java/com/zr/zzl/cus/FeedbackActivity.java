/*
 * Collects a contact method and a feedback text, caps the text at 140 characters with a live
 * remaining-count label, and sends both as one message in the background. The send button builds a
 * Msg from the two trimmed fields and hands it to SendMsgTask, which posts it through Community
 * off the UI thread. On success a toast is shown and the screen closes itself through the Tag it
 * registered in onCreate.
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
import android.widget.EditText;
import android.widget.TextView;

import com.zr.connection.Community;
import com.zr.zzl.cus.base.BaseActivity;
import com.zr.zzl.cus.base.MyToast;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.entity.Msg;
import com.zr.zzl.tools.Tools;

import org.json.JSONException;

public class FeedbackActivity extends BaseActivity {
	public static final String Tag = "feedback";

	/**
	 * Starts this screen from any context, reusing the caller's intent for its extras; setFlags
	 * replaces whatever flags that intent already carried with FLAG_ACTIVITY_SINGLE_TOP.
	 */
	public static void launch(Context c, Intent intent) {
		if (intent == null) {
			intent = new Intent();
		}
		intent.setClass(c, FeedbackActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		c.startActivity(intent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers under Tag so that closeOneAct(Tag) in the back handlers and after a successful
		// send can find this instance.
		addActMap(Tag, getContext());
		setContentView(R.layout.feedback);
		initView();
	}

	private EditText contactET;
	private EditText contET;
	private TextView leftTV;

	private void initView() {
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeOneAct(Tag);
			}
		});

		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String contact = contactET.getText().toString().trim();
				String cont = contET.getText().toString().trim();
				Msg m = new Msg();
				m.id = System.currentTimeMillis() + "";
				m.time = System.currentTimeMillis() + "";
				m.sendType = 2;
				m.state = 0;
				// The body joins both fields under their resource labels, e.g. contact "abc" and
				// text "hi" become "<contact label>:abc\n<feedback label>:hi"; empty fields are
				// still sent with their labels.
				m.content = Tools.getStringFromRes(getContext(), R.string.contact_type) + ":"
						+ contact + "\n"
						+ Tools.getStringFromRes(getContext(), R.string.feedback_cont) + ":" + cont;
				// Each tap starts a separate task, and the recipient id it passes is "-1".
				new SendMsgTask(m, "-1").execute();
			}
		});

		leftTV = (TextView) findViewById(R.id.feedback_tv_left);
		contactET = (EditText) findViewById(R.id.feedback_et_contact);
		contET = (EditText) findViewById(R.id.feedback_et_cont);

		contET.addTextChangedListener(new TextWatcher() {
			String text = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Up to 140 characters the trimmed text is saved. Any longer edit restores
				// that saved text, which re-enters this listener.
				int size = contET.getText().length();
				if (size <= 140) {
					text = contET.getText().toString().trim();
				}
				if (size > 140) {
					contET.setText(text);
					return;
				}
				// Shows the remaining room, e.g. 30 characters give "110/140"; size is the
				// untrimmed length, so spaces count toward the limit.
				leftTV.setText((140 - size) + "/140");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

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
	public void setDialogContent(AlertDialog dialog, int field, String content) {

	}

	@Override
	public void setDialogTitle(AlertDialog dialog, int fild, String title) {
	}

	@Override
	public View.OnClickListener setPositiveClickListener(final AlertDialog dialog, int fild,
			final int oper) {
		return null;
	}

	@Override
	public View.OnClickListener setNegativeClickListener(final AlertDialog dialog, int fild,
			final int oper) {
		return null;
	}

	class SendMsgTask extends AsyncTask<Object, Integer, Boolean> {
		Msg msg;
		String uid;

		public SendMsgTask(Msg msg, String toUid) {
			this.msg = msg;
			this.uid = toUid;
		}

		@Override
		protected Boolean doInBackground(Object... params) {
			// Runs on a worker thread. The result is false when Community has no instance or the
			// JSON step throws, and otherwise whatever sendMsg returns.
			msg.state = 3;
			Community comm = Community.getInstance(getContext());
			if (comm != null)
				try {
					return comm.sendMsg(uid, msg.content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On false nothing is shown, and the screen stays open with its text intact.
			if (result) {
				MyToast.getToast().showToast(getContext(), R.string.send_success);
				closeOneAct(Tag);
			}

			super.onPostExecute(result);
		}
	}

}
