/*
 * Binds each AccountItem of a caller-owned list to a row inflated from a caller-given layout,
 * showing the item's image and name, plus a switch and a state label set from its state field.
 * getView reuses the row the list passes back when there is one. setSwitchState only changes the
 * stored item, so a row shows the new state once the list redraws, for example after
 * notifyDataSetChanged.
 */
package com.zr.zzl.cus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.weiboband.AccountItem;

import java.util.List;

public class WBAccountListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Held by reference, so items changed here or by the caller show on the next redraw.
	 */
	private List<AccountItem> accountList;
	/**
	 * The layout must hold the logo, name, state and switch views that getView looks up.
	 */
	private int layoutResID;
	
	
	public WBAccountListAdapter(Context context, List<AccountItem> accountList, int layoutResID){
		this.context = context;
		this.accountList = accountList;
		this.layoutResID = layoutResID;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			convertView  = inflater.inflate(layoutResID, null);
		}
		
		AccountItem account = accountList.get(position);
		
		ImageView imgV = (ImageView) convertView.findViewById(R.id.accountmanage_list_account_logo_imgv);
		imgV.setImageResource(account.account_imgId);
		
		TextView nameTV = (TextView) convertView.findViewById(R.id.accountmanage_list_account_name_tv);
		nameTV.setText(account.account_name);
		
		TextView statTV = (TextView) convertView.findViewById(R.id.accountmanage_list_account_state_tv);
		SwitchButton slipBtn = (SwitchButton) convertView.findViewById(R.id.accountmamage_list_item_slipbtn);
		// Any state other than STATE_ON shows as off, with the unbound label.
		if(account.state == AccountItem.STATE_ON){
			slipBtn.setSwitchState(true); 
			statTV.setText("绑定");
		}
			
		else{
			slipBtn.setSwitchState(false); 
			statTV.setText("未绑定");
		}
		
		slipBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		// After the listener, which makes the switch clickable: a tap on it goes to the row.
		slipBtn.setClickable(false);
		
		return convertView;
	}
	
	/**
	 * The position must lie inside the list, since List.get throws otherwise.
	 */
	public void setSwitchState(int state, int position){
		AccountItem account = accountList.get(position);
		account.state = state;
	}
	
	

}
