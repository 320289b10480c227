/*
 * Base adapter that serves items from a held list and uses each position as its id; subclasses
 * supply getView.
 */
package com.zr.zzl.cus;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类: 持有一个列表, getView由子类实现
 */
public abstract class ArrayListAdapter<T> extends BaseAdapter {
	protected Activity mContext;
	protected List<T> mList = new ArrayList<T>();

	public ArrayListAdapter(Activity context) {
		this.mContext = context;
	}

	public ArrayListAdapter(Activity context, List<T> list) {
		this.mContext = context;
		// The given list is stored as is, so later changes to it show after notifyDataSetChanged.
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<T> getList() {
		return mList;
	}

	public void setList(ArrayList<T> list) {
		// Null becomes an empty list so that getCount keeps working, and the view refreshes at
		// once.
		mList = list != null ? list : new ArrayList<T>();
		notifyDataSetChanged();
	}
}
