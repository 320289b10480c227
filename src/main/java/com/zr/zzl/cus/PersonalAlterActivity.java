/*
 * Lets the signed-in user edit their profile and submit the changes. initView clones the current
 * account's user info, copies its values into working fields, fills the form and wires listeners
 * that update those fields as the user picks or types. Professions and certificates appear as a
 * fixed main row plus extra rows in pcLayout. Each row opens PullDownList pickers fed from
 * ApplicationData lists, and the shared field p decides which certificates a cert picker offers.
 * Confirming the dialog from showTwiceDiag copies the form into the clone and starts
 * AlterAccountTask, which sends it through Community and, only on success, installs it as the
 * account's user info and saves it to SCPDB.
 */
package com.zr.zzl.cus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zr.connection.Community;
import com.zr.zzl.cus.base.BaseActivity;
import com.zr.zzl.cus.base.MyToast;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.db.SCPDB;
import com.zr.zzl.entity.Cert;
import com.zr.zzl.entity.Profession;
import com.zr.zzl.entity.UserInfo;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;

/**
 * Registered under the key "personal_alter" in onCreate; the back button, the back key and the end
 * of the save task all close it with that same key.
 */
public class PersonalAlterActivity extends BaseActivity {
	private EditText nameET;// 名字
	private TextView cityTV; // 住址
	private TextView professionTV;// 职业
	private TextView certTV;// 证书
	private TextView birthTV;// 生日
	private TextView emailTV;
	private TextView rnameTV;// 真实姓名
	private EditText phoneET;// 电话
	private EditText signET;// 个性签名
	private UserInfo userInfo;
	/**
	 * Working values: name, city and sex change as the user edits, while sign, birth, email and
	 * phone are read again from their views when the save is confirmed.
	 */
	public String name, city, sign, birth, email, phone;
	public String[] profs, certs;
	public int sex;
	/**
	 * Last profession picked in any row, main or extra; cert pickers take their items from it, so
	 * until a profession is chosen it is null and cert lists are empty.
	 */
	private Profession p;
	private Cert cert;
	boolean isMemb = false;
	/**
	 * Pickers for the main row, built on first tap and then kept; pullDownList3 is dropped again
	 * whenever the main profession changes.
	 */
	private PullDownList pullDownList, pullDownList2, pullDownList3;

