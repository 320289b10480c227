package com.zr.zzl.cus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zr.zzl.cus.base.BaseActivity;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.entity.Classes;

import java.util.List;

/**
 * 我的班级列表
 */
public class ClassesAdapter extends BaseAdapter {
	private BaseActivity ctx;
	private List<Classes> list;

	public ClassesAdapter(BaseActivity ctx, List<Classes> list) {
		this.ctx = ctx;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = LayoutInflater.from(ctx).inflate(R.layout.item_class, null);
		((TextView) view.findViewById(R.id.item_class_tv_name)).setText(list.get(position).className);
		return view;
	}
}
