/*
 * Handles incoming-SMS broadcasts by rebuilding each PDU from the extras into an SmsMessage and
 * joining their bodies into one text. The text is shown in the info bar under the sender's contact
 * name, or under the number when no name is found.
 */
package com.evnevio.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;

public class MyReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {
			Bundle myBundle = intent.getExtras();
			Object[] myObjPdus = (Object[]) myBundle.get("pdus");
			SmsMessage[] smsMessage = new SmsMessage[myObjPdus.length];
			String phone = null;
			StringBuilder body = new StringBuilder(); // 长短信的各段 PDU 合成一条
			for (int i = 0; i < myObjPdus.length; i++) {
				byte[] byteData = (byte[]) myObjPdus[i];
				smsMessage[i] = SmsMessage.createFromPdu(byteData);
				// phone is overwritten for each PDU, so the last PDU's sender is used, and it
				// stays null when the array is empty.
				phone = smsMessage[i].getOriginatingAddress();
				body.append(smsMessage[i].getMessageBody());
			}
			String receiveName = Const.getNameByPhone(context, phone);
			if (receiveName.equals("")) {
				receiveName = phone;
			}
			User.getInstance().setInfoBar(receiveName, body.toString(), phone,
					context);
		}
	}
}
