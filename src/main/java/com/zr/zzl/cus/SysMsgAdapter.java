package com.zr.zzl.cus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zr.zzl.cache.ImageCache;
import com.zr.zzl.cus.base.BaseActivity;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.entity.Msg;
import com.zr.zzl.entity.TextUtil;
import com.zr.zzl.tools.TimeUtil;

import java.util.List;

/**
 * 系统消息列表(类型"3","5"); 长按选中的行显示删除按钮
 */
public class SysMsgAdapter extends BaseAdapter {
	private BaseActivity ctx;
	private List<Msg> list;
	private int selected = -1;

	public SysMsgAdapter(BaseActivity ctx, List<Msg> list) {
		this.ctx = ctx;
		this.list = list;
	}

	public void setSelectedPositon(int pos) {
		selected = pos;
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
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null)
			view = LayoutInflater.from(ctx).inflate(R.layout.item_sysmsg, null);
		final Msg msg = list.get(position);
		ImageCache.getInstance().loadImg(msg.head,
				(ImageView) view.findViewById(R.id.item_sysmsg_imgv_head), R.drawable.icon);
		((TextView) view.findViewById(R.id.item_sysmsg_tv_content))
				.setText(TextUtil.formatContent(msg.content, ctx));
		String time = "";
		try {
			time = TimeUtil.getLocalTimeString(Long.parseLong(msg.time));
		} catch (Exception e) {
		}
		((TextView) view.findViewById(R.id.item_sysmsg_tv_time)).setText(time);
		View del = view.findViewById(R.id.item_sysmsg_btn_delete);
		del.setVisibility(position == selected ? View.VISIBLE : View.GONE);
		del.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selected = -1;
				list.remove(msg);
				RequestMsgAdapter.deleteMsg(ctx, msg);
				notifyDataSetChanged();
				if (MainActivity.mInstance != null)
					MainActivity.mInstance.updateMsgCounts();
			}
		});
		return view;
	}
}
