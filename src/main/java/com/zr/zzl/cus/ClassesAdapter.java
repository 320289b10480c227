/*
 * Lists classes by showing each item's className in a row, reusing recycled row views.
 */
package com.zr.zzl.cus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zr.zzl.cus.base.BaseActivity;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.entity.Classes;

import java.util.List;

/**
 * 我的班级列表
 */
public class ClassesAdapter extends ArrayListAdapter<Classes> {
	public ClassesAdapter(BaseActivity ctx, List<Classes> list) {
		super(ctx, list);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// Inflating with a null parent gives a row without parent layout params; recycled views
		// are reused as they are.
		if (view == null)
			view = LayoutInflater.from(mContext).inflate(R.layout.item_class, null);
		((TextView) view.findViewById(R.id.item_class_tv_name)).setText(mList.get(position).className);
		return view;
	}
}
