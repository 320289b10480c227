package com.zr.zzl.cus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zr.PlatformAPI;
import com.zr.zzl.cus_yuesao.R;
import com.zr.zzl.db.SCPDB;
import com.zr.zzl.entity.Msg;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MessagesTest extends AppTest {

	/** The operator's message of `type` waiting for uid. */
	private static void operator(String uid, String type, String content) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("Id", "op" + System.nanoTime());
		m.put("Type", type);
		m.put("Uid", "0");
		m.put("Uname", "学校");
		m.put("Time", String.valueOf(System.currentTimeMillis()));
		m.put("Content", content);
		synchronized (server) {
			server.inbox.computeIfAbsent(uid, k -> new ArrayList<>()).add(m);
		}
	}

	private static String me() {
		return ApplicationData.currentAccount.userInfo.uId;
	}

	/** a and b befriend each other on the server; the push of b's "added you" brings b into the app's friend list. */
	private void befriend(String a, String b, String bid) throws Exception {
		friends(a, me(), b, bid);
		push();
		waitFor(() -> ApplicationData.friendList.size() > 0
				&& ApplicationData.friendList.get(0).stream().anyMatch(u -> bid.equals(u.uId)));
	}

	/** The local DB's rows of uid: table msg_user, or msg's chats (type 2). */
	private List<Msg> stored(String table, String uid) {
		String[] args = { uid, ApplicationData.currentAccount.name };
		if (table.equals("msg_user"))
			return Msg.MsgUserTable.getMsgList(SCPDB.getHallDBInstance(app).query(table, null, "uid=? and account=?", args, null, null, null));
		return Msg.MsgTable.getMsgList(SCPDB.getHallDBInstance(app).query(table, null, "uid=? and account=? and type='2'", args, null, null, null));
	}

	/** The chat's last row. */
	private static View last(TalkMsgActivity talk) {
		ListView l = talk.findViewById(R.id.talk_msg_msglistv);
		return row(l, l.getAdapter().getCount() - 1);
	}

	/** The 消息 view's page i (0 chats, 1 requests, 2 system). */
	private static ListView page(MainActivity m, int i) {
		return (ListView) m.listViews.get(i).findViewById(R.id.info_listv);
	}

	private static String shown(Activity a, int id) {
		return text(a.findViewById(id)).trim();
	}

	/** The friends tab: a tap on the first friend opens its action bar; returns that row. */
	private static View firstFriend(MainActivity main) {
		main.showChildView(MainActivity.Main_Child_Friend);
		ExpandableListView lv = main.findViewById(R.id.friend_listv);
		if (!lv.isGroupExpanded(0))
			tap(lv, 0);
		tap(lv, 1);
		return row(lv, 1);
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	/** A friend's 聊天 opens the chat; an empty text is refused; a text goes to the friend, is stored and shown with its time. */
	@Test
	public void chatWithFriendSendsStoresAndShowsText() throws Exception {
		String a = uniqueName(), b = uniqueName();
		MainActivity main = signUp(a);
		String bid = member(b);
		befriend(a, b, bid);
		firstFriend(main).findViewById(R.id.item_friend_chat).performClick();
		TalkMsgActivity talk = (TalkMsgActivity) next();
		assertEquals(b, shown(talk, R.id.tv_title));
		click(talk, R.id.talk_msg_btn_send);
		assertEquals(app.getString(R.string.input_send_cont), toast().trim());
		type(talk, R.id.talk_msg_et, "你好");
		click(talk, R.id.talk_msg_btn_send);
		waitFor(() -> !stored("msg", bid).isEmpty());
		assertEquals("你好", stored("msg", bid).get(0).content);
		assertTrue(as(b, "MsgList").toString().matches(".*\"Type\":\"2\",\"Uid\":\"" + me() + "\".*\"Content\":\"你好\".*"));
		String row = text(last(talk));
		assertTrue(row, row.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d 你好 "));
	}

	/** 私信 on a profile opens the chat; 表情 shows the faces, a tapped face goes into the text as an image, back hides the faces first, and the sent face shows as an image. */
	@Test
	public void profileChatInsertsEmoticon() throws Exception {
		String a = uniqueName(), b = uniqueName();
		MainActivity main = signUp(a);
		String bid = member(b);
		befriend(a, b, bid);
		firstFriend(main).findViewById(R.id.item_friend_imgv_head).performClick();
		Activity home = next();
		click(home, R.id.btn_menu);
		click(home, R.id.menu_btn_talk2);
		TalkMsgActivity talk = (TalkMsgActivity) next();
		assertEquals(b, shown(talk, R.id.tv_title));
		GridView faces = talk.findViewById(R.id.talk_msg_express_gridview);
		click(talk, R.id.talk_msg_btn_face);
		assertEquals(View.VISIBLE, faces.getVisibility());
		assertNotNull(((ImageView) row(faces, 1)).getDrawable());
		tap(faces, 1);
		EditText et = talk.findViewById(R.id.talk_msg_et);
		assertEquals("[大笑]", et.getText().toString());
		assertEquals(1, et.getText().getSpans(0, et.length(), ImageSpan.class).length);
		talk.onBackPressed();
		assertEquals(View.GONE, faces.getVisibility());
		assertFalse(talk.isFinishing());
		click(talk, R.id.talk_msg_btn_send);
		waitFor(() -> !stored("msg", bid).isEmpty());
		TextView sent = last(talk).findViewById(R.id.msg_send_childv1_content);
		assertEquals(1, ((Spanned) sent.getText()).getSpans(0, sent.length(), ImageSpan.class).length);
	}

	/** A push fetches the messages: chats counted unread in 消息 and on the menu's badge, a request, a system message, a type 6 notice only as a toast; stored ones are notified. */
	@Test
	public void pushFetchesStoresCountsAndNotifies() throws Exception {
		String a = uniqueName(), b = uniqueName();
		MainActivity main = signUp(a);
		String bid = member(b);
		as(b, "MsgCloud", "Touid", me(), "Content", "在吗");
		as(b, "MsgCloud", "Touid", me(), "Content", "在吗?");
		as(b, "FriendOper", "Optype", "3", "Touid", me());
		operator(me(), "3", "明天停课");
		operator(me(), "6", "欢迎光临");
		push();
		waitFor(() -> main.cc == 2 && main.sysmsgAdapter.getCount() == 1);
		assertEquals("消息(2)", shown(main, R.id.info_tv_msg));
		assertEquals("请求(1)", shown(main, R.id.info_tv_request));
		assertEquals("系统(1)", shown(main, R.id.info_tv_sys));
		assertEquals("欢迎光临", toast().trim());
		assertEquals(2, stored("msg_user", bid).get(0).newitems);
		assertEquals(4, Msg.MsgTable.getMsgList(SCPDB.getHallDBInstance(app).query("msg", null, null, null, null, null, null)).size());
		assertTrue(text(row(page(main, 0), 0)).contains("在吗? "));
		assertTrue(text(row(page(main, 2), 0)).contains("明天停课"));
		assertEquals(1, notifications().size());
		ListView menu = menu(main).findViewById(android.R.id.list);
		assertEquals("3", text(row(menu, 4).findViewById(R.id.item_menu_tv_not)).trim());
	}

	/** A conversation opens its chat and clears its unread count; a new message pushed while it is open shows in it; the partner's avatar offers 加为好友 (the request sent) / 查看资料 (the profile). */
	@Test
	public void conversationOpensChatClearsUnreadAndShowsNewMessages() throws Exception {
		String a = uniqueName(), b = uniqueName();
		MainActivity main = signUp(a);
		String bid = member(b);
		as(b, "MsgCloud", "Touid", me(), "Content", "第一条");
		push();
		waitFor(() -> main.cc == 1);
		tap(page(main, 0), 0);
		TalkMsgActivity talk = (TalkMsgActivity) next();
		assertEquals(b, shown(talk, R.id.tv_title));
		waitFor(() -> main.cc == 0);
		assertEquals("消息", shown(main, R.id.info_tv_msg));
		assertEquals(0, stored("msg_user", bid).get(0).newitems);
		ListView list = talk.findViewById(R.id.talk_msg_msglistv);
		as(b, "MsgCloud", "Touid", me(), "Content", "第二条");
		push();
		waitFor(() -> list.getAdapter().getCount() == 2);
		View received = row(list, 1);
		assertTrue(text(received).contains("第二条"));
		received.findViewById(R.id.msg_send_childv0_head).performClick();
		android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("加为好友", d.getListView().getAdapter().getItem(0));
		assertEquals("查看资料", d.getListView().getAdapter().getItem(1));
		shadowOf(d).clickOnItem(0);
		waitFor(() -> "好友请求已发送".equals(String.valueOf(toast()).trim()));
		received.findViewById(R.id.msg_send_childv0_head).performClick();
		shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Activity home = next();
		waitFor(() -> text(home.getWindow().getDecorView()).contains(b));
		String c = uniqueName(), cid = member(c); // a chat with c opened while b's is on top (single top)
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(talk, "onNewIntent", org.robolectric.util.ReflectionHelpers.ClassParameter
				.from(Intent.class, new Intent(app, TalkMsgActivity.class).putExtra("user", new com.zr.zzl.entity.UserInfo(cid, c, ""))));
		assertTrue(talk.isFinishing());
		assertEquals(c, shown(next(), R.id.tv_title));
	}

	/** A friend request can be agreed (the two become friends on the server) or ignored. */
	@Test
	public void friendRequestAgreedOrIgnored() throws Exception {
		String a = uniqueName(), b = uniqueName(), c = uniqueName();
		MainActivity main = signUp(a);
		String bid = member(b), cid = member(c);
		as(b, "FriendOper", "Optype", "3", "Touid", me());
		as(c, "FriendOper", "Optype", "3", "Touid", me());
		push();
		waitFor(() -> main.reAdapter.getCount() == 2);
		assertEquals("请求(2)", shown(main, R.id.info_tv_request));
		row(page(main, 1), 0).findViewById(R.id.item_msg_btn_agree).performClick();
		waitFor(() -> main.reAdapter.getCount() == 1);
		assertTrue(as(b, "FriendList").toString().contains("\"Uid\":\"" + me() + "\""));
		assertTrue(ApplicationData.friendList.get(0).stream().anyMatch(u -> bid.equals(u.uId)));
		row(page(main, 1), 0).findViewById(R.id.item_msg_btn_ignore).performClick();
		assertEquals(0, main.reAdapter.getCount());
		assertEquals("请求", shown(main, R.id.info_tv_request));
		assertFalse(as(c, "FriendList").toString().contains(me()));
		assertTrue(stored("msg", cid).isEmpty());
	}

	/** A long-pressed system message shows 删除, which deletes it. */
	@Test
	public void longPressedSystemMessageDeleted() throws Exception {
		String a = uniqueName(), b = uniqueName();
		MainActivity main = signUp(a);
		String bid = member(b);
		befriend(a, b, bid); // b's "added you" is a system message
		waitFor(() -> main.sysmsgAdapter.getCount() == 1);
		ListView sys = page(main, 2);
		assertEquals(View.GONE, row(sys, 0).findViewById(R.id.item_sysmsg_btn_delete).getVisibility());
		sys.getOnItemLongClickListener().onItemLongClick(sys, row(sys, 0), 0, 0);
		View delete = row(sys, 0).findViewById(R.id.item_sysmsg_btn_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		assertEquals(0, sys.getAdapter().getCount());
		assertEquals("系统", shown(main, R.id.info_tv_sys));
		assertTrue(stored("msg", bid).isEmpty());
	}

	/** A group's 群发 refuses an empty group; otherwise all its friends start checked, an empty text is refused, and only the checked friends receive the message. */
	@Test
	public void groupMessageToFriendGroup() throws Exception {
		String a = uniqueName(), b = uniqueName(), c = uniqueName();
		MainActivity main = signUp(a);
		main.showChildView(MainActivity.Main_Child_Friend);
		ExpandableListView lv = main.findViewById(R.id.friend_listv);
		row(lv, 0).findViewById(R.id.item_friend_group_chat).performClick();
		assertEquals("该组内没有好友,不能群发消息！", toast().trim());
		String bid = member(b), cid = member(c);
		befriend(a, b, bid);
		befriend(a, c, cid);
		row(lv, 0).findViewById(R.id.item_friend_group_chat).performClick();
		Activity send = next();
		ListView mates = send.findViewById(R.id.mate_group_listv);
		assertEquals(2, mates.getAdapter().getCount());
		View cRow = row(mates, 1);
		assertTrue(text(cRow).contains(c));
		((android.widget.CheckBox) cRow.findViewById(R.id.item_mate_cb)).setChecked(false);
		click(send, R.id.mate_group_btn_send);
		assertEquals(app.getString(R.string.input_send_cont), toast().trim());
		type(send, R.id.mate_group_et, "开会");
		click(send, R.id.mate_group_btn_send);
		waitFor(() -> !stored("msg", bid).isEmpty());
		android.app.Dialog done = ShadowDialog.getLatestDialog();
		assertTrue(dialog().contains("发送成功!"));
		assertTrue(as(b, "MsgList").toString().contains("开会"));
		assertFalse(as(c, "MsgList").toString().contains("开会"));
		assertTrue(stored("msg", cid).isEmpty());
		done.findViewById(R.id.dialog_result_ok).performClick();
		assertTrue(send.isFinishing());
	}

	/** With 全选 unchecked nobody is addressed: the server refuses, "发送失败!" shows, nothing is stored and the screen stays. */
	@Test
	public void groupMessageToNobodyFails() throws Exception {
		String a = uniqueName(), b = uniqueName();
		MainActivity main = signUp(a);
		String bid = member(b);
		befriend(a, b, bid);
		firstFriend(main);
		row(main.findViewById(R.id.friend_listv), 0).findViewById(R.id.item_friend_group_chat).performClick();
		Activity send = next();
		click(send, R.id.mate_group_cb_all);
		assertFalse(((android.widget.CheckBox) row(send.findViewById(R.id.mate_group_listv), 0).findViewById(R.id.item_mate_cb)).isChecked());
		type(send, R.id.mate_group_et, "开会");
		click(send, R.id.mate_group_btn_send);
		waitFor(() -> !dialog().isEmpty());
		assertTrue(dialog().contains("发送失败!"));
		assertEquals("接收人不存在", toast().trim());
		assertTrue(stored("msg", bid).isEmpty());
		assertFalse(as(b, "MsgList").toString().contains("开会"));
		assertFalse(send.isFinishing());
	}

	/** Sign-in sets the push alias USER_<Uid> and starts MsgService, which takes its heartbeat from BroadcastSender. */
	@Test
	public void signInSetsAliasAndStartsMsgServiceWithHeartbeat() {
		PlatformAPI.alias = null;
		MsgService.GAME_HEART = 120000;
		signUp(uniqueName());
		assertEquals("USER_" + me(), PlatformAPI.alias);
		Intent i = shadowOf(app).getNextStartedService();
		assertEquals(MsgService.class.getName(), i.getComponent().getClassName());
		Robolectric.buildService(MsgService.class, i).create();
		assertEquals(300000, MsgService.GAME_HEART);
	}

	/** The boot broadcast starts MsgService. */
	@Test
	public void bootStartsMsgService() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		waitFor(() -> true);
		Intent i = shadowOf(app).getNextStartedService();
		assertEquals(MsgService.class.getName(), i.getComponent().getClassName());
		// Android 10 and later keep the IMEI from an ordinary app: the phone's ANDROID_ID stands for it
		shadowOf((android.telephony.TelephonyManager) app.getSystemService(android.content.Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1d");
		assertNotNull(Robolectric.buildService(MsgService.class, i).create().get());
		assertEquals("a1d", com.zr.PlatformAPI.devievid);
	}

	/** A notification's tap opens the 消息 view; when the main screen is gone it signs in first. */
	@Test
	public void notificationTapOpensMessages() throws Exception {
		String a = uniqueName(), b = uniqueName();
		MainActivity main = signUp(a);
		member(b);
		as(b, "MsgCloud", "Touid", me(), "Content", "一");
		push();
		waitFor(() -> notifications().size() == 1);
		Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		main.onNewIntent(tap);
		assertEquals(MainActivity.Main_Child_MSG, shown(main));
		main.onBackPressed(); // back to home
		main.onBackPressed();
		main.onBackPressed(); // the main screen exits
		assertNull(MainActivity.mInstance);
		as(b, "MsgCloud", "Touid", me(), "Content", "二");
		push();
		waitFor(() -> shadowOf(notifications().get(0).contentIntent).getSavedIntent().getComponent().getClassName()
				.equals(WelActivity.class.getName()));
		notifications().get(0).contentIntent.send();
		MainActivity again = (MainActivity) follow();
		assertTrue(again.isLogin);
		assertEquals(MainActivity.Main_Child_MSG, shown(again));
	}
}
