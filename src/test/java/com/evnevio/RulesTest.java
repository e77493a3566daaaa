/*
 * Checks the lower-level rules the other tests rely on. read encodes each field as a length byte
 * followed by its UTF-8 bytes, then feeds them to a packet through a stream that gives out one
 * byte per read. This checks both the field order of each packet class and how it handles partial
 * reads. The other tests cover the login error toasts, the record list's paging through
 * ScrollListener, and the heartbeat's reconnect once the last receive time is old.
 */
package com.evnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evnevio.core.DispatchHandler;
import com.evnevio.core.User;
import com.evnevio.net.ProtocolInAdapter;
import com.evnevio.net.in.ChatOk;
import com.evnevio.net.in.ChatResponseOnLine;
import com.evnevio.net.in.ConfirmMessageIn;
import com.evnevio.net.in.ContactConfirmIn;
import com.evnevio.net.in.CreatePassBackIn;
import com.evnevio.net.in.DisconnectIn;
import com.evnevio.net.in.LoginReturnMsg;
import com.evnevio.net.in.LoginTokenSuc;
import com.evnevio.net.in.MessageIn;
import com.evnevio.net.in.NoPassBackIn;
import com.evnevio.net.in.ReceiveMessageSmsIn;
import com.evnevio.net.in.SetSip;
import com.evnevio.net.in.SingleContactIn;
import com.evnevio.net.out.ClientHeart;
import com.evnevio.sms1.MessageCarrier;
import com.evnevio.sms1.Record;
import com.evnevio.sms1.RecordListAdapter;
import com.evnevio.sms1.ScrollListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import android.widget.ListView;

/** The rules the jobs rest on: packet reads, login error paths, list paging, the silent-server reconnect. */
public class RulesTest extends Harness {

