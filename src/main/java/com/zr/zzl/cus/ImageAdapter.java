/*
 * Supplies full-screen pictures to a paging view, one ImageView per drawable. It shows three guide
 * images when from is From_Help and four welcome images for any other value, including the default
 * -1. getCount, getItem and getView all switch on from, so it should be set before the view first
 * asks for the count.
 */
package com.zr.zzl.cus;

import android.app.Service;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zr.zzl.cus_yuesao.R;

public class ImageAdapter extends BaseAdapter {
	public static final int From_Wel = 1; // 来自欢迎界面
	public static final int From_Help = 2; // 来自使用说明界面
	/**
	 * Any value other than From_Help, such as the default -1, selects the welcome set.
	 */
	public int from = -1; // 显示来源

	private Context context;
	private ImageAdapter self;
	public ImageAdapter(
			Context context) {
		this.context = context;
		self = this;
		inflater = (LayoutInflater) context
				.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
	}
private LayoutInflater inflater;
	private int[] imgResIds = { R.drawable.guide01, R.drawable.guide02,
			R.drawable.guide03};

	private int[] imgResIds2 = { R.drawable.w1, R.drawable.w2, R.drawable.w3,
			R.drawable.w4 };

	@Override
	public int getCount() {
		return from == From_Help ? imgResIds.length : imgResIds2.length;
	}

	@Override
	public Object getItem(int position) {
		return from == From_Help ? imgResIds[position] : imgResIds2[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Reuses a recycled view when one is given and only rebinds the image; e.g. position 2
		// with From_Help shows guide03.
		if (view == null)
			view = inflater.inflate(R.layout.imgv_item, null);
		ImageView imgV = (ImageView) view.findViewById(R.id.imgv_item_imgv);

		if (from == From_Help) {
			imgV.setImageResource(imgResIds[position]);
		} else {
			imgV.setImageResource(imgResIds2[position]);
		}
		return view;
	}
	


}
