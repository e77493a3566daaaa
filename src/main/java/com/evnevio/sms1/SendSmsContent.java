package com.evnevio.sms1;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.evnevio.core.User;

import org.obvelia.sipua.ui.Obvelia;

/**
 * Watches the sent box and redraws the screen that registered it. Messages this app sends are
 * already stored by User.selfMessage, so nothing is stored here.
 */
public class SendSmsContent extends ContentObserver {

	private Context context;

	public SendSmsContent(Handler handler, Context context) {
		super(handler);
		this.context = context;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		if (context instanceof Obvelia) {
			User.getInstance().updateConversation(false);
			((Obvelia) context).updateRecordList();
		} else if (context instanceof Chat) {
			((Chat) context).updateMessageView(false);
		}
	}
}
