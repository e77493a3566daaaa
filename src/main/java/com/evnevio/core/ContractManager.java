package com.evnevio.core;

import com.evnevio.net.out.ContractFinish;
import com.evnevio.net.out.ContractOut;
import com.evnevio.sms1.Record;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Contacts and call log for the tabs. The server's answers and the call counts are kept in
 * DBHelper's database, since the server sends them only once.
 */
public class ContractManager {
	private static ContractManager _inst;

	public static ContractManager getInstance() {
		if (_inst == null) {
			_inst = new ContractManager();
		}
		return _inst;
	}

	/** 读入电话本 */
	public void init() {
		User.getInstance().updateContactors();
	}

	public List<Record> getContracts() {
		return User.getInstance().getContactors();
	}

	/** 使用本服务的联系人 */
	public List<Record> getMyFriend() {
		List<Record> list = new ArrayList<Record>();
		for (Record rec : getContracts()) {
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

	public void sendContractorToServer() {
		for (Record rec : DBHelper.getInstance().queryContacts()) {
			User.getInstance().sendMessage(new ContractOut(Const.formatPhone(rec.getPhone())));
		}
		User.getInstance().sendMessage(new ContractFinish());
	}

	/** 服务器的回答: 存下并标记已读入的联系人 */
	public void setContract(String phone, int isUser) {
		DBHelper.getInstance().setContract(phone, isUser);
		phone = Const.formatPhone(phone);
		for (Record rec : getContracts()) {
			if (Const.formatPhone(rec.getPhone()).equals(phone)) {
				rec.setIsUser(isUser);
			}
		}
	}
}
