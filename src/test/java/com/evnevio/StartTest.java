package com.evnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.ListView;

import com.evnevio.core.ContactManager;
import com.evnevio.core.User;
import com.evnevio.sms1.R;
import com.evnevio.sms1.RecordListAdapter;

import org.junit.Test;
import org.obvelia.sipua.ui.Obvelia;
import org.obvelia.sipua.ui.Receiver;
import org.obvelia.sipua.ui.RegisterService;
import org.robolectric.Robolectric;

/** The start, the two ways of logging in, the connection state and the exit. */
public class StartTest extends Harness {

	@Test
	public void startShowsMainScreenAndConnectsToDispatch() throws Exception {
		Obvelia screen = Robolectric.buildActivity(Obvelia.class).setup().get();
		assertEquals("最近会话", Start.texts(screen.findViewById(R.id.titleTextView)));
		assertEquals("最近会话 | 联系人 | 拨号 | 设置", Start.texts(screen.findViewById(R.id.menuLayout)));
		assertTrue(((ListView) screen.findViewById(R.id.recordListView)).getAdapter() instanceof RecordListAdapter);
		// State 3 with connect type 1 is what the title table tested below renders as this text,
		// so the title check follows only once the dispatch connection is up.
		pumpUntil(() -> User.getInstance().getState() == 3);
		assertEquals("分配:已经连接", User.getInstance().getTitle());
	}

	@Test
	public void firstLoginGetsPasswordBySmsThenLogsInToChat() throws Exception {
		Start.addContact("李四", "13700137000");
		server.addAccount("13700137000", "1");
		Obvelia screen = Robolectric.buildActivity(Obvelia.class).setup().get();
		assertTrue(Start.pumpUntil(server, 40000, () -> toasted("连接成功")));
		User user = User.getInstance();
		assertEquals(Start.OWN_PHONE, user.readConfig("phone.txt"));
		// The cat makes the password from six random digits.
		assertEquals(6, user.readConfig("pass.txt").length());
		assertFalse(user.getToken().equals(""));
		assertTrue(user.isConnectedOnWinsocket());
		// flag 0: the contacts went to the server, whose answer marks the user among them
		pumpUntil(() -> ContactManager.getInstance().getMyFriend().size() == 1);
		assertEquals("李四", ContactManager.getInstance().getMyFriend().get(0).getName());
		// the heartbeat is scheduled: its first beat goes out at once and is answered as sent
		Thread.sleep(300);
		Start.pump(server);
		assertTrue(server.isOnline(Start.OWN_PHONE));
		assertEquals(screen, user.getCurrentContext());
	}

	@Test
	public void storedPasswordLogsInStraightThroughLoginOut() throws Exception {
		loggedIn();
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertTrue(User.getInstance().isConnectedOnWinsocket());
		assertEquals("聊天:已经连接", User.getInstance().getTitle());
	}

	@Test
	public void connectionStateShowsInNotificationAndTitle() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		loggedIn();
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals(R.drawable.sym_presence_idle, n.getSmallIcon().getResId());
		assertEquals("已连接到服务器", shadowOf(n).getContentText());
		server.stop();
		pumpUntil(() -> User.getInstance().getState() == 4);
		assertEquals("未连接到服务器", shadowOf(shadowOf(nm).getNotification(0)).getContentText());
		// Every pair of 5 states and 4 types is checked, 20 in all. Type 0 is empty, so state 0
		// with type 0 reads ":无连接".
		String[] states = { "无连接", "连接监听", "正在连接", "已经连接", "连接失败" };
		String[] types = { "", "分配", "短信猫", "聊天" };
		for (int s = 0; s < states.length; s++) {
			for (int t = 0; t < types.length; t++) {
				User.getInstance().setState(s);
				User.getInstance().setConnectType(t);
				assertEquals(types[t] + ":" + states[s], User.getInstance().getTitle());
			}
		}
	}

	@Test
	public void exitHaltsEngineStopsRegistrationAndFinishes() throws Exception {
		Obvelia screen = Robolectric.buildActivity(Obvelia.class).setup().get();
		assertEquals("0.1", Obvelia.getVersion());
		screen.exit();
		assertNull(Receiver.mObveliaEngine);
		assertFalse(Obvelia.on(screen));
		Intent stopped = shadowOf(app).getNextStoppedService();
		// Exit may stop other services first, so queued stops are skipped until RegisterService's.
		// If none is queued, the loop fails the test with an exception.
		while (!RegisterService.class.getName().equals(stopped.getComponent().getClassName())) {
			stopped = shadowOf(app).getNextStoppedService();
		}
		assertTrue(screen.isFinishing());
	}
}
