/*
 * Renders home grid cells: it loads each item's icon through ImageCache with the app icon as
 * fallback, paints the cell background and shows the name.
 */
package com.zr.zzl.cus;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zr.zzl.cache.ImageCache;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.entity.Item;

import java.util.List;

/**
 * 首页功能格子: 图标, 背景色, 名称
 */
public class HomeGridVAdapter extends ArrayListAdapter<Item> {
	public HomeGridVAdapter(List<Item> items, Activity ctx) {
		super(ctx, items);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = LayoutInflater.from(mContext).inflate(R.layout.item_gridv_home, null);
		Item item = mList.get(position);
		ImageCache.getInstance().loadImg(item.icon,
				(ImageView) view.findViewById(R.id.item_gridv_home_imgv), R.drawable.icon);
		// E.g. 0x00336699 has zero alpha and becomes 0xFF336699; 0 stays 0, and 0x80336699 keeps
		// its alpha.
		int c = item.bgColor;
		// 无透明度的颜色按不透明显示
		view.findViewById(R.id.item_gridv_home_layout).setBackgroundColor(
				c != 0 && (c & 0xFF000000) == 0 ? c | 0xFF000000 : c);
		((TextView) view.findViewById(R.id.item_gridv_home_tv_name)).setText(item.name);
		return view;
	}
}