	/**
	 * write(int) keeps only the low eight bits of the length, so each field must stay under 256
	 * bytes; every field passed here is short.
	 */
	private static <T extends ProtocolInAdapter> T read(T packet, String... fields) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (String f : fields) {
			byte[] d = f.getBytes(StandardCharsets.UTF_8);
			b.write(d.length);
			b.write(d, 0, d.length);
		}
		// a byte a read, as a socket may hand a field over in pieces
		packet.read(new DataInputStream(new ByteArrayInputStream(b.toByteArray()) {
			@Override
			public synchronized int read(byte[] d, int off, int len) {
				// Each bulk read returns at most one byte, so a packet that expects one read to
				// fill a whole field gets a short result and must loop.
				return super.read(d, off, Math.min(len, 1));
			}
		}));
		return packet;
	}

	@Test
	public void packetsReadTheirFieldsInWireOrder() {
		LoginReturnMsg login = read(new LoginReturnMsg(), "tok", "127.0.0.1", "4321");
		assertEquals("tok|127.0.0.1|4321", login.getToken() + "|" + login.getIp() + "|" + login.getPort());
		// A port field that is not a number reads as 0, while the token before it still reads
		// normally.
		LoginReturnMsg badPort = read(new LoginReturnMsg(), "tok", "h", "x");
		assertEquals("tok|0", badPort.getToken() + "|" + badPort.getPort());
		NoPassBackIn noPass = read(new NoPassBackIn(), "139", "h", "5060");
		assertEquals("139|h|5060", noPass.getPhone() + "|" + noPass.getIp() + "|" + noPass.getPort());
		CreatePassBackIn pass = read(new CreatePassBackIn(), "654321", "138");
		assertEquals("654321|138", pass.getPass() + "|" + pass.getPhone());
		// The Chinese text is six UTF-8 bytes, which shows that multi-byte text survives the
		// length-prefixed encoding.
		MessageIn msg = read(new MessageIn(), "137", "ip", "你好", "1234");
		assertEquals("137|ip|你好|1234", msg.getReceiverPhone() + "|" + msg.getReceiverIp() + "|"
				+ msg.getReceiverMessage() + "|" + msg.getRandomKey());
		ReceiveMessageSmsIn sms = read(new ReceiveMessageSmsIn(), "137", "短信", "99");
		assertEquals("137|短信|99", sms.getPhone() + "|" + sms.getMsg() + "|" + sms.getRandomKey());
		// On the wire the order is B phone, A ip, A phone, flag, sip ip, sip pass.
		ChatResponseOnLine on = read(new ChatResponseOnLine(), "b", "aip", "a", "f", "sip", "sp");
		assertEquals("b|aip|a|f|sip|sp", on.getBPhone() + "|" + on.getAIp() + "|" + on.getAPhone() + "|"
				+ on.getFlag() + "|" + on.getSipIp() + "|" + on.getSipPass());
		ChatOk ok = read(new ChatOk(), "p", "addr", "pw");
		assertEquals("p|addr|pw", ok.getPhone() + "|" + ok.getSipAddress() + "|" + ok.getSipPass());
		// The third field is read but not checked.
		ContactConfirmIn contact = read(new ContactConfirmIn(), "136", "1", "1");
		assertEquals("136|1", contact.getPhone() + "|" + contact.getIsUser());
		assertEquals("135|1", read(new SingleContactIn(), "135", "1").getPhone() + "|1");
		SetSip sip = read(new SetSip(), "p", "ip", "pw");
		assertEquals("p|ip|pw", sip.getPhone() + "|" + sip.getIp() + "|" + sip.getPass());
		assertEquals(1, read(new LoginTokenSuc(), "1").getFlag());
		assertEquals("k", read(new ConfirmMessageIn(), "k").getRandomKey());
		// A single empty field with nothing after it leaves the receiver phone null.
		assertNull(read(new MessageIn(), "").getReceiverPhone());
	}

	@Test
	public void loginErrorsAreToldToTheUser() throws Exception {
		User user = User.getInstance();
		user.setCurrentContext(app);
		// 2/4: the cat got no SMS with this number
		user.setCatIp(server.getHost());
		// The cat host and port are set before any phone is set, which leads to the first error
		// toast.
		user.setCatPort(server.getCatPort());
		user.connectServer(server.getHost(), server.getCatPort());
		pumpUntil(() -> toasted("密码生成失败，请按Menu键重新生成"));
		// 1/4: a password the server does not know
		user.setPhone(Start.OWN_PHONE);
		user.setPassword("000000");
		server.addAccount(Start.OWN_PHONE, PASS);
		user.initExtension();
		user.connectServer("server1.example", 1234);
		pumpUntil(() -> toasted("登录密码错误，请重新生成密码后登录"));
		// 11/3: a token the server did not give
		user.setToken("bad");
		user.connectServer(server.getHost(), server.getChatPort());
		pumpUntil(() -> toasted("令牌出错，请重新登录"));
		// A DisconnectIn given straight to the dispatch handler shows its toast at once, with no
		// pumping.
		DispatchHandler.getInstance().handler(new DisconnectIn());
		assertTrue(toasted("服务器断开连接"));
	}

	@Test
	public void listsGrowByPagesAsTheyScroll() {
		// There are 23 records: the adapter starts at 10 rows, grows by 10 per page and stops at
		// the list's size.
		List<Record> items = new ArrayList<Record>();
		for (int i = 0; i < 23; i++) {
			items.add(new Record((long) i, i, "n" + i, "1" + i, "c", "2026-01-01 10:00:00", 0, 0));
		}
		RecordListAdapter adapter = new RecordListAdapter(app, items);
		ListView list = new ListView(app);
		ScrollListener scroll = new ScrollListener(adapter, list);
		assertEquals(10, adapter.getCount());
		// With the first row at 0 and 5 rows visible, the end of the 10 rows is not reached and
		// the count stays 10. With the first row at 5 and 5 visible, the last row is in view and a
		// page is added, giving 20.
		scroll.onScroll(list, 0, 5, 10);
		assertEquals(10, adapter.getCount());
		scroll.onScroll(list, 5, 5, 10);
		assertEquals(20, adapter.getCount());
		// From 20, addCount adds only the 3 remaining records, giving 23, and a further call
		// leaves it at 23.
		adapter.addCount();
		assertEquals(23, adapter.getCount());
		adapter.addCount();
		assertEquals(23, adapter.getCount());
		// A list shorter than one page shows all of its rows.
		assertEquals(3, new RecordListAdapter(app, items.subList(0, 3)).getCount());
	}

	@Test
	public void heartbeatReconnectsOnlyWhenTheServerWentSilent() throws Exception {
		assertFalse(User.getInstance().isOnLine()); // nothing received yet
		loggedIn();
		User user = User.getInstance();
		String token = user.getToken();
		// Running the carrier directly sends one heartbeat. Since data was received recently, the
		// token stays the same and no reconnect happens.
		new MessageCarrier(new ClientHeart()).run();
		Start.pump(server);
		assertEquals(token, user.getToken());
		// Setting the last receive time two hours back makes the next heartbeat reconnect. The
		// test waits for connect type 1 and then a chat connection, whose fresh token must differ.
		user.setLastReceiveTime(System.currentTimeMillis() - 2 * 3600 * 1000L);
		new MessageCarrier(new ClientHeart()).run();
		pumpUntil(() -> user.getConnectType() == 1);
		pumpUntil(() -> user.isConnectedOnWinsocket());
		assertFalse(token.equals(user.getToken()));
	}
}
