/*
 * Lists the accounts stored in the local "account" table, lets the user switch the logged-in
 * account or delete accounts, and opens LoginActivity from the list footer to add one. Picking a
 * different account runs LoginPlatformTask in the background. The task checks the network, logs
 * out any current account through Community, then calls login, which saves the credentials, sets
 * ApplicationData.currentAccount and refreshes the global org-site and class lists. On success the
 * UI thread reloads and relaunches MainActivity and closes this screen. The isEdit flag and the
 * adapter's pos field together decide whether each row shows the checkmark, a mark icon or a
 * delete button.
 */
package com.zr.zzl.cus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zr.connection.Community;
import com.zr.zzl.cus.base.BaseActivity;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.db.SCPDB;
import com.zr.zzl.entity.Account;
import com.zr.zzl.entity.Classes;
import com.zr.zzl.entity.OrgSite;
import com.zr.zzl.entity.Result;
import com.zr.zzl.tools.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 账号管理
 * */
public class AccountActivity extends BaseActivity {
	/**
	 * Key under which this activity is registered with addActMap and later closed with
	 * closeOneAct.
	 */
	public final static String Tag = "account";
	ImageView editBtn;
	/**
	 * In edit mode rows show mark icons instead of the current-account checkmark; the edit button
	 * toggles it and the back button clears it.
	 */
	public boolean isEdit = false;
	private ListView accountListV;
	public AccountListAdapter adapter;
	private LayoutInflater inflater;
	public LinearLayout loadLayout;
	public ProgressBar loadPb;
	public TextView loadTV;

	/**
	 * Adapter data; initView replaces it with the database rows and delete removes entries from it
	 * in place.
	 */
	private List<Account> accountList = new ArrayList<Account>();

