package com.zr.zzl.cus;

import android.view.LayoutInflater;
import android.view.View;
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
 * 会话列表: 头像, 名称, 最后一条内容, 时间, 未读数
 */
public class MsgAdapter extends BaseAdapter {
	private BaseActivity ctx;
	private List<Msg> list;

	public MsgAdapter(BaseActivity ctx, List<Msg> list) {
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
		ViewHolder h;
		if (view == null) {
			view = LayoutInflater.from(ctx).inflate(R.layout.item_msg, null);
			h = new ViewHolder();
			h.head = (ImageView) view.findViewById(R.id.item_msg_imgv_head);
			h.name = (TextView) view.findViewById(R.id.item_msg_tv_name);
			h.content = (TextView) view.findViewById(R.id.item_friend_tv_content);
			h.time = (TextView) view.findViewById(R.id.item_friend_tv_time);
			h.not = (TextView) view.findViewById(R.id.item_friend_tv_not);
			view.setTag(h);
		} else {
			h = (ViewHolder) view.getTag();
		}
		Msg msg = list.get(position);
		ImageCache.getInstance().loadImg(msg.head, h.head, R.drawable.img_head);
		h.name.setText(msg.rName != null && msg.rName.length() > 0 ? msg.rName : msg.uName);
		h.content.setText(TextUtil.formatContent(msg.content, ctx));
		String time = "";
		try {
			time = TimeUtil.getLocalTimeString(Long.parseLong(msg.time));
		} catch (Exception e) {
		}
		h.time.setText(time);
		if (msg.newitems > 0) {
			h.not.setVisibility(View.VISIBLE);
			h.not.setText(msg.newitems + "");
		} else {
			h.not.setVisibility(View.GONE);
		}
		return view;
	}

	class ViewHolder {
		ImageView head;
		TextView name, content, time, not;
	}
}
