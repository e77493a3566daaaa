package com.evnevio.core;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import java.util.Random;

public class Const {
	private static final Random random = new Random();

	/** n 位随机数字 */
	public static String genRandomNum(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	/** 服务器认识的号码: 只留数字, 去掉 +86/86 前缀 */
	public static String formatPhone(String phone) {
		phone = phone.replaceAll("[^0-9]", "");
		if (phone.startsWith("86") && phone.length() > 11) {
			phone = phone.substring(2);
		}
		return phone;
	}

	public static boolean isNumeric(String text) {
		return text.matches("[0-9]+");
	}

	/** 电话本中该号码的名字, 没有时为 "" */
	public static String getNameByPhone(Context context, String phone) {
		String name = "";
		Cursor c = context.getContentResolver().query(
				Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone)),
				new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (c.moveToFirst()) {
			name = c.getString(0);
		}
		c.close();
		return name;
	}
}
