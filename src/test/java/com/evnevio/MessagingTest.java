package com.evnevio;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.SmsManager;
import android.text.ClipboardManager;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evnevio.core.DBHelper;
import com.evnevio.core.User;
import com.evnevio.core.UserHandler;
import com.evnevio.net.in.MessageIn;
import com.evnevio.net.out.MessageOut;
import com.evnevio.sms1.Chat;
import com.evnevio.sms1.R;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.obvelia.sipua.ui.Obvelia;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowSmsManager;

/** Messages: sending from Chat, receiving from the server and as SMS, the server's SMS fallbacks, Chat's menu. */
public class MessagingTest extends Harness {
	private static final String LI = "13700137000";

	@Before
	public void noSmsYet() {
		sms().clearLastSentTextMessageParams();
	}

	private static Chat chat(Intent intent) {
		return Robolectric.buildActivity(Chat.class, intent).setup().get();
	}

	private static Chat chat(String phone) {
		return chat(new Intent().putExtra("receiveName", "李四").putExtra("receivePhone", phone));
	}

	private static void send(Chat chat, String text) {
		((EditText) chat.findViewById(R.id.edit_text_out)).setText(text);
		chat.findViewById(R.id.button_send).performClick();
	}

	/** Chat's rows: ">" sent (right), "<" received (left), then the text. */
	private static List<String> shown(Chat chat) {
		ListView l = chat.findViewById(R.id.message);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View v = l.getAdapter().getView(i, null, l);
			int g = ((LinearLayout) v.findViewById(R.id.subLayout)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
			out.add((g == Gravity.RIGHT ? ">" : g == Gravity.LEFT ? "<" : "?")
					+ ((TextView) v.findViewById(R.id.messageContentButton)).getText());
		}
		return out;
	}

	/** The app's stored messages of a number: "type:content". */
	private static List<String> stored(String phone) {
		List<String> out = new ArrayList<>();
		try (Cursor c = DBHelper.getInstance().getReadableDatabase()
				.rawQuery("SELECT type || ':' || content FROM message WHERE phone=? ORDER BY _id", new String[] { phone })) {
			while (c.moveToNext()) {
				out.add(c.getString(0));
			}
		}
		return out;
	}

	private static ShadowSmsManager sms() {
		return shadowOf(SmsManager.getDefault());
	}

	private void assertSms(String to, String text) {
		assertEquals(to, sms().getLastSentTextMessageParams().getDestinationAddress());
		assertEquals(text, sms().getLastSentTextMessageParams().getText());
	}

	private Notification notification() {
		return shadowOf((NotificationManager) app.getSystemService("notification")).getNotification(1);
	}

	private static void menu(Chat chat, int id, int pos) {
		ListView l = chat.findViewById(R.id.message);
		AdapterContextMenuInfo info = new AdapterContextMenuInfo(l.getAdapter().getView(pos, null, l), pos, pos);
		chat.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	/** A GSM SMS-DELIVER PDU from an international number with a UCS2 body. */
	private static byte[] pdu(String from, String text) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		String d = from.substring(1) + (from.length() % 2 == 0 ? "F" : "");
		b.write(0);
		b.write(4);
		b.write(from.length() - 1);
		b.write(0x91);
		for (int i = 0; i < d.length(); i += 2) {
			b.write(Integer.parseInt("" + d.charAt(i + 1) + d.charAt(i), 16));
		}
		byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
		b.writeBytes(new byte[] { 0, 8, 0x42, 0x10, 0x10, 0x21, 0, 0, 0, (byte) ud.length });
		b.writeBytes(ud);
		return b.toByteArray();
	}

	/** Job 4: blank is not sent; unconnected a message goes as SMS; online it reaches the peer; both are stored as sent rows. */
	@Test
	public void chatSendsBySmsUnconnectedAndToOnlinePeerNeverBlank() throws Exception {
		User.getInstance().setCurrentContext(app);
		Chat chat = chat(LI);
		send(chat, "   ");
		assertNull(sms().getLastSentTextMessageParams());
		assertEquals(asList(), stored(LI));
		send(chat, "你好");
		assertSms("+86" + LI, "你好");
		assertEquals(asList("2:你好"), stored(LI));
		assertEquals(asList(">你好"), shown(chat));
		assertEquals("", ((EditText) chat.findViewById(R.id.edit_text_out)).getText().toString());
		sms().clearLastSentTextMessageParams();

		Peer peer = new Peer(server, LI);
		loggedIn();
		send(chat, "在吗");
		Start.pump(server);
		MessageIn in = peer.next(new MessageIn());
		assertEquals(Start.OWN_PHONE, in.getReceiverPhone());
		assertEquals("在吗", in.getReceiverMessage());
		assertNull(sms().getLastSentTextMessageParams());
		assertEquals(asList(">你好", ">在吗"), shown(chat));
		Map<?, ?> sending = (Map<?, ?>) field(User.class, "sendedMap").get(User.getInstance());
		pumpUntil(sending::isEmpty);
		assertEquals(asList("2:你好", "2:在吗"), stored(LI));
		// a length byte counts up to 255 bytes; a longer message goes as SMS
		String longer = "好".repeat(50), tooLong = "好".repeat(100);
		send(chat, longer);
		Start.pump(server);
		assertEquals(longer, peer.next(new MessageIn()).getReceiverMessage());
		send(chat, tooLong);
		pumpUntil(() -> stored(LI).contains("2:" + tooLong + "\n(短信发送)"));
	}

