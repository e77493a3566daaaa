package com.evnevio.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stands in for the phone's contacts, call log and SMS store: the providers behind the
 * authorities "com.android.contacts", "call_log" and "sms", which a host without a phone lacks.
 * One instance per authority; all share one SQLite file.
 * contacts (data/phones[/id], phone_lookup/number): _id, display_name, data1
 * call_log (calls[/id]): _id, number, name, date, type, duration
 * sms ([inbox|sent][/id]; inbox is type 1, sent type 2): _id, address, body, date, type, read
 */
public class PhoneDataProvider extends ContentProvider {
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "phonedata.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, data1 TEXT)");
				db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT, date INTEGER, type INTEGER, duration INTEGER)");
				db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT, date INTEGER, type INTEGER, read INTEGER DEFAULT 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	private static String table(Uri uri) {
		String authority = uri.getAuthority();
		return authority.equals("sms") ? "sms" : authority.equals("call_log") ? "calls" : "contacts";
	}

	/** sms 的文件夹: inbox 1, sent 2, 其他 0 */
	private static int box(Uri uri) {
		List<String> seg = uri.getPathSegments();
		String first = seg.isEmpty() ? "" : seg.get(0);
		return first.equals("inbox") ? 1 : first.equals("sent") ? 2 : 0;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> where = new ArrayList<String>();
		List<String> args = new ArrayList<String>();
		if (selection != null) {
			where.add("(" + selection + ")");
			if (selectionArgs != null) {
				args.addAll(Arrays.asList(selectionArgs));
			}
		}
		List<String> seg = uri.getPathSegments();
		String last = seg.isEmpty() ? "" : seg.get(seg.size() - 1);
		if (box(uri) != 0) {
			where.add("type=?");
			args.add(String.valueOf(box(uri)));
		}
		if (!seg.isEmpty() && seg.get(0).equals("phone_lookup")) {
			where.add("PHONE_NUMBERS_EQUAL(data1, ?)");
			args.add(last);
		} else if (last.matches("[0-9]+")) {
			where.add("_id=?");
			args.add(last);
		}
		Cursor c = helper.getReadableDatabase().query(table(uri), projection,
				where.isEmpty() ? null : TextUtils.join(" AND ", where), args.toArray(new String[0]),
				null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		values = new ContentValues(values);
		if (box(uri) != 0) {
			values.put("type", box(uri));
		}
		Uri row = ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(table(uri), null, values));
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	/**
	 * Update and delete change no row and return 0 in this stub, unlike Android's contacts, call
	 * log and SMS providers, which apply them and return how many rows changed.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	/**
	 * getType gives null here, whereas Android's providers return a MIME type for their URIs.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}
}
