/*
 * Shows a swipeable welcome gallery with a page-dot indicator and buttons to register, log in or
 * enter as a tourist, and sets up app-wide state along the way. onCreate reads the "isShow" extra,
 * runs init to fill PlatformAPI static fields and start shared helpers, then builds the views in
 * initView. initView may go straight to WelActivity with a saved account, or start GetAccountTask
 * so the user can pick an account from a dialog. Unless the activity is already finishing,
 * CheckVerTask then asks the server about a newer version, and showVerUpdateDialog can start and
 * bind DownloadService.
 */
package com.zr.zzl.cus;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zr.PlatformAPI;
import com.zr.connection.Community;
import com.zr.io.HttpThreadManager;
import com.zr.zzl.cache.ImageCache;
import com.zr.zzl.cus.base.BaseActivity;
import com.zr.zzl.cus.base.MyToast;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.db.SCPDB;
import com.zr.zzl.entity.Account;
import com.zr.zzl.tools.Tools;
import com.zr.zzl.widget.GuideGallery;

import java.util.List;

import org.json.JSONException;

/*
 * 欢迎界面
 */
public class GuideActivity extends BaseActivity
{
	/**
	 * Opens this screen from any context. A null intent is replaced with an empty one, and
	 * SINGLE_TOP reuses an instance already on top of the stack instead of stacking a second one.
	 */
	public static void launch(Context c, Intent intent)
	{
		if (intent == null)
		{
			intent = new Intent();
		}
		intent.setClass(c, GuideActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		c.startActivity(intent);
	}

	/**
	 * Key under which this activity is registered with addActMap and later closed with
	 * closeOneAct; each hand-off to WelActivity passes it.
	 */
	public static final String Tag = "guide";

	/** 是否只显示引导界面，不自动登录 */
	boolean isShow = false;

	/**
	 * Database handle, obtained as the last step of init.
	 */
	SCPDB scpDB;

	ImageAdapter imageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registration comes first so that closeOneAct(Tag), which initView may call, can find
		// this activity.
		addActMap(Tag, getContext());
		isShow = getIntent().getBooleanExtra("isShow", false);
		// init must run before initView: the account adapter's getView inflates rows through the
		// inflater field that init sets.
		init();
		setContentView(R.layout.guide);
		initView();
		// isFinishing() is true once the activity has been asked to finish, for example after
		// initView hands off to WelActivity; the check then skips the network call and its dialog.
		if (!isFinishing()) new CheckVerTask().execute(); // 引导页留下时检查新版本
	}

	Handler handler = new Handler();

	/** 布局加载器 */
	private LayoutInflater inflater;

	/**
	 * The PlatformAPI values are static, so every screen opened after this one sees them, even
	 * once this activity has closed.
	 */
	public void init()
	{
		inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Community.initHandler();
		HttpThreadManager.sharedManager(this);
		ApplicationData.initCitys();
		ApplicationData.initProfessions();

		ImageCache.getInstance().setHandler(new Handler());
		MyToast.initToast(this.getLayoutInflater(), R.layout.toast, R.id.toast_tv);

		PlatformAPI.Main_School_Homepage_Url = Tools.getPropertyValue(getContext(), "url");
		PlatformAPI.Orgid = Tools.getPropertyValue(getContext(), "Orgid");
		PlatformAPI.DB = Tools.getPropertyValue(getContext(), "db");
		PlatformAPI.Perosonal_WB_Url = Tools.getPropertyValue(getContext(), "personal_weibo_url");
		PlatformAPI.imgUrl = Tools.getPropertyValue(getContext(), "server");

		PlatformAPI.appKey = Tools.getPropertyValue(getContext(), "AppKey");
		PlatformAPI.masterSecret = Tools.getPropertyValue(getContext(), "MasterSecret");
		// If the package name is not found, the exception is swallowed and PlatformAPI.ver keeps
		// its previous value.
		try
		{
			PlatformAPI.ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName; // 版本检查要用
		}
		catch (android.content.pm.PackageManager.NameNotFoundException e)
		{
		}

		// The device id is looked up only while the static field is still null, so later launches
		// in the same process reuse it.
		if (PlatformAPI.devievid == null)
		{
			TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
			PlatformAPI.devievid = Tools.getDeviceId(this, tm);
		}

		scpDB = SCPDB.getHallDBInstance(getContext());
	}