	/**
	 * Reuses the caller's intent when one is given, so its extras travel along;
	 * FLAG_ACTIVITY_SINGLE_TOP stops a second instance from being stacked while this one is on
	 * top.
	 */
	public static void launch(Context context, Intent intent) {
		if (null == intent) {
			intent = new Intent();
		}
		intent.setClass(context, PersonalAlterActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This key must match the one every closeOneAct call in this class passes.
		addActMap("personal_alter", this);
		setContentView(R.layout.personal_alter);
		initView();
	}

	private void initView() {
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeOneAct("personal_alter");
			}
		});
		findViewById(R.id.btn_sure).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTwiceDiag();
			}
		});
		// userInfo is a copy of the one held by ApplicationData.currentAccount, which takes it
		// only once the server has accepted the edits.
		userInfo = ApplicationData.currentAccount.userInfo.clone();
		name = userInfo.uName;
		sex = userInfo.sex;
		city = userInfo.addr;
		sign = userInfo.sign;
		profs = userInfo.professions;
		certs = userInfo.certs;

		birth = userInfo.birth;
		email = userInfo.email;
		phone = userInfo.phone;
		isMemb = ApplicationData.currentAccount.isMemb;

		RadioGroup group = (RadioGroup) findViewById(R.id.personal_edit_radiogroup);
		RadioButton nanrb = (RadioButton) findViewById(R.id.personal_edit_radio_nan);
		RadioButton nvrb = (RadioButton) findViewById(R.id.personal_edit_radio_nv);
		// A sex of 1 checks the nan button; any other value, 0 included, checks the nv button, and
		// the listener below writes back only 1 or 0.
		if (sex == 1) {
			nanrb.setChecked(true);
		} else {
			nvrb.setChecked(true);
		}
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int i) {
				if (group.getCheckedRadioButtonId() == R.id.personal_edit_radio_nan) {
					sex = 1;
				} else {
					sex = 0;
				}
			}
		});

		rnameTV = (TextView) findViewById(R.id.personal_tv_rname);
		// Real name is shown from the live account and has no editor on this screen.
		if (null != ApplicationData.currentAccount.userInfo
				&& null != ApplicationData.currentAccount.userInfo.rName) {
			rnameTV.setText(ApplicationData.currentAccount.userInfo.rName);
		}
		nameET = (EditText) findViewById(R.id.personal_et_nickname);
		if (name != null) {
			nameET.setText(name);
		}

		nameET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String name = s.toString();
				// Only lengths 2 to 16 update the name field; an out-of-range edit shows a toast
				// and leaves name at its last accepted value, and that value is what a save sends.
				if (name.length() <= 16 && name.length() >= 2) {
					PersonalAlterActivity.this.name = name;
				} else {
					MyToast.getToast().showToast(getContext(),
							"您的输入的昵称必须为2-16个字符");
				}

			}
		});
		signET = (EditText) findViewById(R.id.personal_et_sign);
		if (sign != null) {
			signET.setText(sign);
		}
		cityTV = (TextView) findViewById(R.id.personal_tv_area);
		professionTV = (TextView) findViewById(R.id.personal_tv_profession);
		// Only the first profession and certificate go to the fixed main row; later ones get extra
		// rows further down.
		if (null != profs && profs.length > 0) {
			professionTV.setText(profs[0]);
		}
		certTV = (TextView) findViewById(R.id.personal_tv_cert);
		if (null != certs && certs.length > 0) {
			certTV.setText(certs[0]);
		}
		if (city != null) {
			cityTV.setText(city);
		}
		cityTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Built once on first tap and reused; the item listener takes the city name from
				// the same index in ApplicationData.cityList that the picker was given.
				if (pullDownList == null) {
					pullDownList = new PullDownList(getContext(), getContext()
							.findViewById(R.id.personal_layout_area), cityTV,
							ApplicationData.cityList);
					pullDownList
							.setPullOnItemClickListener(new PullOnItemClickListener() {
								@Override
								public void onPullItemClick(int position) {
									city = ApplicationData.cityList
											.get(position).name;
									cityTV.setText(city);
								}
							});
				}
				pullDownList.popupWindwShowing();
			}
		});
		professionTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pullDownList2 == null) {
					pullDownList2 = new PullDownList(getContext(),
							getContext().findViewById(
									R.id.personal_layout_profession),
							professionTV, ApplicationData.professionList);
					pullDownList2
							.setPullOnItemClickListener(new PullOnItemClickListener() {
								@Override
								public void onPullItemClick(int position) {
									p = ApplicationData.professionList
											.get(position);
									professionTV.setText(p.name);
									pullDownList3 = null; // the cert list follows the new profession
								}
							});
				}
				pullDownList2.popupWindwShowing();
			}
		});
		certTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This cert list takes its items from p when built; a profession pick drops it, so
				// the next tap builds it anew.
				if (pullDownList3 == null) {
					pullDownList3 = new PullDownList(
							getContext(),
							getContext().findViewById(R.id.personal_layout_cert),
							certTV,
							p == null ? (new ArrayList<Cert>()) : p.certs);
					pullDownList3
							.setPullOnItemClickListener(new PullOnItemClickListener() {
								@Override
								public void onPullItemClick(int position) {
									cert = p.certs.get(position);
									certTV.setText(cert.name);
								}
							});
				}
				pullDownList3.popupWindwShowing();
			}
		});

		pcLayout = (LinearLayout) findViewById(R.id.personal_alter_layout_pro);

		// One extra row per profession after the first: with three professions, rows for indexes 1
		// and 2 are inflated, and initPCView(i) finds row i at child i - 1.
		if (profs != null && profs.length > 1) {

			pcLayout.setVisibility(View.VISIBLE);

			for (int i = 1; i < profs.length; i++) {
				View pcView = getContext().getLayoutInflater().inflate(
						R.layout.child_pcview, null);

				pcLayout.addView(pcView);
				initPCView(i);
			}

		}

		findViewById(R.id.personal_alter_tv_addp).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Adding stops at two extra rows, so with the main row up to three
						// profession and cert pairs are sent.
						if (pcLayout.getChildCount() == 2) {
							MyToast.getToast().showToast(getContext(),
									"最多只能添加2个");
						} else {
							if (pcLayout.getVisibility() == View.GONE) {
								pcLayout.setVisibility(View.VISIBLE);
							}
							View pcView = getContext().getLayoutInflater()
									.inflate(R.layout.child_pcview, null);

							pcLayout.addView(pcView);
							initPCChildView();
						}
					}
				});

		birthTV = (TextView) findViewById(R.id.personal_tv_birth);
		if (birth != null) {
			birthTV.setText(birth);
		}
		birthTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showSelectDateDiag();
			}
		});
		emailTV = (TextView) findViewById(R.id.personal_et_email);
		if (email != null) {
			emailTV.setText(email);
		}
		phoneET = (EditText) findViewById(R.id.personal_et_phone);
		if (phone != null) {
			phoneET.setText(phone);
		}
		// Seeds the picker state with today's date, not with the stored birth text.
		initDay();
	}

	private LinearLayout pcLayout;

	/**
	 * Fills extra row index from profs and certs and gives it its own pickers; unlike the main
	 * row, these are rebuilt on every tap, so the cert list follows whatever p is at that moment.
	 */
	private void initPCView(final int index) {
		final View view = pcLayout.getChildAt(index - 1);
		final TextView professionTV = (TextView) view
				.findViewById(R.id.personal_tv_profession);
		professionTV.setText(profs[index]);
		final TextView certTV = (TextView) view.findViewById(R.id.personal_tv_cert);
		// certs may be null or shorter than profs; a row with no matching cert keeps its layout text.
		if (certs != null && certs.length > index) {
			certTV.setText(certs[index]);
		}

		professionTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PullDownList pullDownList2 = new PullDownList(getContext(),
						view.findViewById(R.id.personal_layout_profession),
						professionTV, ApplicationData.professionList);
				pullDownList2
						.setPullOnItemClickListener(new PullOnItemClickListener() {
							@Override
							public void onPullItemClick(int position) {
								p = ApplicationData.professionList
										.get(position);
								professionTV.setText(p.name);
							}
						});
				pullDownList2.popupWindwShowing();
			}
		});
		certTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PullDownList pullDownList3 = new PullDownList(getContext(),
						view.findViewById(R.id.personal_layout_cert), certTV,
						p == null ? (new ArrayList<Cert>()) : p.certs);
				pullDownList3
						.setPullOnItemClickListener(new PullOnItemClickListener() {
							@Override
							public void onPullItemClick(int position) {
								cert = p.certs.get(position);
								certTV.setText(cert.name);
							}
						});
				pullDownList3.popupWindwShowing();
			}
		});
	}

	private void initPCChildView() {
		// A just-added row is the last child; it keeps its layout's default text until picked, and
		// that text is read back as is on save.
		final View view = pcLayout.getChildAt(pcLayout.getChildCount() - 1);

		final TextView professionTV = (TextView) view
				.findViewById(R.id.personal_tv_profession);
		final TextView certTV = (TextView) view
				.findViewById(R.id.personal_tv_cert);
		professionTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PullDownList pullDownList2 = new PullDownList(getContext(),
						view.findViewById(R.id.personal_layout_profession),
						professionTV, ApplicationData.professionList);
				pullDownList2
						.setPullOnItemClickListener(new PullOnItemClickListener() {
							@Override
							public void onPullItemClick(int position) {
								p = ApplicationData.professionList
										.get(position);
								professionTV.setText(p.name);
							}
						});
				pullDownList2.popupWindwShowing();
			}
		});
		certTV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PullDownList pullDownList3 = new PullDownList(getContext(),
						view.findViewById(R.id.personal_layout_cert), certTV,
						p == null ? (new ArrayList<Cert>()) : p.certs);
				pullDownList3
						.setPullOnItemClickListener(new PullOnItemClickListener() {
							@Override
							public void onPullItemClick(int position) {
								cert = p.certs.get(position);
								certTV.setText(cert.name);
							}
						});
				pullDownList3.popupWindwShowing();
			}
		});

	}

	/**
	 * Picked date, month kept 1-based; the values last across dialog openings, so the picker
	 * reopens at the last choice.
	 */
	Calendar mCalendar;
	int m_year;
	int m_month;
	int m_day;

	private void initDay() {

		mCalendar = Calendar.getInstance();
		m_year = mCalendar.get(Calendar.YEAR);
		// Calendar months run 0 to 11; adding 1 stores the calendar month, and dateTimechanged
		// subtracts it again for the picker.
		m_month = mCalendar.get(Calendar.MONTH) + 1;
		m_day = mCalendar.get(Calendar.DAY_OF_MONTH);
	}

	private void dateTimechanged() {
		// init sets the shown date and attaches the listener that keeps m_year, m_month and m_day
		// in step with the picker.
		mdatePicker.init(m_year, m_month - 1, m_day, new mOnDateChangedListener());
	}

	private class mOnDateChangedListener implements OnDateChangedListener {
		@Override
		public void onDateChanged(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			m_year = year;
			// Same shift as initDay: a monthOfYear of 2 is stored as 3.
			m_month = monthOfYear + 1;
			m_day = dayOfMonth;
		}
	}

	DatePicker mdatePicker;

	private void showSelectDateDiag() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.set_days, null);
		final AlertDialog dialog = new AlertDialog.Builder(getContext())
				.create();
		// The dialog is shown first so it has built its own content before the window's content is
		// replaced with the custom layout; findViewById then searches that layout.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(layout);
		mdatePicker = (DatePicker) dialog.findViewById(R.id.set_date_mDatePicker);
		dateTimechanged();
		dialog.findViewById(R.id.set_date_btn_sure).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Writes year-month-day with zero-padded month and day, so m_month 3 and
						// m_day 12 give "-03-12"; only the label changes here, and birth is read
						// from it on save.
						birthTV.setText(new StringBuilder().append(m_year)
								.append("-")
								.append((m_month < 10) ? "0" + m_month : m_month)
								.append("-")
								.append((m_day < 10) ? "0" + m_day : m_day));
						dialog.dismiss();
					}
				});
	}

	private void showTwiceDiag() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_twice_true, null);
		final AlertDialog dialog = new AlertDialog.Builder(getContext())
				.create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(layout);
		((TextView) dialog.findViewById(R.id.dialog_twice_content))
				.setText(R.string.twice_sure_alter_info);
		dialog.findViewById(R.id.dialog_twice_ok).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Copies every edit into userInfo, the copy, before the request is sent.
						userInfo.addr = city;
						userInfo.uName = name;
						userInfo.sex = sex;
						sign = signET.getText().toString();
						if (sign != null)
							userInfo.sign = sign.trim();
						String p = professionTV.getText().toString();

						String c = certTV.getText().toString();

						// One slot for the main row plus one per extra row; with two extra rows
						// count is 3, and index i reads child i - 1.
						int count = pcLayout.getChildCount() + 1;
						userInfo.professions = new String[count];
						userInfo.certs = new String[count];
						// Whatever text a row shows, including its layout default when nothing was
						// picked, is sent as its profession or cert.
						userInfo.professions[0] = p == null ? "" : p;
						userInfo.certs[0] = c == null ? "" : c;
						for (int i = 1; i < count; i++) {

							View view = pcLayout.getChildAt(i - 1);
							TextView professionTV = (TextView) view
									.findViewById(R.id.personal_tv_profession);
							String pp = professionTV.getText().toString();
							userInfo.professions[i] = pp == null ? "" : pp;
							TextView certTV = (TextView) view
									.findViewById(R.id.personal_tv_cert);
							String cc = certTV.getText().toString();
							userInfo.certs[i] = cc == null ? "" : cc;
						}

						birth = birthTV.getText().toString();
						if (birth != null)
							userInfo.birth = birth;

						email = emailTV.getText().toString();
						if (email != null)
							userInfo.email = email;
						phone = phoneET.getText().toString();
						if (phone != null)
							userInfo.phone = phone;

						// The task runs off the UI thread; the dialog closes at once while the
						// activity stays open until the task's onPostExecute.
						new AlterAccountTask().execute();
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.dialog_twice_cancel).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Returns the activity itself, so the anonymous listeners and the task reach it and its
	 * BaseActivity helpers.
	 */
	@Override
	public BaseActivity getContext() {
		return this;
	}

	/**
	 * Sends the edited clone and applies it locally only when the call reports success.
	 */
	class AlterAccountTask extends AsyncTask<Object, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Object... params) {
			Boolean b;
			try {
				// A JSONException is reported as a plain failure, the same as a false reply.
				b = Community.getInstance(getContext()).alterAccount(userInfo);
			} catch (JSONException e) {
				e.printStackTrace();
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Swapping in the clone only here means a rejected edit leaves the live account as
				// it was.
				ApplicationData.currentAccount.userInfo = userInfo;
				SCPDB.getHallDBInstance(getContext()).updateAccount(
						ApplicationData.currentAccount);
				// The main activity is refreshed only when one is registered under "main".
				MainActivity act = (MainActivity) getContext().getAct("main");
				if (act != null) {
					act.updatePersonalView();
				}
				MyToast.getToast().showToast(getContext(),
						R.string.alter_success);
			} else {
				MyToast.getToast().showToast(getContext(),
						R.string.alter_failed);
			}
			// Closes on both outcomes, so after a failed save the form's edits are discarded.
			closeOneAct("personal_alter");
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// The back key closes the screen through closeOneAct, like the back button, without
		// saving.
		closeOneAct("personal_alter");
	}

	/**
	 * The BaseActivity dialog hooks do nothing here, since this screen builds its dialogs directly
	 * in showSelectDateDiag and showTwiceDiag.
	 */
	@Override
	public void setDialogTitle(AlertDialog dialog, int layoutId, String title) {}

	@Override
	public void setDialogContent(AlertDialog dialog, int layoutId, String msg) {}

	@Override
	public android.view.View.OnClickListener setPositiveClickListener(
			AlertDialog dialog, int layoutId, int oper) {
		return null;
	}

	@Override
	public android.view.View.OnClickListener setNegativeClickListener(
			AlertDialog dialog, int layoutId, int oper) {
		return null;
	}
}
