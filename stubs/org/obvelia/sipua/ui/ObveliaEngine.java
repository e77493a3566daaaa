/*
 * Stand-in for the SIP engine: no SIP server is reached and no voice is carried. It registers
 * the account User.setSip stores when that account is complete, and records the calls it places.
 */
package org.obvelia.sipua.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ObveliaEngine {

	public String account;      // "username@server:port" while registered, else null
	public String callTarget;   // target of the current call, else null
	public String callAccount;  // account the current call went through

	/**
	 * Reads username, password, server and port (default Settings.DEFAULT_PORT) from the default
	 * preferences; registered when username, password and server are all set.
	 */
	public boolean StartEngine() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Receiver.mContext);
		String username = pref.getString("username", "");
		String server = pref.getString("server", "");
		if (username.length() == 0 || pref.getString("password", "").length() == 0 || server.length() == 0) {
			return false;
		}
		account = username + "@" + server + ":" + pref.getString("port", Settings.DEFAULT_PORT);
		return true;
	}

	/**
	 * Places an outgoing call through the registered account; no call without one.
	 */
	public boolean call(String target, boolean force) {
		if (account == null) {
			return false;
		}
		callTarget = target;
		callAccount = account;
		Receiver.call_state = 2;
		return true;
	}

	// 注销并挂断
	public void halt() {
		account = null;
		callTarget = null;
		callAccount = null;
		Receiver.call_state = 0;
	}

	public boolean isRegistered() {
		return account != null;
	}
}
