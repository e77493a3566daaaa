/*
 * On each timer run, posts what 7 with the stored Protocol to UserHandler when the socket is
 * connected, and posts what 5 when the user is offline; one run can post both.
 */
package com.evnevio.sms1;

import com.evnevio.core.User;
import com.evnevio.core.UserHandler;
import com.evnevio.net.Protocol;

import java.util.TimerTask;

public class MessageCarrier extends TimerTask {

	private Protocol msg;
	public MessageCarrier(Protocol msg){
		this.msg = msg;
	}
	
	@Override
	public void run() {
		if(User.getInstance().isConnectedOnWinsocket()){
			UserHandler.getInstance().obtainMessage(7,msg).sendToTarget();
		}
		if(!User.getInstance().isOnLine()){
			UserHandler.getInstance().obtainMessage(5,-1,-1).sendToTarget();
		}
		
	}
	
}
