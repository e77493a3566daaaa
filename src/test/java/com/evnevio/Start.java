package com.evnevio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnevio.core.User;
import com.evnevio.net.MessageService;
import com.evnevio.sms1.R;
import com.evnevio.stubs.PhoneDataProvider;
import com.evnevio.stubs.ServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obvelia.sipua.ui.Obvelia;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays Android's part under Robolectric (providers, services, the phone network's SMS
 * to the cat) around the server stand-in, launches Obvelia and prints what a person would see
 * until the first login ends. Run it with README's start command; plain `mvn test` does not.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/** This phone's own number, as the phone network knows it. */
	public static final String OWN_PHONE = "13800138000";

	private static ServiceController<MessageService> service;
	private static int startId;
	private static String lastScreen = "";
	private static int toasts;

	/** Registers the phone's data and starts the server stand-in. */
	public static ServerStandIn boot() throws Exception {
		for (String authority : new String[] { "com.android.contacts", "call_log", "sms" }) {
			Robolectric.setupContentProvider(PhoneDataProvider.class, authority);
		}
		endService();
		ServerStandIn server = new ServerStandIn();
		server.start();
		return server;
	}

	/** Destroys MessageService, if running, as the end of the app's process would: it then reports nothing more. */
	public static void endService() {
		if (service != null) {
			service.destroy();
			service = null;
		}
	}

	public static void addContact(String name, String phone) {
		ContentValues v = new ContentValues();
		v.put(Phone.DISPLAY_NAME, name);
		v.put(Phone.NUMBER, phone);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, v);
	}

	public static void addCall(String phone, String name, long date) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, phone);
		v.put(CallLog.Calls.CACHED_NAME, name);
		v.put(CallLog.Calls.DATE, date);
		RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
	}

	/** An SMS that the phone network delivers into the phone's inbox. */
	public static void addInboxSms(String from, String body) {
		ContentValues v = new ContentValues();
		v.put("address", from);
		v.put("body", body);
		v.put("date", System.currentTimeMillis());
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), v);
	}

	/**
	 * One turn of Android: runs the main looper, creates, starts and destroys MessageService as the
	 * app asks, and carries an SMS sent to the cat's number to the cat.
	 */
	public static void pump(ServerStandIn server) {
		pump(server, () -> false);
	}

	/** A turn that also tells whether done held after one of its runs of the looper, asked no more once it did. */
	private static boolean pump(ServerStandIn server, java.util.function.BooleanSupplier done) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		boolean held = false;
		// one request at a time, a stop before a start, each after a run of the looper, which may record
		// more: the turn ends with none left that the app asked for, as Android would run them first
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			held = held || done.getAsBoolean(); // a state that the next request passes by is seen
			if ((intent = shadowOf(app).getNextStoppedService()) != null) {
				if (service != null && isMessageService(intent)) {
					service.destroy();
					service = null;
				}
			} else if ((intent = shadowOf(app).getNextStartedService()) != null) {
				if (isMessageService(intent)) {
					if (service == null) {
						service = Robolectric.buildService(MessageService.class, intent).create();
					}
					service.withIntent(intent).startCommand(0, ++startId);
				}
			} else {
				break;
			}
		}
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
		if (server != null && sent != null && sent.getDestinationAddress().endsWith(server.getCatPhone())) {
			server.smsToCat(OWN_PHONE, sent.getText());
			sms.clearLastSentTextMessageParams();
		}
		return held;
	}

	/** Pumps until the condition holds or the time is up; returns whether it held. */
	public static boolean pumpUntil(ServerStandIn server, long millis, java.util.function.BooleanSupplier done)
			throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			if (pump(server, done)) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	private static boolean isMessageService(Intent intent) {
		return intent.getComponent() != null
				&& MessageService.class.getName().equals(intent.getComponent().getClassName());
	}

	/** All texts a view shows, in order. */
	public static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder out = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String t = texts(group.getChildAt(i));
				if (t.length() > 0) {
					out.append(out.length() > 0 ? " | " : "").append(t);
				}
			}
		}
		return out.toString();
	}

	/** The rows a list shows, one text a row. */
	public static String rows(ListView list) {
		StringBuilder out = new StringBuilder();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			out.append("  [").append(texts(adapter.getView(i, null, list))).append("]\n");
		}
		return out.toString();
	}

	private static void show(Obvelia screen) {
		while (toasts < ShadowToast.shownToastCount()) {
			toasts++;
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		String now = "title: " + texts(screen.findViewById(R.id.titleTextView)) + "   [" + User.getInstance().getTitle()
				+ "]\ntabs: " + texts(screen.findViewById(R.id.menuLayout))
				+ "\nconnection: " + User.getInstance().getConnectStateDesc()
				+ "\nrows:\n" + rows((ListView) screen.findViewById(R.id.recordListView));
		if (!now.equals(lastScreen)) {
			System.out.println("---- screen ----\n" + now);
			lastScreen = now;
		}
	}

	@Test
	public void start() throws Exception {
		ServerStandIn server = boot();
		addContact("张三", "13900139000");
		addCall("13900139000", "张三", System.currentTimeMillis());
		Obvelia screen = Robolectric.buildActivity(Obvelia.class).setup().get();
		long end = System.currentTimeMillis() + 90000;
		boolean loggedIn = false;
		while (!loggedIn && System.currentTimeMillis() < end) {
			pump(server);
			show(screen);
			loggedIn = User.getInstance().isConnectedOnWinsocket() && "连接成功".equals(ShadowToast.getTextOfLatestToast());
			Thread.sleep(50);
		}
		show(screen);
		System.out.println(loggedIn ? "first login done: chat server connected, heartbeat scheduled"
				: "login did not end in time");
		server.stop();
	}
}
