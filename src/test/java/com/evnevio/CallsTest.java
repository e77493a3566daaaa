/*
 * Drives the contacts tab of the main screen and checks which kind of call a tapped row starts.
 * When the callee is logged in through a Peer, the tap sends a request that the peer reads as
 * ChatResponseOnLine. The test echoes those fields back as a ChatResponse and waits for the SIP
 * call state to change, then checks the engine's target and its account, built from own phone,
 * server host and default port. When the callee is not online, or there is no connection, the tap
 * must instead start an ACTION_CALL activity with a tel: URI.
 */
package com.evnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.evnevio.core.User;
import com.evnevio.net.in.ChatResponseOnLine;
import com.evnevio.net.out.ChatResponse;
import com.evnevio.sms1.R;

import org.junit.Test;
import org.obvelia.sipua.ui.Obvelia;
import org.obvelia.sipua.ui.ObveliaEngine;
import org.obvelia.sipua.ui.Receiver;
import org.obvelia.sipua.ui.Settings;

/** Calls from a contact row: a SIP call to an online user, a phone call otherwise. */
public class CallsTest extends Harness {

	/**
	 * The contacts tab is clicked first because every tab fills the same record list. The row view
	 * is built fresh from the adapter, so the row index follows the adapter's order.
	 */
	private static void tap(Obvelia s, int row) {
		s.findViewById(R.id.menuContractorsLayout).performClick();
		ListView l = s.findViewById(R.id.recordListView);
		l.getAdapter().getView(row, null, l).findViewById(R.id.dialogLayout).performClick();
	}

	/**
	 * Waits through pumpUntil until an activity has started, so the test fails if no call starts
	 * in time. The one-element array lets the lambda hand back the intent it took.
	 */
	private void assertPhoneCall(String number) throws InterruptedException {
		Intent[] got = new Intent[1];
		pumpUntil(() -> (got[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CALL, got[0].getAction());
		assertEquals("tel:" + number, got[0].getDataString());
	}

	/** Online callee: ChatRequest, the callee's ChatResponse, ChatOk, then a SIP call through the account handed out. */
	@Test
	public void onlineCalleeGetsSipCall() throws Exception {
		Start.addContact("李四", "13700137000");
		Peer peer = new Peer(server, "13700137000");
		Obvelia s = loggedIn();
		tap(s, 0);
		Start.pump(server);
		// The caller's own phone must be in the A-phone field of what the peer receives.
		ChatResponseOnLine in = peer.next(new ChatResponseOnLine());
		assertEquals(Start.OWN_PHONE, in.getAPhone());
		// Every field is copied back unchanged, so the answer matches the request.
		ChatResponse r = new ChatResponse();
		r.setAPhone(in.getAPhone());
		r.setAAddress(in.getAIp());
		r.setASipAddress(in.getSipIp());
		r.setASipPass(in.getSipPass());
		r.setBPhone(in.getBPhone());
		r.setFlag(in.getFlag());
		peer.send(r);
		// The harness reset call_state to 0, so any other value means the engine has begun a call.
		pumpUntil(() -> Receiver.call_state != 0);
		ObveliaEngine e = Receiver.mObveliaEngine;
		assertEquals("13700137000", e.callTarget);
		assertEquals(Start.OWN_PHONE + "@" + server.getHost() + ":" + Settings.DEFAULT_PORT, e.callAccount);
		// A SIP call must not also open the dialer.
		assertNull(shadowOf(app).getNextStartedActivity());
		peer.close();
	}

	/** A user who is not online, and any contact while not connected, get a phone call. */
	@Test
	public void offlineCalleeOrNoConnectionGivesPhoneCall() throws Exception {
		Start.addContact("李四", "13700137000");
		Start.addContact("王五", "13600136000");
		// This contact has an account but never logs in, so the server reports it as not online.
		server.addAccount("13700137000", "1");
		Obvelia s = loggedIn();
		tap(s, 0);
		assertPhoneCall("13700137000");
		assertTrue(toasted("对方不在线"));
		// Stopping the server drops the connection, and waiting for state 4 before the second tap
		// makes that tap take the path without a connection.
		server.stop();
		pumpUntil(() -> User.getInstance().getState() == 4);
		tap(s, 1);
		assertPhoneCall("13600136000");
	}
}