	/** Job 5: a peer's message is notified with the sender's name, stored, listed in the conversations and in its Chat. */
	@Test
	public void messageFromPeerIsNotifiedStoredAndListed() throws Exception {
		Start.addContact("王五", "13600136000");
		Peer peer = new Peer(server, "13600136000");
		Obvelia screen = loggedIn();
		peer.send(new MessageOut(peer.phone, "晚上见", "0", Start.OWN_PHONE, "x"));
		pumpUntil(() -> notification() != null);
		assertEquals("王五", shadowOf(notification()).getContentTitle());
		assertEquals("晚上见", shadowOf(notification()).getContentText());
		assertEquals(asList("1:晚上见"), stored(peer.phone));
		screen.findViewById(R.id.menuContractorsLayout).performClick();
		screen.findViewById(R.id.recentCallLayout).performClick();
		assertTrue(Start.rows(screen.findViewById(R.id.recordListView)).startsWith("  [王五 | 晚上见 | "));
		Chat chat = chat(shadowOf(notification().contentIntent).getSavedIntent());
		assertEquals(asList("<晚上见"), shown(chat));
	}

	/** Job 6: to a number with no one online the server answers 11/8: toast, SMS, stored with the SMS mark. */
	@Test
	public void receiverOfflineAnswerSendsSmsAndStoresIt() throws Exception {
		loggedIn();
		Chat chat = chat("13600136000");
		send(chat, "明天来");
		assertNull(sms().getLastSentTextMessageParams());
		pumpUntil(() -> toasted("对方不在线...."));
		assertSms("+8613600136000", "明天来");
		List<String> rows = stored("13600136000");
		assertEquals("2:明天来", rows.get(0));
		assertTrue(rows.toString(), rows.contains("2:明天来\n短信发送"));
	}

	/** Job 9: copy puts the text on the clipboard; delete removes from DB and list; deleting the last returns to Obvelia. */
	@Test
	public void chatMenuCopiesAndDeletesAndLeavesWhenEmpty() throws Exception {
		User.getInstance().setCurrentContext(app);
		Chat chat = chat(LI);
		send(chat, "一");
		send(chat, "二");
		menu(chat, 2, 1);
		assertEquals("二", ((ClipboardManager) app.getSystemService("clipboard")).getText().toString());
		assertTrue(toasted("已复制到剪贴板"));
		menu(chat, 0, 0);
		assertEquals(asList("2:二"), stored(LI));
		assertEquals(asList(">二"), shown(chat));
		assertFalse(chat.isFinishing());
		menu(chat, 0, 0);
		assertEquals(asList(), stored(LI));
		assertEquals(Obvelia.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
		assertTrue(chat.isFinishing());
	}

	/** Job 14: an SMS_RECEIVED broadcast is notified; the inbox SMS is taken once though two observers see it. */
	@Test
	public void incomingSmsIsNotifiedAndTakenIntoConversationsOnce() throws Exception {
		String from = "+8613500135000";
		Obvelia screen = loggedIn();
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus",
				new Object[] { pdu(from, "周末聚餐") }));
		Start.pump(server);
		assertEquals(from, shadowOf(notification()).getContentTitle());
		assertEquals("周末聚餐", shadowOf(notification()).getContentText());
		Chat chat = chat(shadowOf(notification().contentIntent).getSavedIntent());
		Start.addInboxSms(from, "周末聚餐");
		Start.pump(server);
		assertEquals(asList("1:周末聚餐"), stored("13500135000"));
		assertEquals(2, Start.rows(screen.findViewById(R.id.recordListView)).split("周末聚餐", -1).length);
		assertEquals(asList("<周末聚餐"), shown(chat));
	}

	/**
	 * The rule: a MessageOut that MessageService fails to write (the chat server went away after it
	 * was queued) goes as SMS and is stored marked. Real path: server stopped, send after the reader
	 * reported the loss but before the main looper ran that report.
	 */
	@Test
	public void unsentMessageFallsBackToSms() throws Exception {
		loggedIn();
		Chat chat = chat(LI);
		server.stop();
		long end = System.currentTimeMillis() + 10000;
		while (!UserHandler.getInstance().hasMessages(1) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertTrue(UserHandler.getInstance().hasMessages(1) && User.getInstance().isConnectedOnWinsocket());
		send(chat, "收到吗");
		assertNull(sms().getLastSentTextMessageParams());
		pumpUntil(() -> stored(LI).contains("2:收到吗\n(短信发送)"));
		assertSms("+86" + LI, "收到吗");
		assertEquals("2:收到吗", stored(LI).get(0));
	}
}
