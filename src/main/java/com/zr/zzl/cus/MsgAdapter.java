/*
 * Binds conversation rows and caches the looked-up child views in a ViewHolder tag. Each row loads
 * the head image with a default, shows rName or falls back to uName, formats the content through
 * TextUtil and formats the time. The unread badge appears only for a positive count.
 */
package com.zr.zzl.cus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
public class MsgAdapter extends ArrayListAdapter<Msg> {
	public MsgAdapter(BaseActivity ctx, List<Msg> list) {
		super(ctx, list);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder h;
		// A new row builds its holder once; recycled rows take it from the tag.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_msg, null);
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
		Msg msg = mList.get(position);
		ImageCache.getInstance().loadImg(msg.head, h.head, R.drawable.img_head);
		h.name.setText(msg.rName != null && msg.rName.length() > 0 ? msg.rName : msg.uName);
		h.content.setText(TextUtil.formatContent(msg.content, mContext));
		h.time.setText(time(msg));
		if (msg.newitems > 0) {
			h.not.setVisibility(View.VISIBLE);
			h.not.setText(msg.newitems + "");
		} else {
			// GONE, not INVISIBLE, so a recycled row with no unread messages leaves no space for
			// the badge.
			h.not.setVisibility(View.GONE);
		}
		return view;
	}

	/** 消息时间, 不是毫秒数时为空 */
	static String time(Msg msg) {
		try {
			// Null, blank or non-numeric time throws and yields an empty string; e.g.
			// "1700000000000" is formatted but "abc" shows nothing.
			return TimeUtil.getLocalTimeString(Long.parseLong(msg.time));
		} catch (Exception e) {
			return "";
		}
	}

	class ViewHolder {
		ImageView head;
		TextView name, content, time, not;
	}
}
