/*
 * Base for screens that register in the shared ActContent.actMap by tag, so one screen can find,
 * close one or close all others. A screen remembers its own tag when it registers itself.
 * onDestroy unregisters it only while the map still points at it, so a newer instance under the
 * same tag stays registered. showMsgDialog builds a dialog from a layout and lets the target
 * activity's abstract callbacks fill in the title, content and actions.
 */
package com.zr.zzl.cus.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.zr.zzl.cus_yuesao.R;

import java.util.ArrayList;

/**
 * 所有界面的基类: 维护 ActContent.actMap (tag -> 界面), 切换动画和统一的消息对话框。
 */
public abstract class BaseActivity extends Activity {

	/** 本界面注册时用的 tag */
	private String myTag;

	public abstract BaseActivity getContext();

	public abstract void setDialogTitle(AlertDialog dialog, int layoutId, String title);

	public abstract void setDialogContent(AlertDialog dialog, int layoutId, String content);

	public abstract View.OnClickListener setPositiveClickListener(AlertDialog dialog, int layoutId, int oper);

	public abstract View.OnClickListener setNegativeClickListener(AlertDialog dialog, int layoutId, int oper);

	protected void addActMap(String tag, BaseActivity act) {
		// Only registering this activity sets myTag; a later put with the same tag replaces the
		// earlier entry.
		if (act == this)
			myTag = tag;
		ActContent.actMap.put(tag, act);
	}

	public BaseActivity getAct(String tag) {
		return ActContent.actMap.get(tag);
	}

	/** 关闭 tag 对应的界面; 未知 tag 不处理。自己的 tag 总是关闭自己 */
	protected void closeOneAct(String tag) {
		// Its own tag always resolves to this, even if another screen now holds that tag in the
		// map; the identity check below then leaves that other entry in place.
		BaseActivity act = myTag != null && myTag.equals(tag) ? this : ActContent.actMap.get(tag);
		if (act == null)
			return;
		if (ActContent.actMap.get(tag) == act)
			ActContent.actMap.remove(tag);
		act.finish();
	}

	protected void finishAllActs() {
		// Iterates over a copy so the map can change without disturbing the loop; the clear leaves
		// the map empty even though each finished screen's onDestroy runs later.
		for (BaseActivity act : new ArrayList<BaseActivity>(ActContent.actMap.values()))
			act.finish();
		ActContent.actMap.clear();
	}

	public void switchActIn() {
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/** 弹出 layoutId 对话框, 标题、内容和按钮由 ctx 的回调填写 */
	protected void showMsgDialog(String title, int layoutId, BaseActivity ctx, String unknown, String content, int oper) {
		final AlertDialog dialog = new AlertDialog.Builder(ctx).create();
		// Shown before setContentView and findViewById, because AlertDialog installs its own
		// content when first shown and would replace a view set earlier.
		dialog.show();
		dialog.getWindow().setContentView(ctx.getLayoutInflater().inflate(layoutId, null));
		ctx.setDialogTitle(dialog, layoutId, title);
		ctx.setDialogContent(dialog, layoutId, content);
		View.OnClickListener ok = ctx.setPositiveClickListener(dialog, layoutId, oper);
		View okV = dialog.findViewById(R.id.dialog_result_ok);
		// The positive action attaches only to a view with id dialog_result_ok; a layout without
		// it gets none.
		if (ok != null && okV != null)
			okV.setOnClickListener(ok);
		final View.OnClickListener cancel = ctx.setNegativeClickListener(dialog, layoutId, oper);
		// The negative callback is tied to cancelling the dialog, not to a button, and receives
		// the window's decor view as its argument.
		if (cancel != null)
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					cancel.onClick(dialog.getWindow().getDecorView());
				}
			});
	}

	@Override
	protected void onDestroy() {
		if (myTag != null && ActContent.actMap.get(myTag) == this)
			ActContent.actMap.remove(myTag);
		super.onDestroy();
	}
}
