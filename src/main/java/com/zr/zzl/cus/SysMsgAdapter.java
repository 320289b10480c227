/*
 * Binds system message rows with an icon, emoji-formatted content, the time and a delete button.
 * The button is visible only on the row whose position equals selected, which the caller sets
 * through setSelectedPositon. Delete clears the selection, removes the message from the list and
 * from the msg table via RequestMsgAdapter.deleteMsg, then refreshes the list and MainActivity's
 * counts.
 */
package com.zr.zzl.cus;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zr.zzl.cache.ImageCache;
import com.zr.zzl.cus.base.BaseActivity;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.entity.Msg;
import com.zr.zzl.entity.TextUtil;

import java.util.List;

/**
 * 系统消息列表(类型"3","5"); 长按选中的行显示删除按钮
 */
public class SysMsgAdapter extends ArrayListAdapter<Msg> {
	/**
	 * -1 means no row shows its delete button.
	 */
	private int selected = -1;

	public SysMsgAdapter(BaseActivity ctx, List<Msg> list) {
		super(ctx, list);
	}

	public void setSelectedPositon(int pos) {
		selected = pos;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		if (view == null)
			view = LayoutInflater.from(mContext).inflate(R.layout.item_sysmsg, null);
		final Msg msg = mList.get(position);
		ImageCache.getInstance().loadImg(msg.head,
				(ImageView) view.findViewById(R.id.item_sysmsg_imgv_head), R.drawable.icon);
		((TextView) view.findViewById(R.id.item_sysmsg_tv_content))
				.setText(TextUtil.formatContent(msg.content, mContext));
		((TextView) view.findViewById(R.id.item_sysmsg_tv_time)).setText(MsgAdapter.time(msg));
		View del = view.findViewById(R.id.item_sysmsg_btn_delete);
		// Visibility is set on every bind because rows are recycled; without it a reused view
		// could keep the delete button of another position.
		del.setVisibility(position == selected ? View.VISIBLE : View.GONE);
		del.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Cleared before removal because, once the list shrinks, the old index would point
				// at the following row.
				selected = -1;
				mList.remove(msg);
				RequestMsgAdapter.deleteMsg(mContext, msg);
				notifyDataSetChanged();
				if (MainActivity.mInstance != null)
					MainActivity.mInstance.updateMsgCounts();
			}
		});
		return view;
	}
}
