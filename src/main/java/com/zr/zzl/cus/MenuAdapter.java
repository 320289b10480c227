/*
 * Renders the menu list: each row shows the MenuEntry's icon and text. Only the entry whose text
 * is R.string.msg can show a badge, and only while MainActivity.mInstance exists; the badge shows
 * the sum of that activity's reAdapter item count and cc.
 */
package com.zr.zzl.cus;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.entity.MenuEntry;

public class MenuAdapter extends ArrayListAdapter<MenuEntry>{
	public MenuAdapter(Activity context){
		super(context);
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_menu, null);
			holder = new ViewHolder();
			holder.icon = (ImageView)view.findViewById(R.id.item_menu_imgv);
			holder.tv = (TextView)view.findViewById(R.id.item_menu_tv);
			holder.not = (TextView)view.findViewById(R.id.item_menu_tv_not);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.icon.setImageResource(getList().get(position).getDrawable());
		holder.tv.setText(getList().get(position).getTextId());
		holder.not.setVisibility(View.GONE); // a reused row may have shown the badge
		if(R.string.msg == getList().get(position).getTextId() && MainActivity.mInstance != null){
			// For example, 2 items in reAdapter plus cc of 3 show "5"; a sum of 0 or less hides
			// the badge.
			int count = MainActivity.mInstance.reAdapter.getCount() + MainActivity.mInstance.cc;
			if(count > 0){
				holder.not.setVisibility(View.VISIBLE);
				holder.not.setText(count+"");
			}else{
				holder.not.setVisibility(View.GONE);
			}
		}
		return view;
	}
	
	class ViewHolder {
		ImageView icon;
		TextView tv, not;
	}
}
