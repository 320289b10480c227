package com.zr.zzl.cus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zr.zzl.cus_yuesao.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FriendsTest extends AppTest {
	private MainActivity main;

	/** The 好友 view lists groups as "name（n人）" with their friends; a tap opens the friend's action bar; btn_menumore the group menu. */
	@Test
	public void browseFriends() throws Exception {
		String me = uniqueName(), pal = uniqueName(), mate = uniqueName();
		String meId = member(me);
		friends(me, meId, pal, member(pal));
		sort(me, friends(me, meId, mate, member(mate)), group(me, "同事"));
		ExpandableListView list = friendsView(signIn(me, "pw" + me));
		waitFor(() -> text(list).contains(pal));
		assertTrue(text(list), text(list).matches("我的好友（1人） " + pal + " 签名.*生命在于运动 同事（1人） "));
		View row = list.getChildAt(1);
		assertEquals(View.GONE, row.findViewById(R.id.item_friend_layout).getVisibility());
		list.performItemClick(row, 1, 0);
		waitFor(() -> list.getChildAt(1).findViewById(R.id.item_friend_layout).getVisibility() == View.VISIBLE);
		list.performItemClick(list.getChildAt(2), 2, 0); // 同事 opens
		waitFor(() -> text(list).contains(mate));
		View menu = main.findViewById(R.id.friend_layout);
		click(main, R.id.btn_menumore);
		assertEquals(View.VISIBLE, menu.getVisibility());
		click(main, R.id.friend_cancle);
		assertEquals(View.GONE, menu.getVisibility());
	}

	/** Jobs 31, 87 (and 34's check): a new group is checked, created on the server and shown; with only 我的好友 there is nothing to rename. */
	@Test
	public void createGroup() throws Exception {
		String me = uniqueName();
		ExpandableListView list = friendsView(signUp(me));
		more(R.id.friend_rename);
		assertEquals("没有可重命名的分组！", toast().trim());
		Activity team = more(R.id.friend_creat);
		click(team, R.id.friendteam_complete);
		assertEquals("组名不能为空", dialog());
		type(team, R.id.friendteam_msg_et, "我的好友");
		click(team, R.id.friendteam_complete);
		assertEquals("该分组已存在,请重新输入!", dialog());
		type(team, R.id.friendteam_msg_et, "同学");
		type(team, R.id.friendteam_msg_et, "12345678901"); // past 10 characters: reverted
		assertEquals("同学", ((TextView) team.findViewById(R.id.friendteam_msg_et)).getText().toString());
		click(team, R.id.friendteam_complete);
		waitFor(() -> text(list).contains("同学（0人）"));
		assertTrue(team.isFinishing());
		assertTrue(as(me, "FSortlist").toString().contains("同学"));
	}

	/** Jobs 34, 88, 87: friend_rename → the group list → FriendTeamActivity; the new name is on the server and shown. */
	@Test
	public void renameGroup() throws Exception {
		String me = uniqueName();
		member(me);
		group(me, "同事");
		ExpandableListView list = friendsView(signIn(me, "pw" + me));
		waitFor(() -> text(list).contains("同事（0人）"));
		Activity teams = more(R.id.friend_rename);
		ListView l = teams.findViewById(R.id.friendteamlist_listv);
		assertEquals("同事(0) ", text(l));
		l.performItemClick(l.getChildAt(0), 0, 0);
		Activity team = next();
		type(team, R.id.friendteam_msg_et, "老同事");
		click(team, R.id.friendteam_complete);
		waitFor(() -> text(list).contains("老同事（0人）"));
		assertEquals("老同事(0) ", text(l));
		assertTrue(as(me, "FSortlist").toString().contains("老同事"));
	}

	/** Jobs 33, 89: friend_delete → pick → friendteamlist_complete; the group is gone and its friends are under 我的好友. */
	@Test
	public void deleteGroup() throws Exception {
		String me = uniqueName(), mate = uniqueName();
		String meId = member(me), gid = group(me, "同事");
		sort(me, friends(me, meId, mate, member(mate)), gid);
		ExpandableListView list = friendsView(signIn(me, "pw" + me));
		waitFor(() -> text(list).contains("同事（1人）"));
		Activity teams = more(R.id.friend_delete);
		ListView l = teams.findViewById(R.id.friendteamlist_listv);
		click(teams, R.id.friendteamlist_complete); // nothing picked: nothing happens
		assertFalse(teams.isFinishing());
		l.performItemClick(l.getChildAt(0), 0, 0);
		click(teams, R.id.friendteamlist_complete);
		waitFor(() -> teams.isFinishing());
		waitFor(() -> text(list).startsWith("我的好友（1人） " + mate));
		assertFalse(text(list).contains("同事"));
		assertFalse(as(me, "FSortlist").toString().contains("同事"));
		assertTrue(as(me, "FriendList", "Gid", "0").toString().contains(mate));
		more(R.id.friend_delete);
		assertEquals("没有可删除的分组！", toast().trim());
	}

	/** Jobs 32, 83, 84: search checks, a request reaches the other, who agrees: friends on both sides and on my phone. */
	@Test
	public void findAndAddUser() throws Exception {
		String me = uniqueName(), pal = uniqueName();
		member(pal);
		ExpandableListView list = friendsView(signUp(me));
		Activity search = more(R.id.friend_btn_friendadd);
		click(search, R.id.friend_search_btn_search);
		assertEquals(app.getString(R.string.input_send_cont), toast().trim());
		type(search, R.id.friend_search_et, "nobody" + pal);
		click(search, R.id.friend_search_btn_search);
		waitFor(() -> "抱歉，没有找到您想要的内容".equals(toast().trim()));
		ListView found = search.findViewById(R.id.friend_search_listv);
		type(search, R.id.friend_search_et, me);
		click(search, R.id.friend_search_btn_search);
		waitFor(() -> text(found).contains(me));
		found.getChildAt(0).findViewById(R.id.item_friend_imgv_add).performClick();
		assertEquals(app.getString(R.string.cannot_addself), toast().trim());
		type(search, R.id.friend_search_et, pal);
		click(search, R.id.friend_search_btn_search);
		waitFor(() -> text(found).startsWith(pal));
		found.getChildAt(0).findViewById(R.id.item_friend_imgv_add).performClick();
		waitFor(() -> app.getString(R.string.addf_request_success).equals(toast().trim()));
		assertTrue(as(pal, "MsgList").toString().contains("\"Type\":\"4\""));
		assertEquals("2", oper(pal, "3", ApplicationData.currentAccount.userInfo.uId).getString("Stat"));
		push();
		waitFor(() -> text(list).contains("我的好友（1人） " + pal));
		assertTrue(as(pal, "FriendList", "Gid", "0").toString().contains(me));
	}

	/** item_friend_fnezu → FriendGroupingActivity; none picked is refused; the friend shows under the new group. */
	@Test
	public void moveFriend() throws Exception {
		String me = uniqueName(), pal = uniqueName();
		String meId = member(me), gid = group(me, "同事");
		friends(me, meId, pal, member(pal));
		ExpandableListView list = friendsView(signIn(me, "pw" + me));
		Activity grouping = friendAction(list, pal, R.id.item_friend_fnezu);
		click(grouping, R.id.friendteamlist_complete);
		assertEquals("请选择分组", dialog());
		ListView l = grouping.findViewById(R.id.friendteamlist_listv);
		l.performItemClick(l.getChildAt(1), 1, 0);
		click(grouping, R.id.friendteamlist_complete);
		waitFor(() -> grouping.isFinishing());
		waitFor(() -> text(list).contains("我的好友（0人） 同事（1人）"));
		assertTrue(as(me, "FriendList", "Gid", gid).toString().contains(pal));
	}

	/** item_friend_delete → confirm: the friend is gone from the list and the server. */
	@Test
	public void deleteFriend() throws Exception {
		String me = uniqueName(), pal = uniqueName();
		friends(me, member(me), pal, member(pal));
		ExpandableListView list = friendsView(signIn(me, "pw" + me));
		friendAction(list, pal, R.id.item_friend_delete);
		assertEquals("您确认删除您的好友" + pal + "?", dialog());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_twice_ok).performClick();
		waitFor(() -> text(list).startsWith("我的好友（0人）"));
		assertFalse(text(list).contains(pal));
		assertEquals("[]", as(me, "FriendList", "Gid", "0").getJSONArray("List").toString());
	}

	/** Jobs 39, 70, 72 (and 35): a friend's profile shows the server's details; 发消息 and the action bar's chat open the chat. */
	@Test
	public void friendProfile() throws Exception {
		String me = uniqueName(), pal = uniqueName();
		friends(me, member(me), pal, member(pal));
		ExpandableListView list = friendsView(signIn(me, "pw" + me));
		waitFor(() -> text(list).contains(pal));
		as(pal, "Modify", "Sign", "爱生活", "Phone", "13800000000"); // after the list loaded
		list.getChildAt(1).findViewById(R.id.item_friend_imgv_head).performClick();
		Activity home = next();
		waitFor(() -> text(home.getWindow().getDecorView()).contains("13800000000"));
		assertTrue(text(home.getWindow().getDecorView()).contains("爱生活"));
		click(home, R.id.btn_menu);
		assertEquals(app.getString(R.string.care_cancel), ((TextView) home.findViewById(R.id.menu_btn_care2)).getText());
		click(home, R.id.menu_btn_talk2);
		assertTrue(next() instanceof TalkMsgActivity);
		assertTrue(friendAction(list, pal, R.id.item_friend_chat) instanceof TalkMsgActivity);
	}

	/** Jobs 85, 71: a search result's profile: 关心 makes a friend of one who asked, still 取消关心 back from 发消息, where a tap + confirm removes them. */
	@Test
	public void careFromSearch() throws Exception {
		String me = uniqueName(), pal = uniqueName();
		member(pal);
		oper(pal, "3", member(me)); // pal asked me
		ExpandableListView list = friendsView(signIn(me, "pw" + me));
		Activity search = more(R.id.friend_btn_friendadd);
		type(search, R.id.friend_search_et, pal);
		click(search, R.id.friend_search_btn_search);
		ListView found = search.findViewById(R.id.friend_search_listv);
		waitFor(() -> text(found).startsWith(pal));
		as(pal, "Modify", "Sign", "等你关心"); // after the list loaded
		found.performItemClick(found.getChildAt(0), 0, 0);
		Activity home = next();
		waitFor(() -> text(home.getWindow().getDecorView()).contains("等你关心")); // the profile loaded, as the user sees it before tapping
		click(home, R.id.btn_menu);
		TextView care = home.findViewById(R.id.menu_btn_care2);
		assertEquals(app.getString(R.string.care), care.getText());
		click(home, R.id.menu_btn_care2);
		waitFor(() -> app.getString(R.string.care_cancel).equals(care.getText()));
		waitFor(() -> text(list).contains("我的好友（1人） " + pal));
		assertTrue(as(pal, "FriendList", "Gid", "0").toString().contains(me));
		click(home, R.id.menu_btn_talk2);
		assertTrue(next() instanceof TalkMsgActivity);
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(home, "onResume"); // back from 发消息
		assertEquals(app.getString(R.string.care_cancel), care.getText());
		click(home, R.id.menu_btn_care2);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_twice_ok).performClick();
		waitFor(() -> home.isFinishing());
		waitFor(() -> text(list).startsWith("我的好友（0人）"));
		assertEquals("[]", as(me, "FriendList", "Gid", "0").getJSONArray("List").toString());
		found.performItemClick(found.getChildAt(0), 0, 0); // 关心 again: asked; pal agrees while 发消息 is open
		Activity again = next();
		click(again, R.id.menu_btn_care2);
		settle();
		oper(pal, "3", ApplicationData.currentAccount.userInfo.uId);
		push();
		waitFor(() -> text(list).contains("我的好友（1人） " + pal));
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(again, "onResume"); // back from 发消息
		TextView care2 = again.findViewById(R.id.menu_btn_care2);
		waitFor(() -> app.getString(R.string.care_cancel).equals(care2.getText()));
		assertTrue(org.robolectric.Robolectric.buildActivity(HomePageActivity.class, new Intent()).create().get().isFinishing()); // no one to show
	}

	/** item_friend_jubao → ReportActivity: the text, with the characters left, reaches the platform. */
	@Test
	public void reportFriend() throws Exception {
		String me = uniqueName(), pal = uniqueName();
		String palId = member(pal);
		friends(me, member(me), pal, palId);
		ExpandableListView list = friendsView(signIn(me, "pw" + me));
		Activity report = friendAction(list, pal, R.id.item_friend_jubao);
		type(report, R.id.report_msg_et, "发广告");
		assertEquals("137/140", ((TextView) report.findViewById(R.id.report_tv_left)).getText().toString());
		click(report, R.id.report_send);
		waitFor(() -> report.isFinishing());
		String sent = server.operatorInbox.get(server.operatorInbox.size() - 1).get("Content").toString();
		assertTrue(sent, sent.contains(palId) && sent.endsWith("发广告"));
	}

	// ------------------------------------------------------------------ helpers

	private static JSONObject oper(String who, String op, String touid) throws Exception {
		return as(who, "FriendOper", "Optype", op, "Touid", touid);
	}

	/** A friend group made on the server; returns its id. */
	private static String group(String who, String name) throws Exception {
		return as(who, "SortOp", "Optype", "1", "Gname", name).getString("Gid");
	}

	private static void sort(String who, String fuid, String gid) throws Exception {
		as(who, "Sort", "Fuid", fuid, "Gid", gid);
	}

	/** The friends view's btn_menumore, then one of its items; the screen it opens, if any. */
	private Activity more(int item) {
		click(main, R.id.btn_menumore);
		click(main, item);
		Intent i = shadowOf(app).peekNextStartedActivity();
		return i == null ? null : next();
	}

	/** Taps the friend's row, then a button of its action bar; the screen it opens, if any. */
	private Activity friendAction(ExpandableListView list, String name, int button) {
		waitFor(() -> text(list).contains(name));
		View row = null;
		for (int i = 0; i < list.getChildCount(); i++)
			if (text(list.getChildAt(i)).startsWith(name))
				row = list.getChildAt(i);
		list.performItemClick(row, list.getPositionForView(row), 0);
		waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++)
				if (list.getChildAt(i).findViewById(button) != null && list.getChildAt(i).findViewById(button).isShown())
					return true;
			return false;
		});
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(button) != null && list.getChildAt(i).findViewById(button).isShown())
				list.getChildAt(i).findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(app).peekNextStartedActivity();
		return i == null ? null : next();
	}

	/** The slide-out menu's 好友 entry: the friends view. */
	private ExpandableListView friendsView(Activity main) {
		this.main = (MainActivity) main;
		assertTrue(menu(this.main, 2).isFinishing());
		return main.findViewById(R.id.friend_listv);
	}
}
