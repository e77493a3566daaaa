package com.evnevio.core;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.evnevio.sms1.Chat;

import org.obvelia.sipua.ui.Obvelia;

/**
 * Watches the phone's SMS store. An SMS new to the inbox is taken into the app's messages once,
 * however many observers see the change; then the screen that registered the observer is redrawn.
 * SMS already in the inbox when the first observer of the process is made are not taken.
 */
public class SmsContent extends ContentObserver {

	private static final Uri INBOX = Uri.parse("content://sms/inbox");
	// 已取走的收件箱最大 _id，所有观察者共用
	private static long lastId = -1;
	private Context context;

	public SmsContent(Handler handler, Context context) {
		super(handler);
		this.context = context;
		if (lastId < 0) {
			lastId = 0;
			Cursor cursor = context.getContentResolver().query(INBOX, new String[] { "_id" }, null, null, "_id");
			if (cursor != null) {
				if (cursor.moveToLast()) {
					lastId = cursor.getLong(0);
				}
				cursor.close();
			}
		}
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = context.getContentResolver().query(INBOX,
				new String[] { "_id", "address", "body" }, null, null, "_id");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				if (cursor.getLong(0) > lastId) {
					lastId = cursor.getLong(0);
					User.getInstance().receiverMessage(cursor.getString(1), cursor.getString(2));
				}
			}
			cursor.close();
		}
		if (context instanceof Obvelia) {
			User.getInstance().updateConversation(false);
			((Obvelia) context).updateRecordList();
		} else if (context instanceof Chat) {
			((Chat) context).updateMessageView(false);
		}
	}
}
