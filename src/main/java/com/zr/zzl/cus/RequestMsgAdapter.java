/*
 * Shows pending friend requests, each row with a head image, a name, formatted content and agree /
 * ignore buttons. The name is the remark name when it is non-empty, else the user name. Ignore
 * removes the row at once. Agree disables its button and runs AgreeTask off the main thread, and
 * AgreeTask stores the new friend locally when the server accepts. Every removal goes through
 * remove, which drops the row, deletes the stored message for the current account and refreshes
 * MainActivity's counts. deleteMsg is also used by SysMsgAdapter.
 */
package com.zr.zzl.cus;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zr.connection.Community;
import com.zr.zzl.cache.ImageCache;
import com.zr.zzl.cus.base.BaseActivity;
import com.zr.zzl.cus.base.MyToast;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.db.SCPDB;
import com.zr.zzl.entity.Msg;
import com.zr.zzl.entity.TextUtil;
import com.zr.zzl.entity.UserInfo;

import java.util.List;

/**
 * 好友请求列表(类型"4"): 同意 / 忽略, 处理后删除该消息
 */
public class RequestMsgAdapter extends ArrayListAdapter<Msg> {
	public RequestMsgAdapter(BaseActivity ctx, List<Msg> list) {
		super(ctx, list);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = LayoutInflater.from(mContext).inflate(R.layout.item_resqmsg, null);
		final Msg msg = mList.get(position);
		ImageCache.getInstance().loadImg(msg.head,
				(ImageView) view.findViewById(R.id.item_msg_imgv_head), R.drawable.img_head);
		((TextView) view.findViewById(R.id.item_msg_tv_name))
				.setText(msg.rName != null && msg.rName.length() > 0 ? msg.rName : msg.uName);
		((TextView) view.findViewById(R.id.item_msg_tv_content))
				.setText(TextUtil.formatContent(msg.content, mContext));
		final Button agree = (Button) view.findViewById(R.id.item_msg_btn_agree);
		// Rows are recycled, so the button is re-enabled on every bind; otherwise a view reused
		// after an agree would stay disabled.
		agree.setEnabled(true);
		agree.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				agree.setEnabled(false);
				new AgreeTask(msg).execute();
			}
		});
		view.findViewById(R.id.item_msg_btn_ignore).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				remove(msg);
			}
		});
		return view;
	}

	// 从列表和msg表删除, 并刷新数目
	private void remove(Msg msg) {
		mList.remove(msg);
		deleteMsg(mContext, msg);
		notifyDataSetChanged();
		if (MainActivity.mInstance != null)
			MainActivity.mInstance.updateMsgCounts();
	}

	/**
	 * Deletes by message id when there is one, otherwise by sender uid plus type; a message with
	 * no id and a missing uid or type stays in the table.
	 */
	static void deleteMsg(Context ctx, Msg msg) {
		String account = ApplicationData.currentAccount == null ? "" : ApplicationData.currentAccount.name;
		if (msg.id != null)
			SCPDB.getHallDBInstance(ctx).deleteData("msg", "id=? and account=?", new String[] { msg.id, account });
		else if (msg.uId != null && msg.type != null)
			SCPDB.getHallDBInstance(ctx).deleteData("msg", "uid=? and type=? and account=?",
					new String[] { msg.uId, msg.type, account });
	}

	/** 同意: OperFriend(3); 结果2 = 已成为好友, 存入本地并刷新好友 */
	class AgreeTask extends AsyncTask<Object, Integer, Integer> {
		Msg msg;

		AgreeTask(Msg msg) {
			this.msg = msg;
		}

		@Override
		protected Integer doInBackground(Object... params) {
			try {
				// Only r == 2 stores the user, in group "0", and only when the local friend table
				// lacks that uid, so repeated agrees add no duplicate row.
				int r = Community.getInstance(mContext).OperFriend(3, msg.uId);
				if (r == 2) {
					UserInfo u = new UserInfo(msg.uId, msg.uName, msg.head);
					u.gId = "0";
					u.rName = msg.rName;
					if (!UserInfo.UserTable.isFExist(u.uId, mContext))
						SCPDB.getHallDBInstance(mContext).insertUserInfo(u);
					PlatformApp.getInstance().updateFriendData();
				}
				return r;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any exception, from the network call or from local storage, maps to -1, which
			// onPostExecute reports as a network problem.
			return -1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// On -1 the row stays, and the refresh rebinds it, which re-enables the agree button
			// so the user can retry.
			if (result == -1) {
				MyToast.getToast().showToast(mContext, "您的网络异常，请稍后再试");
				notifyDataSetChanged();
				return;
			}
			// Every other result, not only 2, removes the request; only 2 also refreshes the
			// friend view.
			remove(msg);
			if (result == 2 && MainActivity.mInstance != null)
				MainActivity.mInstance.updateFriendView();
		}
	}
}
