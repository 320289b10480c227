package com.zr.zzl.cus;

import android.content.Context;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.entity.TextUtil;

/**
 * 表情格子: 每格显示一个表情图(取自TextUtil生成的表情)
 */
public class FaceAdapter extends BaseAdapter {
	private Context ctx;
	private String[] faceNames;

	public FaceAdapter(Context ctx, String[] faceNames) {
		this.ctx = ctx;
		this.faceNames = faceNames;
	}

	@Override
	public int getCount() {
		return faceNames == null ? 0 : faceNames.length;
	}

	@Override
	public Object getItem(int position) {
		return faceNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = LayoutInflater.from(ctx).inflate(R.layout.item_imgv, null);
		ImageView imgv = (ImageView) view.findViewById(R.id.item_imgv);
		imgv.setImageDrawable(null);
		CharSequence cs = TextUtil.formatImage("[" + faceNames[position] + "]", ctx);
		if (cs instanceof Spanned) {
			ImageSpan[] spans = ((Spanned) cs).getSpans(0, cs.length(), ImageSpan.class);
			if (spans.length > 0)
				imgv.setImageDrawable(spans[0].getDrawable());
		}
		return view;
	}
}
