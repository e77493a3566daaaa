/*
 * Stand-in for the SIP user agent's receiver: registering at a SIP server and carrying voice
 * through the microphone need a device and a server, so this keeps only what the app calls.
 */
package org.obvelia.sipua.ui;

import android.content.Context;

public class Receiver {

	public static Context mContext;
	public static ObveliaEngine mObveliaEngine;
	public static int call_state; // 0: no call, 2: outgoing call

	/**
	 * Remembers the context and returns the one engine, made on first use.
	 */
	public static synchronized ObveliaEngine engine(Context context) {
		mContext = context;
		if (mObveliaEngine == null) {
			mObveliaEngine = new ObveliaEngine();
		}
		return mObveliaEngine;
	}

	// There is no in-call screen to bring to the front here.
	public static void moveTop() {
	}

	// No proximity sensor or wake lock to switch here.
	public static void pos(boolean enable) {
	}

	// No re-registration alarm to set here; a new account is registered by StartEngine.
	public static void reRegister(int renewTime) {
	}
}
