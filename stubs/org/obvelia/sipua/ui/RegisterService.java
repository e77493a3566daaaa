/*
 * Stand-in for the service that keeps the SIP registration alive on a device; here there is no
 * SIP server to keep registered, so it only exists to be started and stopped.
 */
package org.obvelia.sipua.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RegisterService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
