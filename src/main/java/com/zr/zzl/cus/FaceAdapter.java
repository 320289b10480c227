/*
 * Shows one face image per grid cell by formatting "[name]" through TextUtil.formatImage and
 * taking the drawable of the first ImageSpan in the result. If the result is not Spanned or has no
 * span, the cell stays empty.
 */
package com.zr.zzl.cus;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.entity.TextUtil;

import java.util.Arrays;

/**
 * 表情格子: 每格显示一个表情图(取自TextUtil生成的表情)
 */
public class FaceAdapter extends ArrayListAdapter<String> {
	public FaceAdapter(Activity ctx, String[] faceNames) {
		// Arrays.asList gives a fixed-size list backed by the array; adding or removing through
		// getList throws.
		super(ctx, Arrays.asList(faceNames));
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = LayoutInflater.from(mContext).inflate(R.layout.item_imgv, null);
		ImageView imgv = (ImageView) view.findViewById(R.id.item_imgv);
		// Cleared first so a recycled cell does not keep the previous face when no span is found.
		imgv.setImageDrawable(null);
		CharSequence cs = TextUtil.formatImage("[" + mList.get(position) + "]", mContext);
		if (cs instanceof Spanned) {
			ImageSpan[] spans = ((Spanned) cs).getSpans(0, cs.length(), ImageSpan.class);
			if (spans.length > 0)
				imgv.setImageDrawable(spans[0].getDrawable());
		}
		return view;
	}
}