	private void initView()
	{
		findViewById(R.id.guide_btn_regist).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				RegistActivity.launch(getContext(), new Intent());
				switchActIn();
			}
		});
		findViewById(R.id.guide_btn_login).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LoginActivity.launch(getContext(), new Intent());
				switchActIn();
			}
		});
		// Tourist entry sends WelActivity the Stat_Tourist state with no name or password.
		findViewById(R.id.guide_btn_fastenter).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putInt("stat", WelActivity.Stat_Tourist);
				intent.putExtras(b);
				WelActivity.launch(getContext(), intent);
				switchActIn();
				closeOneAct(Tag);
			}
		});

		final GuideGallery gallery = (GuideGallery) findViewById(R.id.guide_gallery);
		imageAdapter = new ImageAdapter(this);
		// The guide uses from = 1 with four indicator dots, while HelpActivity uses from = 2 with
		// three.
		imageAdapter.from = 1;

		final PointLinearLayout pointLayout = (PointLinearLayout) findViewById(R.id.guide_playout);
		pointLayout.addViews(getContext(), 4);
		pointLayout.setPageIndex(0);
		gallery.setAdapter(imageAdapter);
		// The gallery selection drives the dots, so the highlighted dot follows the page on
		// screen.
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				pointLayout.setPageIndex(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});

		// Credentials saved under the "account" preferences file; either value is null when it was
		// never stored.
		SharedPreferences sp = getContext().getSharedPreferences("account", Context.MODE_PRIVATE);
		String name = sp.getString("account", null);
		String pwd = sp.getString("pwd", null);
		// When isShow is true, the guide is only displayed: there is no auto-login and no account
		// fetch.
		if (!isShow)
		{
			// A non-empty saved name logs in at once with the stored password, even if that
			// password is null.
			if (name != null && !name.equals(""))
			{
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putInt("stat", WelActivity.Stat_L);
				b.putString("name", name);
				b.putString("pwd", pwd);
				intent.putExtras(b);
				WelActivity.launch(getContext(), intent);
				switchActIn();
				closeOneAct(Tag);
			}
			else
			{
				// With no saved name, the account list is fetched in the background and the
				// chooser appears only if that fetch returns accounts.
				new GetAccountTask().execute();
			}
		}
	}

	@Override
	public BaseActivity getContext()
	{
		return this;
	}

	/**
	 * These BaseActivity dialog hooks are empty here because this screen builds its own dialogs
	 * directly.
	 */
	@Override
	public void setDialogContent(AlertDialog dialog, int layoutId, String msg)
	{
	}

	@Override
	public void setDialogTitle(AlertDialog dialog, int layoutId, String title)
	{
	}

	@Override
	public View.OnClickListener setPositiveClickListener(final AlertDialog dialog, int layoutId, int oper)
	{
		return null;
	}

	@Override
	public View.OnClickListener setNegativeClickListener(final AlertDialog dialog, int layoutId, int oper)
	{
		return null;
	}

	/*
	 * 获取帐号列表
	 */
	class GetAccountTask extends AsyncTask<Object, Integer, List<Account>>
	{

		/**
		 * Returns null when there is no network or when the response fails to parse. onPostExecute
		 * treats both cases like an empty list.
		 */
		@Override
		protected List<Account> doInBackground(Object... args)
		{
			// 先检查网络状态，网络正常则获取帐号列表
			boolean netStat = Tools.checkNetWorkStatus(getContext());
			if (netStat)
			{
				try
				{
					return Community.getInstance(getContext()).getAccountList();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<Account> result)
		{

			// A guide closed meanwhile (快速进入) shows no chooser.
			if (result != null && result.size() > 0 && !isFinishing())
			{
				// The list is kept in a field because AccountListAdapter and the OK handler both
				// read it.
				accountList = result;
				showLoginDialog();
			}
			super.onPostExecute(result);
		}
	}

	public List<Account> accountList;

	/*
	 * 选择帐号弹出框
	 */
	public void showLoginDialog()
	{
		// The content view is set after show(), once the dialog window exists, and the window is
		// stretched to the full display size.
		View layout = getLayoutInflater().inflate(R.layout.dialog_login, null);

		final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
		dialog.getWindow().setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);

		final AccountListAdapter adapter = new AccountListAdapter();

		dialog.findViewById(R.id.dialog_login_ok).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// 未选择帐号时不处理
				if (adapter.pos < 0)
				{
					return;
				}
				dialog.dismiss();
				// adapter.pos is the tapped row index. For example, choosing the second row gives
				// pos 1, so accountList.get(1) supplies the name and password.
				Account account = accountList.get(adapter.pos);
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putInt("stat", WelActivity.Stat_L);
				b.putString("name", account.name);
				b.putString("pwd", account.pwd);
				intent.putExtras(b);
				WelActivity.launch(getContext(), intent);
				switchActIn();
				closeOneAct(Tag);
			}
		});

		dialog.findViewById(R.id.dialog_login_cancel).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		ListView listv = (ListView) dialog.findViewById(R.id.dialog_login_listv);
		listv.setAdapter(adapter);
		listv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> a, View view, int position, long arg3)
			{
				// Records the tapped row and redraws, so only that row's radio button shows as
				// checked.
				adapter.pos = position;
				adapter.notifyDataSetChanged();
			}
		});
	}

	/*
	 * 软件更新————Task
	 */
	class CheckVerTask extends AsyncTask<Object, Integer, Boolean>
	{

		/**
		 * Returns null when offline or when parsing fails, and onPostExecute then shows nothing.
		 */
		@Override
		protected Boolean doInBackground(Object... args)
		{
			// 先检查网络状态，网络正常则检查版本更新
			boolean netStat = Tools.checkNetWorkStatus(getContext());
			if (netStat)
			{
				try
				{
					return Community.getInstance(getContext()).verUpdateCheck();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			// The null test guards the unboxing, so only a TRUE result opens the dialog.
			if (result != null && result)
			{
				showVerUpdateDialog();
			}

			super.onPostExecute(result);
		}
	}

	/*
	 * 软件更新弹出框
	 */
	public void showVerUpdateDialog()
	{
		View layout = getLayoutInflater().inflate(R.layout.dialog_verupdate, null);

		final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.getWindow().setLayout(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
		dialog.getWindow().setContentView(layout);
		dialog.setCanceledOnTouchOutside(true);

		dialog.findViewById(R.id.dialog_verupdate_ok).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				//自动更新
				dialog.dismiss();
				// The service is both started and bound. Starting lets the download outlive the
				// binding, and binding goes through conn, which only logs.
				Intent intent = new Intent(GuideActivity.this.getContext(), DownloadService.class);
				intent.putExtra("updateURL", PlatformAPI.appDownUrl);
				startService(intent);
				bindService(intent, conn, BIND_AUTO_CREATE);
			}
		});

		dialog.findViewById(R.id.dialog_verupdate_cancel).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});

		TextView contTV = (TextView) dialog.findViewById(R.id.dialog_verupdate_content);
		// The message is built as versions_update_cont1, then PlatformAPI.newVer, then
		// versions_update_cont2.
		String cont = Tools.getStringFromRes(getContext(), R.string.versions_update_cont1);
		cont += PlatformAPI.newVer;
		cont += Tools.getStringFromRes(getContext(), R.string.versions_update_cont2);
		contTV.setText(cont);
	}

	/*
	 * 帐号列表适配器
	 */
	class AccountListAdapter extends BaseAdapter
	{

		public AccountListAdapter()
		{
			super();
		}

		/**
		 * The selected row index. -1 means no row is chosen, and the OK button ignores clicks
		 * until a row is picked.
		 */
		private int pos = -1;

		@Override
		public int getCount()
		{
			return accountList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return accountList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * Rows are recycled through ViewHolder. The radio listener is replaced before setChecked,
		 * so the sync below fires the listener bound to this position. Checking a row sets pos and
		 * redraws the list, which unchecks every other row.
		 */
		@Override
		public View getView(final int position, View view, ViewGroup parent)
		{
			ViewHolder holder = null;
			if (view == null)
			{
				view = inflater.inflate(R.layout.item_account, null);
				holder = new ViewHolder();
				holder.name = (TextView) view.findViewById(R.id.item_account_tv_name);
				holder.rb = (RadioButton) view.findViewById(R.id.item_account_rb);
				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}
			Account account = accountList.get(position);
			// For a null entry the name is not set, so a recycled row keeps its old text.
			if (account != null)
			{
				holder.name.setText(account.name);
			}
			holder.rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if (isChecked)
					{
						pos = position;
					}
					AccountListAdapter.this.notifyDataSetChanged();

				}
			});
			holder.rb.setChecked(pos == position);
			return view;
		}

		class ViewHolder
		{
			TextView name;

			RadioButton rb;
		}
	}

	/**
	 * Passed to bindService in the update dialog; it only logs connection and disconnection.
	 */
	private ServiceConnection conn = new ServiceConnection()
	{
		public void onServiceDisconnected(ComponentName name)
		{
			Log.i("Service", "断开连接！");
		}

		public void onServiceConnected(ComponentName name, IBinder serivce)
		{
			Log.i("Service", "连接成功！");
		}
	};
}
