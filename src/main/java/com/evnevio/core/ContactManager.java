package com.evnevio.core;

import com.evnevio.net.out.ContactFinish;
import com.evnevio.net.out.ContactOut;
import com.evnevio.sms1.Record;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Contacts and call log for the tabs. The server's answers and the call counts are kept in
 * DBHelper's database, since the server sends them only once.
 */
public class ContactManager {
	private static ContactManager _inst;

	public static ContactManager getInstance() {
		if (_inst == null) {
			_inst = new ContactManager();
		}
		return _inst;
	}

	/** 读入电话本 */
	public void init() {
		User.getInstance().updateContactors();
	}

	public List<Record> getContacts() {
		return User.getInstance().getContactors();
	}

	/** 使用本服务的联系人 */
	public List<Record> getMyFriend() {
		List<Record> list = new ArrayList<Record>();
		for (Record rec : getContacts()) {
			if (rec.getIsUser() == 1) {
				list.add(rec);
			}
		}
		return list;
	}

	/** 通过本程序呼叫过的联系人 */
	public List<Record> getCommonFriend() {
		List<Record> list = new ArrayList<Record>();
		for (Record rec : DBHelper.getInstance().queryContacts()) {
			if (rec.getCallTimes() > 0) {
				list.add(rec);
			}
		}
		Collections.sort(list, new RecordCallTimesComp());
		return list;
	}

	/** 每次一个新列表 */
	public List<Record> getCallLog() {
		return DBHelper.getInstance().queryCallLog();
	}

	public void addCallTimes(String phone) {
		DBHelper.getInstance().addCallTimes(phone);
	}

	public void sendContactsToServer() {
		for (Record rec : DBHelper.getInstance().queryContacts()) {
			User.getInstance().sendMessage(new ContactOut(Const.formatPhone(rec.getPhone())));
		}
		User.getInstance().sendMessage(new ContactFinish());
	}

	/** 服务器的回答: 存下并标记已读入的联系人 */
	public void setContact(String phone, int isUser) {
		DBHelper.getInstance().setContact(phone, isUser);
		phone = Const.formatPhone(phone);
		for (Record rec : getContacts()) {
			if (Const.formatPhone(rec.getPhone()).equals(phone)) {
				rec.setIsUser(isUser);
			}
		}
	}
}
