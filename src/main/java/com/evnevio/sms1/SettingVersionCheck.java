/*
 * Setting row whose action only shows a fixed version text through the User singleton's toast.
 */
package com.evnevio.sms1;

import android.content.res.Resources;

import com.evnevio.core.User;

public class SettingVersionCheck extends SettingRecord{
	public SettingVersionCheck(int id,int draw,int desc){
		super(id,draw,desc);
	}
	
	public void func(Resources res){
		User.getInstance().makeToast("当前版本是v0.1");
	}
}
