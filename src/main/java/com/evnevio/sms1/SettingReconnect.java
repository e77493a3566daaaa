/*
 * Setting row whose action shows a reconnecting toast through the User singleton and then asks it
 * to reconnect.
 */
package com.evnevio.sms1;

import android.content.res.Resources;

import com.evnevio.core.User;

public class SettingReconnect extends SettingRecord{
	public SettingReconnect(int id,int drawable,int desc){
		super(id,drawable,desc);
	}
	
	public void func(Resources res){
		User.getInstance().makeToast(res.getString(R.string.reconnecting));
		User.getInstance().reconnect();
	}
}
