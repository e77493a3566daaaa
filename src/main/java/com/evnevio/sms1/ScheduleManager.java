/*
 * Shared scheduler on one Timer that keeps at most one pending connect task and one repeating
 * heart task. Scheduling either kind first cancels the earlier task of that kind, so calls replace
 * each other rather than stack.
 */
package com.evnevio.sms1;

import android.util.Log;

import com.evnevio.net.Protocol;

import java.util.Timer;

public class ScheduleManager {
	private static final String TAG = "ScheduleManager";
	private Timer schedule =  new Timer();
	private ConnectCarrier connectTask;
	private MessageCarrier heartTask;
	private static ScheduleManager _inst;
	
	public static ScheduleManager getInstance() {
		if (_inst == null) {
			_inst = new ScheduleManager();
		}
		return _inst;
	}
	
	private ScheduleManager(){
		
	}
	
	private void cancelConnect(){
		if(connectTask!=null){
			connectTask.cancel();
			connectTask=null;
		}
	}
	
	public void scheduleFixed(long delay){
		cancelConnect();
		connectTask =  new ConnectCarrier();
		try{
			// Timer.schedule throws if the delay is negative or the timer was cancelled. Such
			// errors are only logged, and connectTask is left holding a task that never runs.
			schedule.schedule(connectTask, delay);
		} catch (Exception e) {
			Log.e(TAG, "scheduleFixed.error", e);
		}
	}
	
	private void cancelHeart() {
		if (heartTask != null) {
			heartTask.cancel();
			heartTask = null;
		}
	}
	
	public void scheduleFixedRate(Protocol msg,long delay,long period) {
		cancelHeart();
		heartTask = new MessageCarrier(msg);
		try {
			schedule.scheduleAtFixedRate(heartTask,delay, period);
		} catch (Exception e) {
			Log.e(TAG, "scheduleFixedRate.error", e);
		}
			
	}
}