	/**
	 * A null intent is replaced, so callers may pass null. SINGLE_TOP reuses an instance already
	 * on top instead of stacking a second copy.
	 */
	public static void launch(Context c, Intent intent) {
		if (intent == null)
			intent = new Intent();
		intent.setClass(c, AccountActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		c.startActivity(intent);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActMap(Tag, getContext());
		setContentView(R.layout.account);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
	}

	private void initView() {
		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// With no current account the screen cannot be left this way and a message
						// is shown; in edit mode back only leaves edit mode.
						if (ApplicationData.currentAccount == null) {
							showMsgDialog("", R.layout.dialog_result,
									getContext(), "", "请选择账号或者添加账号登陆", 0);
						} else if (isEdit) {
							isEdit = false;
							adapter.notifyDataSetChanged();
						} else {
							closeOneAct(Tag);
						}
					}
				});
		editBtn = (ImageView) findViewById(R.id.btn_edit);
		editBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isEdit = !isEdit;
				if (isEdit)
					editBtn.setImageResource(R.drawable.btn_edit2);
				else
					editBtn.setImageResource(R.drawable.btn_edit);

				adapter.notifyDataSetChanged();
			}
		});

		loadLayout = (LinearLayout) findViewById(R.id.account_loading_layout);
		loadPb = (ProgressBar) findViewById(R.id.account_loading_pb);
		loadTV = (TextView) findViewById(R.id.account_loading_tv);

		// Queries every row of the account table, with no selection or ordering, and turns the
		// cursor into Account objects.
		Cursor cursor = SCPDB.getHallDBInstance(getContext()).query("account",
				null, null, null, null, null, null);
		accountList = Account.AccountTable.getAccountList(cursor);

		accountListV = (ListView) findViewById(R.id.account_listv);
		View footView = inflater
				.inflate(R.layout.account_listv_footv, null);
		// The footer is added before setAdapter, as older ListView versions require; it leads to
		// LoginActivity to add an account.
		accountListV.addFooterView(footView);
		accountListV.invalidate();
		adapter = new AccountListAdapter();
		accountListV.setAdapter(adapter);
		footView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoginActivity.launch(getContext(), new Intent());
				switchActIn();
			}
		});
		accountListV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Account account = (Account) parent.getAdapter()
						.getItem(position);
				// Tapping the account that is already current does nothing, so no needless logout
				// and re-login happens; the null check skips positions without an account.
				if (account != null
						&& (ApplicationData.currentAccount == null || !account.name
								.equals(ApplicationData.currentAccount.name))) {
					new LoginPlatformTask(account).execute();
				}
			}
		});
	}

	/**
	 * 保存账号密码
	 * 
	 * @param account
	 * @param pwd
	 */
	public void saveCurAccount(String account, String pwd) {
		// The name and the password are written by two separate synchronous commits under the keys
		// "account" and "pwd" in a private preference file.
		SharedPreferences sp = getContext().getSharedPreferences("account", Context.MODE_PRIVATE);
		sp.edit().putString("account", account).commit();
		sp.edit().putString("pwd", pwd).commit();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Makes network calls on the caller's thread, so it is called from doInBackground. Only when
	 * the result has state 0 does it save the credentials, set the current account and fetch org
	 * sites and classes. A JSON error yields null.
	 */
	public Result login(Account account) {
		Result result = null;
		try {
			result = Community.getInstance(getContext()).loginAccount(
					account.name, account.pwd);
		
			if (result != null && result.state == 0) {
				saveCurAccount(account.name, account.pwd);
				ApplicationData.currentAccount = account;
				getOrgSites();
				initClassList(account);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
	/**
	 * The global class list is replaced only when the fetch returns non-null, so a JSON error
	 * keeps the old list. The account's identity comes from the first class: with classes [A, B]
	 * it becomes A.identity, and an empty list leaves it unchanged.
	 */
	public void initClassList(Account account){
		List<Classes> list=null;
		try {
			list = Community.getInstance(getContext()).getClassList(account);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(list!=null){
			ApplicationData.classesList.clear();
			ApplicationData.classesList.addAll(list);
			if(list.size()>0){
				account.userInfo.identity =list.get(0).identity;
			}
		}
	}

	/**
	 * The global org-site list is replaced only on a non-null result; JSON errors are printed and
	 * leave the old list.
	 */
	private void getOrgSites() {
		try {
			List<OrgSite> list = Community.getInstance(getContext())
					.getOrgSiteList();
			if (list != null) {
				ApplicationData.orgSite.clear();
				ApplicationData.orgSite.addAll(list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class LoginPlatformTask extends AsyncTask<Object, Integer, Result> {
		Account account;
		ProgressDialog dialog = null;

		public LoginPlatformTask(Account a) {
			super();
			this.account = a;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The non-cancelable dialog blocks input until onPostExecute dismisses it.
			dialog = new ProgressDialog(getContext());
			dialog.setCancelable(false);
			dialog.setMessage("正在登陆...");
			dialog.show();
		}

		@Override
		protected Result doInBackground(Object... params) {
			boolean netStat = Tools.checkNetWorkStatus(getContext());
			// With no network, or when logging out the current account returns false, the task
			// yields null and onPostExecute shows nothing.
			if (netStat)
				try {
					// An existing current account is logged out first, and login runs only if
					// exitAccount returns true.
					if (ApplicationData.currentAccount == null)
						return login(account);
					else {
						boolean b = Community.getInstance(getContext())
								.exitAccount(
										ApplicationData.currentAccount.name,
										ApplicationData.currentAccount.pwd);
						if (b) {
							return login(account);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			return null;
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			setProgressBarIndeterminateVisibility(false);
			dialog.dismiss();

			if (result != null && result.state == 0) {
				// MainActivity is looked up under the key "main". If it is registered, its data is
				// cleared and reloaded; either way it is launched with isLogin set to true.
				MainActivity act = (MainActivity) getAct("main");
				if (act != null) {
					act.clear();
					act.loadData();
				}
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putBoolean("isLogin", true);
				intent.putExtras(b);
				MainActivity.launch(getContext(), intent);
				// Set again on the UI thread; login already set it on the background thread.
				ApplicationData.currentAccount = account;
				closeOneAct(Tag);
				// Redraws the rows so the checkmark moves to the new account.
				adapter.notifyDataSetChanged();
				if (act != null) {
					act.updatePersonalView();
					act.updateAccountView();
					act.showChildView(0);
					act.updateClassesView();
				}
			}
			else if(result!=null){
				showMsgDialog("", R.layout.dialog_result,
						getContext(), "", result.msg, 0);
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Hardware back closes the screen without the current-account check that the on-screen
		// back button makes.
		closeOneAct(Tag);
		super.onBackPressed();
	}

	@Override
	public BaseActivity getContext() {
		return AccountActivity.this;
	}

	class AccountListAdapter extends BaseAdapter {
		/**
		 * Index of the row whose mark was tapped in edit mode, or -1. Any mark tap while a row is
		 * selected clears the selection: with pos 2, tapping row 4 gives -1, not 4.
		 */
		private int pos = -1;

		@Override
		public int getCount() {
			return accountList.size();
		}

		@Override
		public Object getItem(int position) {
			return accountList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			final ViewHolder holder;

			if (view == null) {
				view = inflater.inflate(R.layout.account_listv_item, null);

				holder = new ViewHolder();
				holder.head = (ImageView) view
						.findViewById(R.id.account_listv_item_head);
				holder.oper = (ImageView) view
						.findViewById(R.id.account_listv_item_oper);
				holder.name = (TextView) view
						.findViewById(R.id.account_listv_item_name);
				holder.mark = (ImageView) view
						.findViewById(R.id.account_listv_item_mark);
				holder.delete = (Button) view
						.findViewById(R.id.account_listv_item_delete);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			final Account account = accountList.get(position);
			if (account != null) {
				holder.name.setText(account.name);
				// Rows are matched to the current account by name, and only that row gets the
				// checkmark.
				if (ApplicationData.currentAccount != null
						&& ApplicationData.currentAccount.name
								.equals(account.name)) {
					holder.oper.setImageResource(R.drawable.gou);
				} else {
					holder.oper.setImageBitmap(null);
				}
				if (isEdit) {
					holder.mark.setVisibility(View.VISIBLE);
					holder.oper.setVisibility(View.GONE);
					if (pos == position) {
						holder.mark.setImageResource(R.drawable.mark2);
						holder.delete.setVisibility(View.VISIBLE);
					} else {
						holder.mark.setImageResource(R.drawable.mark1);
						holder.delete.setVisibility(View.GONE);
					}
				} else {
					holder.oper.setVisibility(View.VISIBLE);
					holder.mark.setVisibility(View.GONE);
					holder.delete.setVisibility(View.GONE);
				}
				// Listeners are set again on every bind because rows are recycled, so each must
				// capture this row's position and account.
				holder.mark.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (pos == -1)
							pos = position;
						else
							pos = -1;
						notifyDataSetChanged();
					}
				});
				holder.delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Deletes every table row with this name, then the list entry. If the
						// current account was deleted and others remain, the first remaining
						// account is logged in, which first logs out the deleted one. If no
						// accounts remain, currentAccount stays set.
						SCPDB.getHallDBInstance(getContext()).deleteData(
								"account", "_name=?",
								new String[] { account.name });
						accountList.remove(position);
						if (ApplicationData.currentAccount != null
								&& ApplicationData.currentAccount.name
								.equals(account.name)
								&& accountList.size() > 0) {
							new LoginPlatformTask(accountList.get(0)).execute();
						}

						// Clears the selection, since indices shift after the removal.
						pos = -1;
						notifyDataSetChanged();
					}
				});
			}
			return view;
		}

		/**
		 * Caches each row's child views in the view's tag so that recycled rows skip findViewById.
		 */
		class ViewHolder {
			ImageView head;
			ImageView oper;
			TextView name;
			ImageView mark;
			Button delete;
		}
	}

	public void showLoginResultDialog(boolean result) {
		// Stretches the dialog to the full display size and sets its content after show(), once
		// the dialog window exists. The text uses one of two string resources depending on result.
		View layout = getLayoutInflater().inflate(R.layout.dialog_result, null);
		final AlertDialog dialog = new AlertDialog.Builder(getContext())
				.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.getWindow().setLayout(
				getWindowManager().getDefaultDisplay().getWidth(),
				getWindowManager().getDefaultDisplay().getHeight());
		dialog.getWindow().setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);
		TextView tv = (TextView) dialog
				.findViewById(R.id.dialog_result_content);
		if (result)
			tv.setText(R.string.pwd_result);
		else
			tv.setText(R.string.pwd_result2);
		dialog.findViewById(R.id.dialog_result_ok).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	@Override
	public void setDialogContent(AlertDialog dialog, int layout, String content) {
		// Only the dialog_result layout gets its text filled; other layouts are left as they are.
		switch (layout) {
		case R.layout.dialog_result:
			TextView contentTV = (TextView) dialog
					.findViewById(R.id.dialog_result_content);
			contentTV.setText(content);
			break;
		}

	}

	@Override
	public void setDialogTitle(AlertDialog dialog, int layout, String content) {

	}

	@Override
	public View.OnClickListener setPositiveClickListener(final AlertDialog dialog,
			int layout, int operation) {
		// Wires the OK button directly on the dialog and returns null. In this activity every
		// dialog_result message, login failures included, leads to LoginActivity when OK is
		// pressed.
		switch (layout) {
		case R.layout.dialog_result:
			dialog.findViewById(R.id.dialog_result_ok).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							LoginActivity.launch(getContext(), null);
							switchActIn();
						}
					});
			break;
		}

		return null;
	}

	@Override
	public View.OnClickListener setNegativeClickListener(AlertDialog dialog,
			int layout, int operation) {
		// No negative action is provided for any layout.
		return null;
	}
}
