/*
 * Shows the current account's card with its name, sex icon, head picture and a generated code
 * image, plus a slide-in menu to save that image or open the scanner. onCreate registers the
 * screen under TAG and then builds everything in initView. The code image is read from the disk
 * cache, or built from the user data and cached when missing. The back button and the menu button
 * first hide an open menu; only when it is hidden does back close the screen.
 */
package com.zr.zzl.cus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zr.connection.IOWriter;
import com.zr.zzl.cache.ImageCache;
import com.zr.zzl.cache.LocalMemory;
import com.zr.zzl.cus.base.BaseActivity;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.zxing.TD_Utils;

import java.io.IOException;
import java.net.MalformedURLException;

public class TD_CardActivity extends BaseActivity {
	public static final String TAG = "td_card";
	private ImageView tdImg, headImgV, sexImgV;
	private TextView nameTV;
	private LinearLayout menu;

	public static void launch(Context context, Intent intent) {
		if (intent == null) {
			intent = new Intent();
		}
		intent.setClass(context, TD_CardActivity.class);
		// SINGLE_TOP reuses an instance already on top of the stack instead of stacking a second
		// card screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same TAG key is later passed to closeOneAct, so both must stay equal for the close
		// to find this entry.
		addActMap(TAG, getContext());
		setContentView(R.layout.td_card);

		initView();
	}

	private void initView() {
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu field is assigned further down in initView, but that still happens
				// before any click can arrive, so it is set here.
				if (menu.getVisibility() == View.VISIBLE) {
					menu.setVisibility(View.GONE);
				} else {
					closeOneAct(TAG);
				}
			}
		});
		findViewById(R.id.btn_menu).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (menu.getVisibility() == View.VISIBLE) {
					menu.setVisibility(View.GONE);
				} else {
					menu.setVisibility(View.VISIBLE);
				}
			}
		});
		menu = (LinearLayout) findViewById(R.id.td_card_layout_menu);
		findViewById(R.id.menu_btn_save).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// tdBM stays null when there is no current account or when the image could
						// not be created; the save is then skipped and the menu is only hidden.
						if (tdBM != null) {
							// The path returned by saveBitmap is shown through the dialog_result
							// layout: setDialogContent puts the text into the dialog, and
							// setPositiveClickListener makes its OK button dismiss it.
							String msg = LocalMemory.getInstance().saveBitmap(
									tdBM,
									ApplicationData.currentAccount.name
											+ "_td.jpg");
							// 提示框跳出来吧
							showMsgDialog("", R.layout.dialog_result,
									getContext(), "", new StringBuilder(
											"保存于:").append(msg).toString(),
									0);
						}
						menu.setVisibility(View.GONE);
					}
				});
		findViewById(R.id.menu_btn_scan).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						menu.setVisibility(View.GONE);
						TD_ScanActivity.launch(getContext(), null);
						switchActIn();
					}
				});
		findViewById(R.id.menu_btn_cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						menu.setVisibility(View.GONE);

					}
				});
		// *********以上是menu的dialog弹框
		tdImg = (ImageView) findViewById(R.id.td_card_imgv_td);
		headImgV = (ImageView) findViewById(R.id.td_card_imgv_head);
		sexImgV = (ImageView) findViewById(R.id.td_card_imgv_sex);
		nameTV = (TextView) findViewById(R.id.td_card_tv_name);
		// With no current account, the name, icons and code image are left as the layout defines
		// them.
		if (ApplicationData.currentAccount != null) {
			nameTV.setText(ApplicationData.currentAccount.userInfo.uName);
			// A sex value of 0 picks the woman icon, and any other value picks the man icon.
			if (ApplicationData.currentAccount.userInfo.sex == 0) {
				sexImgV.setImageResource(R.drawable.img_woman);
			} else {
				sexImgV.setImageResource(R.drawable.img_man);
			}
			String url = ApplicationData.currentAccount.userInfo.head;
			headImgV.setImageResource(R.drawable.portrait_default);
			if (url == null || url.equals("")) {
				headImgV.setImageResource(R.drawable.portrait_default);
			} else {
				// The synchronous cache lookup is tried first; on a miss or an error, loadImg
				// fetches the picture asynchronously and shows portrait_default in the meantime.
				Bitmap bm = null;
				try {
					bm = ImageCache.getInstance().getUnSyncImgCach(getContext(),
							url);
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				if (bm == null) {
					ImageCache.getInstance().loadImg(url, headImgV,
							R.drawable.portrait_default);
				} else {
					headImgV.setImageBitmap(bm);
				}
			}
			// The cache key depends on the account name, so each account keeps its own image, for
			// example "alice_td.png".
			String tdcacheName = ApplicationData.currentAccount.name
					+ "_td.png";
			try {
				tdBM = ImageCache.getInstance().getUnSyncImgCachFromDisk(
						getContext(), tdcacheName);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (tdBM == null) {// null说明缓存里没有,创建
				// On a cache miss, the user info is serialised by IOWriter.getUser, rendered to a
				// bitmap, and stored under the same key so the next visit reads it from the cache.
				String text = IOWriter
						.getUser(ApplicationData.currentAccount.userInfo);
				tdBM = TD_Utils.createImage(text);
				if (tdBM != null) {
					ImageCache.getInstance().setImgKey2(tdcacheName, tdBM);
					tdImg.setImageBitmap(tdBM);
				}
			} else {
				tdImg.setImageBitmap(tdBM);
			}
		}

	}

	@Override
	public void onBackPressed() {
		if (menu.getVisibility() == View.VISIBLE) {
			menu.setVisibility(View.GONE);
		} else {
			closeOneAct(TAG);
			super.onBackPressed();
		}
	}

	/**
	 * Holds the code image shown in tdImg, which the save menu item writes out.
	 */
	private Bitmap tdBM;

	@Override
	public BaseActivity getContext() {
		return this;
	}

	@Override
	public void setDialogTitle(AlertDialog dialog, int layoutflag, String title) {
	}

	@Override
	public void setDialogContent(AlertDialog dialog, int layoutflag, String msg) {
		switch (layoutflag) {
		case R.layout.dialog_result:
			TextView textV = (TextView) dialog
					.findViewById(R.id.dialog_result_content);
			textV.setText(msg);
			break;
		}
	}

	@Override
	public OnClickListener setPositiveClickListener(final AlertDialog dialog,
			int layoutflag, final int oper) {
		switch (layoutflag) {
		case R.layout.dialog_result:
			dialog.findViewById(R.id.dialog_result_ok).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
			break;

		default:
			break;
		}
		// The OK button's listener is attached directly to the dialog view, so nothing needs to be
		// returned.
		return null;
	}

	@Override
	public OnClickListener setNegativeClickListener(AlertDialog dialog,
			int layoutflag, int oper) {
		return null;
	}
}
