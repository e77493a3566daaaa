package com.evnevio.sms1;

import android.util.Log;

import com.evnevio.net.Protocol;

import java.util.Timer;

/**
 * One Timer shared by the one-shot connect task and the periodic heart task. Each kind has at most
 * one pending task.
 */
public class ScheduleManager {
	private static final String TAG = "ScheduleManager";
	private Timer schedule =  new Timer();
	private ConnectCarriea conFuture;
	private MessageCarrier future;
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
		if(conFuture!=null){
			conFuture.cancel();
			conFuture=null;
		}
	}
	
	/**
	 * Replaces any pending connect task with a new one that fires once after delay ms. A cancelled
	 * TimerTask cannot be rescheduled, so a fresh one is needed.
	 */
	public void scheduleFiexd(long delay){
		cancelConnect();
		conFuture =  new ConnectCarriea();
		try{
			schedule.schedule(conFuture, delay);
		} catch (Exception e) {
			Log.e(TAG, "scheduleFixed.error", e);
		}
	}
	
	private void cancelHeart() {
		if (future != null) {
			future.cancel();
			future = null;
		}
	}
	
	/**
	 * Cancels the previous heart task, then runs msg through MessageCarrier every period ms after
	 * delay. At fixed rate, late runs are caught up in quick succession.
	 */
	public void scheduleFixedDelay(Protocol msg,long delay,long period) {
		cancelHeart();
		future = new MessageCarrier(msg);
		try {
			schedule.scheduleAtFixedRate(future,delay, period);
		} catch (Exception e) {
			Log.e(TAG, "scheduleFixedDelay.error", e);
		}
			
	}
}
