/*
 * Shows the current organization's contact sites from ApplicationData.orgSite. Entry 0 fills a
 * fixed header, and each later entry becomes a list row through ApplysiteAdapter. Tapping a site
 * hands its name and "latitude,longitude" to InvokeMaps. Tapping a phone number places a call only
 * when SIMCardInfo reports a carrier name or a local number; otherwise it shows a toast. The
 * activity registers under "applysite" so the back button and back key can close it through
 * closeOneAct.
 */
package com.zr.zzl.cus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zr.zzl.cus.base.BaseActivity;
import com.zr.zzl.cus.base.MyToast;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.tools.SIMCardInfo;

/**
 * 申请联系地点页面
 * 
 */
public class ApplysiteActivity extends BaseActivity {

	/**
	 * A null intent is replaced with an empty one; otherwise the caller's extras are carried into
	 * the new screen.
	 */
	public static void launch(Context c, Intent i) {
		if (i == null) {
			i = new Intent();
		}
		i.setClass(c, ApplysiteActivity.class);
		// setFlags replaces any flags already on the caller's intent with SINGLE_TOP alone.
		i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); // 设置不重新生成activity
		c.startActivity(i);
	}

	SIMCardInfo simInfo;
	InvokeMaps invokeMaps = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addActMap("applysite", getContext());
		invokeMaps = InvokeMaps.getIntance(getContext());
		invokeMaps.initHandler();
		simInfo = SIMCardInfo.getInstance(getContext());
		setContentView(R.layout.apply_site);
		initView();
	}

	public void initView() {

		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						closeOneAct("applysite");
					}
				});

		// 联系地点顶部显示的联系地点名称
		TextView name = (TextView) findViewById(R.id.applysite_name);
		// 联系地点地址
		TextView address = (TextView) findViewById(R.id.applysite_address);
		// 联系地点联系电话
		TextView phone = (TextView) findViewById(R.id.applysite_phone);
		// 绑定控件的值
		name.setText(ApplicationData.orgSite.get(0).name);
		// The header reads entry 0 directly, so orgSite must hold at least one site before this
		// screen opens.
		address.setText(ApplicationData.orgSite.get(0).addr);
		// The empty-href anchor only styles the number as a link; the tap is handled by the click
		// listener below, not by the link itself.
		phone.setText(Html.fromHtml("<a href=\"\">"
				+ ApplicationData.orgSite.get(0).phone + "</a>"));

		// 顶部联系地点项
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.applysite_layout);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// OprName is set before address2GeoPoint, so the lookup carries the site's name;
				// the coordinates go as one "latitude,longitude" string.
				invokeMaps.OprName = ApplicationData.orgSite.get(0).name;
				invokeMaps.address2GeoPoint(ApplicationData.orgSite.get(0).latitudeD
						+ "," + ApplicationData.orgSite.get(0).longitudeD);

			}
		});
		// 手机号跳转
		phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Either check is enough: a non-empty carrier name or a non-empty local number
				// counts as a usable SIM.
				if ((simInfo.getProvidersName() != null && !simInfo
						.getProvidersName().equals(""))
						|| (simInfo.getNativePhoneNumber() != null && !simInfo
								.getNativePhoneNumber().equals(""))) {
					// ACTION_CALL dials immediately instead of opening the dialer, which on
					// Android needs the CALL_PHONE permission.
					Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
							+ ApplicationData.orgSite.get(0).phone));
					startActivity(it);
				} else {
					MyToast.getToast()
							.showToast(getContext(), R.string.no_sim);
				}
			}
		});

		ListView listv = (ListView) findViewById(R.id.applysite_listv);
		listv.setAdapter(new ApplysiteAdapter());

	}

	/**
	 * Adapts orgSite from index 1 onward: list position p maps to orgSite index p + 1, because
	 * entry 0 is already in the header.
	 */
	public class ApplysiteAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		public ApplysiteAdapter() {
			inflater = (LayoutInflater) ApplysiteActivity.this.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// With three sites the list shows two rows, positions 0 and 1, which map to orgSite
			// entries 1 and 2.
			return ApplicationData.orgSite.size() - 1;
		}

		@Override
		public Object getItem(int position) {
			return ApplicationData.orgSite.get(position + 1);
		}

		@Override
		public long getItemId(int position) {
			// The id is the site's index in orgSite, not its list position.
			return position + 1;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_applysite, null);

				holder = new ViewHolder();

				holder.name = (TextView) convertView
						.findViewById(R.id.item_applysite_name);
				holder.addr = (TextView) convertView
						.findViewById(R.id.item_applysite_address);
				holder.phone = (TextView) convertView
						.findViewById(R.id.item_applysite_phone);
				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.item_applysite_layout); // 整个地点层

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(ApplicationData.orgSite.get(position+1).name);
			holder.addr.setText(ApplicationData.orgSite.get(position+1).addr);
			holder.phone.setText(Html
					.fromHtml("<a href=\"\">"
							+ ApplicationData.orgSite.get(position+1).phone
							+ "</a>"));

			// Listeners are set again on every bind so that a recycled row acts on the site it now
			// shows; the final position is what the handler captures.
			holder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					invokeMaps.OprName = ApplicationData.orgSite
							.get(position+1).name;
					invokeMaps.address2GeoPoint(ApplicationData.orgSite
							.get(position+1).latitudeD
							+ ","
							+ ApplicationData.orgSite.get(position+1).longitudeD);
				}
			});

			holder.phone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if ((simInfo.getProvidersName() != null && !simInfo
							.getProvidersName().equals(""))
							|| (simInfo.getNativePhoneNumber() != null && !simInfo
									.getNativePhoneNumber().equals(""))) {
						Intent it = new Intent(Intent.ACTION_CALL, Uri
								.parse("tel:"
										+ ApplicationData.orgSite
												.get(position+1).phone));
						startActivity(it);
					} else {
						MyToast.getToast().showToast(getContext(),
								R.string.no_sim);
					}
				}
			});

			return convertView;
		}
		
		class ViewHolder {
			TextView name, addr, phone;
			RelativeLayout layout;
		}
	}

	@Override
	public BaseActivity getContext() {

		return this;
	}

	/**
	 * This page supplies no dialog content, titles or buttons, so these BaseActivity dialog hooks
	 * do nothing or return null.
	 */
	@Override
	public void setDialogContent(AlertDialog dialog, int layoutId, String msg) {

	}

	@Override
	public void setDialogTitle(AlertDialog dialog, int layoutId, String str) {

	}

	@Override
	public View.OnClickListener setPositiveClickListener(AlertDialog dialog,
			int layoutId, int oper) {
		return null;
	}

	@Override
	public View.OnClickListener setNegativeClickListener(AlertDialog dialog,
			int layoutId, int oper) {
		return null;
	}

	@Override
	public void onBackPressed() {
		// Removes the "applysite" entry from the activity map before the default back handling
		// finishes the activity.
		closeOneAct("applysite");
		super.onBackPressed();
	}

}
