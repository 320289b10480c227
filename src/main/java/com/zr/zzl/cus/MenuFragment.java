/*
 * Builds the side menu of a MenuActivity: a header showing the account's name, area, sex icon and
 * portrait, then five list entries. The header and each entry carry a callback. When MainActivity
 * reports a logged-in user, the callback asks it to show one child view by index. It then posts a
 * message to handler h, which closes the sliding menu 300 ms later. For a guest, most actions show
 * a toast and leave the menu open. The list is built in onActivityCreated, once the fragment's
 * ListView and host activity exist.
 */
package com.zr.zzl.cus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zr.PlatformAPI;
import com.zr.zzl.cache.ImageCache;
import com.zr.zzl.cus.base.MyToast;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.entity.MenuEntry;
import com.zr.zzl.entity.MenuListener;
import com.zr.zzl.widget.FixedViewFlipper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class MenuFragment extends ListFragment{


	MenuAdapter commonMenuAdapter;
	private ArrayList<MenuEntry> commonMenuListEntry;

	private ImageView head,sex;
	private TextView nameTV,areaTV;
	/**
	 * MainActivity fetched from the host MenuActivity under the key "main". It may be null, so
	 * every callback below checks it before use.
	 */
	private MainActivity activity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.menu_listv, container, false);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onCreateView, so getListView() and getActivity() used by initMenuListV are
		// available.
		super.onActivityCreated(savedInstanceState);
		initMenuListV();
	}

	private void initMenuListV() {
		View headV= LayoutInflater.from(getActivity()).inflate(R.layout.head_view, null);
		final FixedViewFlipper viewFlipper = (FixedViewFlipper) headV.findViewById(R.id.home_headv_flipper);
		// The header is added before setListAdapter at the end of this method, which older
		// ListView releases require.
		getListView().addHeaderView(headV);
			
				// The host must be a MenuActivity, or this cast throws. Flipper child 0 is shown
				// to a logged-in user and child 1 to a guest. With no MainActivity the flipper
				// keeps its layout default.
				activity= (MainActivity)((MenuActivity)getActivity()).getAct("main");
				if (activity!=null) {
					if(activity.isLogin)
					{
						viewFlipper.setDisplayedChild(0);
					}else
					{
						viewFlipper.setDisplayedChild(1);
					}
				}
				
				head=(ImageView)headV.findViewById(R.id.home_imgv_portrait);
				sex=(ImageView)headV.findViewById(R.id.home_imgv_sex);
				nameTV=(TextView)headV.findViewById(R.id.home_tv_name);
				areaTV=(TextView)headV.findViewById(R.id.home_tv_area);

				// Profile fields are filled only when an account with user info exists; otherwise
				// the header views keep their layout defaults. A null addr leaves areaTV
				// unchanged. Sex 0 picks the woman icon and any other value picks the man icon.
				if(ApplicationData.currentAccount!=null&&ApplicationData.currentAccount.userInfo!=null)
				{
					nameTV.setText(ApplicationData.currentAccount.userInfo.uName);
					if (ApplicationData.currentAccount.userInfo.addr!=null) {
						areaTV.setText(ApplicationData.currentAccount.userInfo.addr);
					}
					if(ApplicationData.currentAccount.userInfo.sex==0)
						sex.setImageResource(R.drawable.img_woman);
					else
						sex.setImageResource(R.drawable.img_man);
					String headUrl=ApplicationData.currentAccount.userInfo.head;
					// The default portrait goes in first, so the view shows it while a remote load
					// is pending or when the URL is empty.
					head.setImageResource(R.drawable.portrait_default);
					if(headUrl!=null&&!headUrl.equals(""))
					{
						Bitmap headBM=null;
						try {
							 // The cache is tried first. On a miss, or when either exception is
							 // caught and logged, headBM stays null and loadImg is asked to load
							 // the URL into head with the default drawable.
							 headBM=ImageCache.getInstance().getUnSyncImgCach(activity, headUrl);
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						if(headBM==null)
							ImageCache.getInstance().loadImg(headUrl, head, R.drawable.portrait_default);
						else
							head.setImageBitmap(headBM);
					}
					else
						head.setImageResource(R.drawable.portrait_default);
				}
			

		
		
		// Both header buttons launch their screen and then call switchActIn when MainActivity is
		// present. Neither posts to h, so the menu stays open.
		headV.findViewById(R.id.headv_btn_login).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LoginActivity.launch(getActivity(), new Intent());
				if (activity!=null)
					activity.switchActIn();
			}
		});
		
		headV.findViewById(R.id.headv_btn_regist).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RegistActivity.launch(getActivity(), new Intent());
				if (activity!=null)
					activity.switchActIn();
				
			}
		});
		
		// A tap on the header opens child 2 for a logged-in user. A guest gets a toast and the
		// menu stays open, while a missing MainActivity still lets the menu close.
		headV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (activity!=null) {
					
					if (!activity.isLogin) {
						MyToast.getToast().showToast(getActivity(), "您尚未登录!");
						return;
					}
					activity.showChildView(2);
				}
				Message msg = h.obtainMessage();
				h.sendMessageDelayed(msg, 300);				
			}
		});

		// Entries are added in display order: home (child 0), friends (1), my class (5 or
		// certification), messages (4), settings (3). onListItemClick looks entries up by list
		// position, so this order is what the user sees.
		MenuAdapter commonMenuAdapter = new MenuAdapter(getActivity());
		commonMenuListEntry = new ArrayList<MenuEntry>();
		
		commonMenuListEntry.add(new MenuEntry(
				Integer.valueOf(R.drawable.icon_home),
				Integer.valueOf(R.string.homepage), new MenuListener() {
					
					@Override
					public void performAction() {

						if (activity!=null) {
							activity.showChildView(0);
						}
						// Each action that goes ahead closes the menu the same way: an empty
						// message sent to h with a 300 ms delay.
						Message msg = h.obtainMessage();
						h.sendMessageDelayed(msg, 300);
					}
				}));
		commonMenuListEntry.add(new MenuEntry(
				Integer.valueOf(R.drawable.icon_friend),
				Integer.valueOf(R.string.friend), new MenuListener() {
					
					@Override
					public void performAction() {

						if (activity!=null) {
							
							if (!activity.isLogin) {
								MyToast.getToast().showToast(getActivity(), "您尚未登录!");
								return;
							}
							activity.showChildView(1);
						}

						Message msg = h.obtainMessage();
						h.sendMessageDelayed(msg, 300);

					}
				}));
		commonMenuListEntry.add(new MenuEntry(
				Integer.valueOf(R.drawable.icon_class),
				Integer.valueOf(R.string.my_class), new MenuListener() {
					
					@Override
					public void performAction() {

				
						
						if (activity!=null && !activity.isLogin) {
							MyToast.getToast().showToast(getActivity(), "您尚未登录!");
								
						}else 
						{
							// An unauthenticated platform user is sent to CertificationActivity
							// instead of child 5. The menu closes in both cases, but not for a
							// guest; when activity is null no view switches, but the menu still closes.
							if(activity!=null && !PlatformAPI.Auth)
							{
								CertificationActivity.launch(activity, new Intent());
								activity.switchActIn();
							}
							else
							{
								if (activity!=null) {
									activity.showChildView(5);
								}
							}
							
							Message msg = h.obtainMessage();
							h.sendMessageDelayed(msg, 300);
						}
					}
				}));
		commonMenuListEntry.add(new MenuEntry(
				Integer.valueOf(R.drawable.icon_msg),
				Integer.valueOf(R.string.msg), new MenuListener() {
					
					@Override
					public void performAction() {

						if (activity!=null) {
							
							if (!activity.isLogin) {
								MyToast.getToast().showToast(getActivity(), "您尚未登录!");
								return;
							}
							
							activity.showChildView(4);
						}

						Message msg = h.obtainMessage();
						h.sendMessageDelayed(msg, 300);

					}
				}));
		commonMenuListEntry.add(new MenuEntry(
				Integer.valueOf(R.drawable.icon_setting),
				Integer.valueOf(R.string.setting), new MenuListener() {
					
					@Override
					public void performAction() {

						if (activity!=null) {
							
							if (!activity.isLogin) {
								MyToast.getToast().showToast(getActivity(), "您尚未登录!");
								return;
							}
							
							activity.showChildView(3);
						}

						Message msg = h.obtainMessage();
						h.sendMessageDelayed(msg, 300);

					}
				}));
		// The adapter gets its entries before it is attached. A transparent cache colour hint
		// keeps the list background visible while scrolling.
		commonMenuAdapter.setList(commonMenuListEntry);
		setListAdapter(commonMenuAdapter);
        getListView().setCacheColorHint(Color.TRANSPARENT);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		try {
			// l.getAdapter() is the wrapper ListView builds around the header, so position counts
			// the header row as well. An item that is not a MenuEntry is ignored through the
			// caught ClassCastException.
			MenuEntry menuEntry = (MenuEntry) l.getAdapter()
					.getItem(position);
			MenuListener menuListener = menuEntry.getListener();
			if (menuListener != null) {
				menuListener.performAction();
			}		
		} catch (ClassCastException e) {
		}
	}
	
	
	/**
	 * Built with the no-argument constructor, h is bound to the looper of the thread that creates
	 * the fragment. Every message has the same effect; what and obj are never read.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) 
		{
			//点击菜单选项后接收到消息,关闭侧滑菜单
			((MenuActivity)getActivity()).getSlideoutHelper().close();
		}
	};
}
