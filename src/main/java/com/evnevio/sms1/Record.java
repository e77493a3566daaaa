package com.evnevio.sms1;

/**
 * One row of a list: a conversation, a message, a contact or a call-log entry.
 */
public class Record {
	private Long id;
	private long threadId;
	private String name;
	private String phone;
	private String content;
	private String time; // yyyy-MM-dd HH:mm:ss
	private int isUser; // 1: the number uses this service
	private int callTimes;

	public Record(Long id, long threadId, String name, String phone, String content,
			String time, int isUser, int callTimes) {
		this.id = id;
		this.threadId = threadId;
		this.name = name;
		this.phone = phone;
		this.content = content;
		this.time = time;
		this.isUser = isUser;
		this.callTimes = callTimes;
	}

	public Long getId() {
		return id;
	}

	public long getThreadId() {
		return threadId;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getIsUser() {
		return isUser;
	}

	public void setIsUser(int isUser) {
		this.isUser = isUser;
	}

	public int getCallTimes() {
		return callTimes;
	}
}
