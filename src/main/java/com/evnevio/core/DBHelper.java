package com.evnevio.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.evnevio.sms1.Record;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's own database: messages (type 1 received, 2 sent) and one person row per formatted
 * number, whose _id is the conversation's thread id and which keeps the server's answer (isUser)
 * and the call count. Contacts and call log are read from the phone's providers.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static DBHelper _inst;
	private Context context;

	public static DBHelper getInstance() {
		Context context = User.getInstance().getCurrentContext().getApplicationContext();
		if (_inst == null || _inst.context != context) {
			_inst = new DBHelper(context);
		}
		return _inst;
	}

	private DBHelper(Context context) {
		super(context, "sms1.db", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE person (_id INTEGER PRIMARY KEY, phone TEXT UNIQUE, isUser INTEGER DEFAULT 0, callTimes INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, name TEXT, phone TEXT, content TEXT, type INTEGER, time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private static String time(long date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(date));
	}

	/** 号码的会话 id (person 表的 _id), 没有时新建 */
	private long threadId(String phone) {
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("INSERT OR IGNORE INTO person (phone) VALUES (?)", new Object[] { phone });
		return DatabaseUtils.longForQuery(db, "SELECT _id FROM person WHERE phone=?", new String[] { phone });
	}

	public boolean save(String name, String phone, String content, int type) {
		phone = Const.formatPhone(phone);
		ContentValues values = new ContentValues();
		values.put("thread_id", threadId(phone));
		values.put("name", name == null || name.equals("") ? phone : name);
		values.put("phone", phone);
		values.put("content", content);
		values.put("type", type);
		values.put("time", time(System.currentTimeMillis()));
		return getWritableDatabase().insert("message", null, values) != -1;
	}

	/** 该号码的消息放进 User 的消息列表, 先旧后新; 消息的 isUser 放类型 */
	public void queryByPhone(String phone) {
		List<Record> list = User.getInstance().getMessageList();
		list.clear();
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT _id, thread_id, name, phone, content, time, type FROM message WHERE phone=? ORDER BY _id",
				new String[] { Const.formatPhone(phone) });
		while (c.moveToNext()) {
			list.add(new Record(c.getLong(0), c.getLong(1), c.getString(2), c.getString(3),
					c.getString(4), c.getString(5), c.getInt(6), 0));
		}
		c.close();
	}

	public void delete(long id) {
		getWritableDatabase().delete("message", "_id=?", new String[] { String.valueOf(id) });
	}

	/** 会话列表: 每个号码一条, 带最新消息, 新的在前 */
	public void queryLimit(boolean isAll) {
		User user = User.getInstance();
		List<Record> records = new ArrayList<Record>();
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT thread_id, name, phone, content, time FROM message WHERE _id IN (SELECT MAX(_id) FROM message GROUP BY thread_id) ORDER BY _id DESC",
				null);
		while (c.moveToNext()) {
			Record rec = new Record(c.getLong(0), c.getLong(0), c.getString(1), c.getString(2),
					c.getString(3), c.getString(4), 0, 0);
			if (!isAll && user.hasSameConversation(c.getInt(0))) {
				rec = user.getConversations(c.getInt(0));
				rec.setContent(c.getString(3));
				rec.setTime(c.getString(4));
			} else if (!isAll) {
				user.addRecord(rec);
			}
			records.add(rec);
		}
		c.close();
		if (isAll) {
			user.setRecords(records);
		} else {
			// 同一个列表里按最新消息重排
			user.getConversationRecords().removeAll(records);
			user.getConversationRecords().addAll(0, records);
		}
	}

	/** id 为会话记录的 id, 即 thread id */
	public void deleteConversations(long id) {
		getWritableDatabase().delete("message", "thread_id=?", new String[] { String.valueOf(id) });
	}

	public List<Record> queryContacts() {
		return queryPhone(Phone.CONTENT_URI, new String[] { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER },
				Phone.DISPLAY_NAME);
	}

	public List<Record> queryCallLog() {
		return queryPhone(Calls.CONTENT_URI, new String[] { Calls._ID, Calls.CACHED_NAME, Calls.NUMBER, Calls.DATE },
				Calls.DATE + " DESC");
	}

	/** 读手机的电话本或通话记录 (列: _id, 名字, 号码[, 时间]), 带上服务器的回答和呼叫次数 */
	private List<Record> queryPhone(Uri uri, String[] projection, String order) {
		Map<String, int[]> persons = new HashMap<String, int[]>();
		Cursor c = getReadableDatabase().rawQuery("SELECT phone, isUser, callTimes FROM person", null);
		while (c.moveToNext()) {
			persons.put(c.getString(0), new int[] { c.getInt(1), c.getInt(2) });
		}
		c.close();
		List<Record> list = new ArrayList<Record>();
		c = context.getContentResolver().query(uri, projection, null, null, order);
		while (c.moveToNext()) {
			String name = c.getString(1) == null ? "" : c.getString(1);
			int[] p = persons.get(Const.formatPhone(c.getString(2)));
			if (p == null) {
				p = new int[2];
			}
			list.add(new Record(c.getLong(0), 0, name, c.getString(2), "",
					projection.length > 3 ? time(c.getLong(3)) : "", p[0], p[1]));
		}
		c.close();
		return list;
	}

	public void setContact(String phone, int isUser) {
		phone = Const.formatPhone(phone);
		threadId(phone);
		getWritableDatabase().execSQL("UPDATE person SET isUser=? WHERE phone=?", new Object[] { isUser, phone });
	}

	public void addCallTimes(String phone) {
		phone = Const.formatPhone(phone);
		threadId(phone);
		getWritableDatabase().execSQL("UPDATE person SET callTimes=callTimes+1 WHERE phone=?", new Object[] { phone });
	}
}
