package com.evnevio.sms1;

import com.evnevio.core.UserHandler;

import java.util.TimerTask;

/**
 * One-shot timer task that posts message 8 to UserHandler. ScheduleManager creates and schedules
 * it.
 */
public class ConnectCarrier extends TimerTask {

	@Override
	public void run() {
		UserHandler.getInstance().obtainMessage(8,-1,-1).sendToTarget();		
	}
	
}
