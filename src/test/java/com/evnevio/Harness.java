/*
 * Gives every test a cleared app beside a freshly booted server. Before each test it nulls the
 * singletons' _inst fields by reflection and resets SmsContent.lastId, the receiver's engine and
 * call state, and the SMS shadow, then boots the server. After each test it ends the service
 * before stopping the server. Subclasses wait on background work through pumpUntil and get a
 * logged-in main screen through loggedIn.
 */
package com.evnevio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.SmsManager;

import com.evnevio.core.ContactManager;
import com.evnevio.core.DBHelper;
import com.evnevio.core.SmsContent;
import com.evnevio.core.User;
import com.evnevio.core.UserHandler;
import com.evnevio.sms1.Progress;
import com.evnevio.stubs.ServerStandIn;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.obvelia.sipua.ui.Obvelia;
import org.obvelia.sipua.ui.Receiver;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Base of the tests: a fresh app (the singletons live on between tests) beside a fresh server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
	protected static final String PASS = "246810";
	protected ServerStandIn server;
	protected Application app;

	@Before
	public void fresh() throws Exception {
		// With _inst set to null, the next getInstance builds a new object, so state left by an
		// earlier test in the same run does not carry over.
		for (Class<?> c : new Class<?>[] { User.class, UserHandler.class, DBHelper.class, ContactManager.class,
				Progress.class }) {
			setStatic(c, "_inst", null);
		}
		// lastId is not an _inst field, so it is set back to -1 on its own.
		setStatic(SmsContent.class, "lastId", -1L);
		Receiver.mObveliaEngine = null;
		Receiver.call_state = 0;
		app = RuntimeEnvironment.getApplication();
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		server = Start.boot();
	}

	@After
	public void stopServer() {
		Start.endService(); // no report of the lost connection reaches the next test's main looper
		server.stop();
	}

	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		field(c, name).set(null, value);
	}

	/**
	 * Also used by tests to read private fields, such as User's sendedMap.
	 */
	protected static Field field(Class<?> c, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	protected void pumpUntil(BooleanSupplier done) throws InterruptedException {
		// Fails the test unless the condition holds within the 15000 limit given to
		// Start.pumpUntil.
		assertTrue(Start.pumpUntil(server, 15000, done));
	}

	protected static boolean toasted(String text) {
		// Only the latest toast is compared, so a matching toast that another toast has since
		// followed is not seen.
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** The app with a stored password, launched and logged in to the chat server. */
	protected Obvelia loggedIn() throws InterruptedException {
		// The phone and password are set, and the server gets the same account, before the
		// activity starts, so the launch logs in. The method returns only after the connected
		// toast shows.
		User user = User.getInstance();
		user.setCurrentContext(app);
		user.setPhone(Start.OWN_PHONE);
		user.setPassword(PASS);
		server.addAccount(Start.OWN_PHONE, PASS);
		Obvelia screen = Robolectric.buildActivity(Obvelia.class).setup().get();
		pumpUntil(() -> toasted("连接成功"));
		return screen;
	}
}
