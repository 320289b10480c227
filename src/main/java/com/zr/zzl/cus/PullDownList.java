/*
 * Popup list of the names of Obj items, shown under an anchor view. The names are re-read from
 * items each time it opens, so changes to the list show on the next open. A tap dismisses the
 * popup first and then reports the position to the listener; calling popupWindwShowing while the
 * popup is open closes it instead.
 */
package com.zr.zzl.cus;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.entity.Obj;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉列表: 在anchor下方弹出, 列出item.name; 点击回调onPullItemClick并关闭
 */
public class PullDownList {
	private View anchor;
	private List<? extends Obj> items;
	private List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private PopupWindow popup;
	private PullOnItemClickListener listener;

	public PullDownList(Activity ctx, View anchor, TextView target, List<? extends Obj> items) {
		// The target text view is used only as a fallback anchor.
		this.anchor = anchor != null ? anchor : target;
		this.items = items;
		View v = LayoutInflater.from(ctx).inflate(R.layout.popupwindow_pull_down, null);
		ListView lv = (ListView) v.findViewById(R.id.popupwindow_pulldown_list);
		adapter = new ArrayAdapter<String>(ctx, R.layout.pull_down_list_item, R.id.pull_list_item_text, names);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popup.dismiss();
				if (listener != null)
					listener.onPullItemClick(position);
			}
		});
		// Focusable, so the popup takes touch and key events and a back press dismisses it.
		popup = new PopupWindow(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popup.setBackgroundDrawable(ctx.getResources().getDrawable(R.drawable.bg_pulllist));
		// With a background set, touching outside dismisses the popup.
		popup.setOutsideTouchable(true);
	}

	public void setPullOnItemClickListener(PullOnItemClickListener l) {
		listener = l;
	}

	/** 显示(已显示则关闭) */
	public void popupWindwShowing() {
		if (popup.isShowing()) {
			popup.dismiss();
			return;
		}
		names.clear();
		if (items != null)
			for (Obj o : items)
				names.add(o.name);
		adapter.notifyDataSetChanged();
		// A width of 0 before layout falls back to wrap content; otherwise the popup matches the
		// anchor's width.
		int w = anchor.getWidth();
		popup.setWidth(w > 0 ? w : LayoutParams.WRAP_CONTENT);
		popup.showAsDropDown(anchor);
	}
}
