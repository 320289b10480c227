/*
 * Checks helper classes below the screens against the real SCPDB, a local HTTP server and MyToast.
 * The table test sets ApplicationData.currentAccount first, since the row queries filter on its
 * name "acc". The connection test points PlatformAPI.imgUrl at a JDK HttpServer whose handler
 * records the method, path, content type and body of each request and picks the reply by path
 * suffix. The server is stopped in a finally block, and one more request then checks the closed
 * port.
 */
package com.zr.zzl.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.sun.net.httpserver.HttpServer;
import com.zr.PlatformAPI;
import com.zr.connection.Connection;
import com.zr.zzl.cus.AppTest;
import com.zr.zzl.cus.ApplicationData;
import com.zr.zzl.cus.base.MyToast;
import com.zr.zzl.db.SCPDB;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

/** Rules of the classes outside the screens that the jobs rest on. */
public class SupportRulesTest extends AppTest {

	/** Messages, conversations, friend groups and home items: the table classes read back the rows SCPDB writes. */
	@Test
	public void tablesReadBackScpdbRows() {
		ApplicationData.currentAccount = new Account();
		ApplicationData.currentAccount.name = "acc";
		SCPDB db = SCPDB.getHallDBInstance(app);
		// Arguments map in order to id, type, uName, head, time, content, uId and sendType, as the
		// joined string below shows; the last one is not read back here.
		Msg m = new Msg("7", "3", "ann", "h.png", "1700000000000", "hi [微笑]", "u9", 2, 1);
		m.rName = "Ann Lee";
		m.newitems = 4;
		assertTrue(db.insertMsg(m) && db.insertMsgUser(m));
		db.insertFGroup(new F_Group("0", "my friends"));
		Item it = new Item();
		it.id = 12; it.name = "news"; it.icon = "i.png"; it.url = "http://x/n"; it.bgColor = 0xff00ff; it.type = 1;
		db.insertItem(it);

		Msg a = Msg.MsgTable.getMsgList(db.query("msg", null, "account=?", new String[] { "acc" }, null, null, null)).get(0);
		Cursor c = db.query("msg_user", null, "uid=? and account=?", new String[] { "u9", "acc" }, null, null, null);
		c.moveToFirst();
		Msg b = Msg.MsgUserTable.getMsg(c);
		// Both the msg row and the msg_user row must give the same fields, including rName, which
		// is set after construction.
		for (Msg r : new Msg[] { a, b })
			assertEquals("7|3|ann|h.png|1700000000000|hi [微笑]|u9|2|Ann Lee", String.join("|", r.id, r.type, r.uName,
					r.head, r.time, r.content, r.uId, "" + r.sendType, r.rName));
		assertEquals(4, b.newitems);
		// This cursor matches no row and is not moved first, so getMsg must give null rather than
		// throw.
		assertNull(Msg.MsgUserTable.getMsg(db.query("msg_user", null, "uid=?", new String[] { "nobody" }, null, null, null)));

		assertTrue(F_Group.FGroupTable.isFGroupExist("0", app));
		assertFalse(F_Group.FGroupTable.isFGroupExist("5", app));
		F_Group g = F_Group.FGroupTable.getF_GroupList(db.query("fg", null, "_account=?", new String[] { "acc" }, null, null, null)).get(0);
		assertEquals("0 my friends", g.id + " " + g.name);
		Item i = Item.ItemTable.getItemList(db.query("item", null, null, null, null, null, null)).get(0);
		// 0xff00ff joins as its decimal 16711935, so bgColor must come back as the same int.
		assertEquals("12 news i.png http://x/n " + 0xff00ff + " 1", i.id + " " + i.name + " " + i.icon + " " + i.url + " " + i.bgColor + " " + i.type);
	}

	/** Chat text: an unknown "[name]" stays plain text; no text is "". */
	@Test
	public void unknownFacesStayText() {
		// [nope] names no face, so the text stays and no ImageSpan is added; the result must still
		// be a Spanned, or the cast throws ClassCastException.
		CharSequence s = TextUtil.formatContent("a[nope]b", app);
		assertEquals("a[nope]b", s.toString());
		assertEquals(0, ((Spanned) s).getSpans(0, s.length(), ImageSpan.class).length);
		assertEquals("", TextUtil.formatContent(null, app).toString());
	}

	/** Every server request: Connection posts the form to the configured server, null when it fails or answers nothing. */
	@Test
	public void connectionPostsFormAndGivesNullOnFailure() throws Exception {
		String[] got = new String[2];
		// Port 0 lets the system pick a free port, which getAddress() reports when imgUrl is
		// built.
		HttpServer hs = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		hs.createContext("/", ex -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			for (int n; (n = in.read()) >= 0;)
				bo.write(n);
			got[0] = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
			got[1] = ex.getRequestHeaders().getFirst("Content-Type") + " " + bo.toString("UTF-8");
			String p = ex.getRequestURI().getPath();
			byte[] out = p.endsWith("ok") ? "{\"r\":1}".getBytes("UTF-8") : p.endsWith("UserInfo") ? " \n".getBytes() : new byte[0];
			// "err" answers 500; a length of -1 tells HttpServer there is no body.
			ex.sendResponseHeaders(p.endsWith("err") ? 500 : 200, out.length == 0 ? -1 : out.length);
			ex.getResponseBody().write(out);
			ex.close();
		});
		hs.start();
		try {
			PlatformAPI.imgUrl = "http://localhost:" + hs.getAddress().getPort() + "/";
			List<BasicNameValuePair> ps = Arrays.asList(new BasicNameValuePair("name", "张 三"),
					new BasicNameValuePair("pw", "a&b=c"), new BasicNameValuePair("x", null));
			assertEquals("{\"r\":1}", new String(Connection.getDataSync(app, ps, "user/ok"), "UTF-8"));
			assertEquals("POST /user/ok", got[0]);
			// Worked example: 张 and 三 become their UTF-8 bytes in %XX form with the space as +,
			// the & and = in "a&b=c" become %26 and %3D, and the null value is sent as an empty
			// x=.
			assertEquals("application/x-www-form-urlencoded; charset=UTF-8 name=%E5%BC%A0+%E4%B8%89&pw=a%26b%3Dc&x=", got[1]);
			assertNull(Connection.getDataSync(app, ps, "empty"));
			assertNull(Connection.getDataSync(app, ps, "err"));
			ApplicationData.currentAccount = new Account();
			// The handler answers a path ending in UserInfo with a space and a newline; that blank
			// answer must give null.
			assertNull(com.zr.connection.Community.getInstance(app).queryUserInfo("-1")); // a blank answer is none
		} finally {
			hs.stop(0);
		}
		// After stop(0) nothing listens on the port, so the request fails and gives null.
		assertNull(Connection.getDataSync(app, null, "ok")); // server gone
	}

	/** A failed request's toast: MyToast given no text (from any thread) shows "network unavailable". */
	@Test
	public void toastWithoutTextSaysNetworkUnavailable() throws Exception {
		// The toast is asked for from a plain thread with no Looper; join ensures the call has
		// returned before polling for the toast.
		Thread t = new Thread(() -> MyToast.getToast().showToast(app, (String) null));
		t.start();
		t.join();
		waitFor(() -> toast() != null);
		assertEquals("网络不可用", toast().trim());
	}
}
