package org.obvelia.sipua.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Ordinary phone calls through the phone's dialer.
 */
public class PSTN {

	/**
	 * uri is "sip:" + number; the number after the scheme is dialled as tel:, using the context
	 * Receiver last remembered.
	 */
	public static void callPSTN(String uri) {
		String number = uri.substring(uri.indexOf(':') + 1);
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		if (!(Receiver.mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		Receiver.mContext.startActivity(intent);
	}
}
