/*
 * Holds the client's single shared session and turns user actions into protocol messages, SMS or
 * SIP calls. The session covers login data, connection state, the outgoing message queue and
 * cached record lists. Outgoing protocol messages go through sendMessage, which accepts them only
 * while state is 3. It queues them for getOutMsg to poll and keeps them in sendedMap by their sent
 * key, so resultSendedMap can react to the outcome. When the network path refuses or fails a chat
 * message, it falls back to SMS through sendSms, and the message is still stored through DBHelper.
 * Phone and password are kept in private files, while UserHandler writes the connection state and
 * type that drive the login choice, the titles and the status notification.
 */
package com.evnevio.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.SmsManager;
import android.util.Log;
import android.widget.Toast;

import com.evnevio.net.MessageService;
import com.evnevio.net.Protocol;
import com.evnevio.net.in.ChatResponseOnLine;
import com.evnevio.net.out.ChatRequest;
import com.evnevio.net.out.ChatResponse;
import com.evnevio.net.out.ClientHeart;
import com.evnevio.net.out.LoginOut;
import com.evnevio.net.out.MessageOut;
import com.evnevio.net.out.NoPassLoginOut;
import com.evnevio.net.out.SecondCreatePassOut;
import com.evnevio.net.out.VerifyTokenOut;
import com.evnevio.sms1.Chat;
import com.evnevio.sms1.Progress;
import com.evnevio.sms1.R;
import com.evnevio.sms1.Record;
import com.evnevio.sms1.ScheduleManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.obvelia.sipua.ui.PSTN;
import org.obvelia.sipua.ui.Receiver;
import org.obvelia.sipua.ui.Obvelia;

public class User {
	private MessageService messageService;
	/**
	 * FIFO of protocol messages waiting to be sent; setOutMsg fills it and getOutMsg drains it,
	 * and poll returns null when it is empty.
	 */
	private Queue<Protocol> msgQueue = new LinkedList<Protocol>();
	/**
	 * Messages handed to sendMessage, keyed by getSendedKey; a later message with the same key
	 * replaces the earlier one, and resultSendedMap removes each entry once its result arrives.
	 */
	private Map<Integer, Protocol> sendedMap = new HashMap<Integer, Protocol>();
	private Context currentContext;
	private static User _inst;
	private List<Record> conversationRecords = new LinkedList<Record>();
	private List<Record> callLogs = new ArrayList<Record>();
	private List<Record> contactors = new ArrayList<Record>();
	private List<Record> messageList = new ArrayList<Record>();
	private String phone;
	private String password;
	private String token;
	private String randomNumStr;		// 获取密码随机验证码
	private String catPhone; // 猫的号码
	/**
	 * Used by sendService: once the bind completes, the bound service is asked to send, so
	 * messages queued before the bind get flushed.
	 */
	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Get the MessageService instance and flush queued messages
			MessageService.LocalBinder binder = (MessageService.LocalBinder) service;
			binder.getService().sendMessage();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
		}
	};
	private static final String TAG = "User";
	/**
	 * Link type: 1, 2 and 3 are labelled dispatch, cat and winsock in getConnectStateDesc; it is
	 * set by UserHandler message 1.
	 */
	private int connectType;
	private String targetIp;
	private int targetPort;
	/**
	 * Connection state 0 to 4 (None, Listen, Connecting, Connected, Failure in
	 * getConnectStateDesc); only 3 counts as connected.
	 */
	private int state;
	private String catIp;
	private int catPort;
	/**
	 * Number for the current online call: set by sendChatRequest and sendChatResponse, and dialled
	 * by callPhoneOnLine.
	 */
	private String receiveCallPhone;
	/**
	 * True between setSip and cutSip; it selects the on-call status notification.
	 */
	private boolean onSipCall;
	/**
	 * Time in ms of the last message from the chat service, null until one arrives; isOnLine reads
	 * it.
	 */
	private Long lastReceiveTime;

	/**
	 * Lazy singleton; the first call builds the instance, which runs init.
	 */
	public static User getInstance() {
		if (_inst == null) {
			_inst = new User();
		}
		return _inst;
	}

	private User() {
		init();
	}

	private void initBasic() {
		phone="";
		password="";
		// Code sent by SMS in sendSmsForPass and carried by SecondCreatePassOut; it is made once
		// here, so reconnect keeps the same value.
		randomNumStr = Const.genRandomNum(8);
	}
	
	/**
	 * Clears only the server-session fields; phone, password and the random code survive, so
	 * reconnect can log in again from them.
	 */
	public void initExtension() {
		token="";
		catPhone="";
		catIp="";
		targetIp="";
	}
	
	public void init() {
		 initBasic();
		 initExtension();
	}

	public void makeToast(String prompt) {
		if (currentContext != null) {
			Toast.makeText(currentContext, prompt, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Picks the login message once the link is up (UserHandler calls this on state 3). The four
	 * checks cover each pairing of a blank or non-blank password with the token or cat IP:
	 * password and no token gives LoginOut; password and token gives VerifyTokenOut; no password
	 * and no cat IP gives NoPassLoginOut; no password but a cat IP gives SecondCreatePassOut with
	 * randomNumStr. getPassword may read pass.txt, so a stored password counts even when the field
	 * is blank.
	 */
	public void switchServer() {
		String phone;
		String version = "1.0";
		if(!getPassword().trim().equals("")&&token.trim().equals("")){
				phone=getPhone();
				LoginOut loginOut = new LoginOut(phone, version);
				sendMessage(loginOut);
		}
		if(!getPassword().trim().equals("")&&!token.trim().equals("")){
			VerifyTokenOut out=new VerifyTokenOut(getToken(),getPhone(),getPassword());
			sendMessage(out);
		}
		if(getPassword().trim().equals("")&&catIp.trim().equals("")){
			NoPassLoginOut noPass=new NoPassLoginOut();
			sendMessage(noPass);
		}
		if(getPassword().trim().equals("")&&!catIp.trim().equals("")){
			SecondCreatePassOut secondPass=new SecondCreatePassOut(randomNumStr);
			sendMessage(secondPass);
		}
	}

	/**
	 * Only state 3 counts; the link type is not checked here.
	 */
	private boolean isConnected() {
		if (state == 3) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Connected (state 3) over the winsock link (type 3); this gates heartbeat reconnects, the
	 * status notification and online call requests.
	 */
	public boolean isConnectedOnWinsocket() {
		if (state == 3 && connectType == 3) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Builds an English status, e.g. state 3 with type 1 gives "Connected dispatch"; unknown codes
	 * add nothing, so state 9 with type 7 gives an empty string.
	 */
	public String getConnectStateDesc() {
		String desc = "";
		switch (state) {
		case 0:
			desc = "None";
			break;
		case 1:
			desc = "Listen";
			break;
		case 2:
			desc = "Connectiong";
			break;
		case 3:
			desc = "Connected";
			break;
		case 4:
			desc = "Failure";
			break;
		default:
		}
		switch (connectType) {
		case 1:
			desc += " dispatch";
			break;
		case 2:
			desc += " cat";
			break;
		case 3:
			desc += " winsock";
			break;
		default:

		}		
		
		return desc;
	}
	
	public void startService() {
		if (currentContext != null) {
			Intent serviceInt = new Intent(currentContext, MessageService.class);
			currentContext.startService(serviceInt);
		}
	}

	/**
	 * Any exception here, such as one from a null currentContext, is only logged, so the caller
	 * carries on.
	 */
	public void stopService() {
		try {
			Intent serviceInt = new Intent(currentContext, MessageService.class);
			currentContext.stopService(serviceInt);
		} catch (Exception e) {
			Log.e(TAG, "Const stopService error", e);
		}
	}

	/**
	 * Restarts the service for a new target: it is stopped first, and the fields are set before
	 * the restart so the new address and port are in place when it starts. Does nothing without a
	 * context.
	 */
	public void connectServer(String targetIp, int targetPort) {
		if (currentContext != null) {
			stopService();
			this.targetIp = targetIp;
			this.targetPort = targetPort;
			startService();
		}
	}

	/**
	 * Handles the result of an earlier send, matched through the sent key; results with no
	 * matching entry are ignored. A failed chat message is resent as SMS and stored again with an
	 * "(短信发送)" suffix, and a failed heartbeat while on winsock triggers reconnect.
	 */
	public void resultSendedMap(Protocol msg) {
		int key = msg.getSendedKey();
		Protocol sended = sendedMap.get(key);
		if (sended != null) {
			if (sended instanceof MessageOut) {
				MessageOut outMsg = (MessageOut) msg;
				if (msg.isResult()) {
					// 网络发送成功: sendChatMsg 排队时已保存该消息
				} else {
					sendSms(outMsg.getReceivePhone(), outMsg.getMessage());
					selfMessage(outMsg.getReceiveName(), outMsg
							.getReceivePhone(), outMsg.getMessage() + "\n(短信发送)");
				}
			} else if (sended instanceof ClientHeart) {
				if (!msg.isResult() && isConnectedOnWinsocket()) {
					reconnect();
				}
			}
			// Removed in every matched case, so a duplicate result finds nothing and sendedMap
			// does not grow with answered messages.
			sendedMap.remove(key);
		}
	}

	private void putSendedMap(Protocol msg) {
		int key = msg.getSendedKey();
		sendedMap.put(key, msg);
	}

	/**
	 * Binds instead of starting the service; mServiceConnection then triggers the send.
	 */
	private void sendService() {
		if (currentContext != null) {
			Intent intent = new Intent();
			intent.setClass(currentContext, MessageService.class);
			currentContext.bindService(intent, mServiceConnection,
					Context.BIND_AUTO_CREATE);
		}
	}

	/**
	 * Returns false for null or while not in state 3, so callers can fall back (sendChatMsg
	 * switches to SMS). Accepted messages are queued, recorded for resultSendedMap, and then the
	 * service is started.
	 */
	public boolean sendMessage(Protocol outMsg) {
		boolean sent = false;
		if (outMsg != null && isConnected()) {
			setOutMsg(outMsg);
			putSendedMap(outMsg);
			startService();
			sent = true;
		} else {
			sent = false;
		}
		return sent;
	}

	/**
	 * Stores an incoming message under the name from Const.getNameByPhone with type 1 (selfMessage
	 * uses 2 for sent ones), and plays the sound only if the save succeeded.
	 */
	public void receiverMessage(String phone, String message) {
		String name = Const.getNameByPhone(currentContext, phone);
		boolean result = DBHelper.getInstance().save(name, phone, message,
				1);
		if (result) {
			playSmsSound();
		}
	}

	private void playSmsSound() {
		try {
			// Each call uses its own player, released in the completion listener once the sound
			// ends.
			MediaPlayer mp = new MediaPlayer();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer player) {
					player.release();
				}
			});
			mp.reset();
			mp.setDataSource(currentContext, RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			mp.prepare();
			mp.start();
		} catch (Exception e) {
			Log.e(TAG, "User playSmsSound error: ", e);
		}

	}

	/**
	 * Sends the random code by SMS to the cat number, then schedules a follow-up 20000 ms (20 s)
	 * later through ScheduleManager.
	 */
	public void sendSmsForPass() {
		sendSms(catPhone, randomNumStr);
		makeToast("正在生成密码，请稍候...");			
		ScheduleManager.getInstance().scheduleFixed(20000L);
	}

	/**
	 * Posts the connection-status notification with id 0, while setInfoBar uses id 1, so a chat
	 * notice never replaces it. Icon and text follow onSipCall first, then whether the winsock
	 * link is up.
	 */
	public void setNotificationState() {
		if (currentContext != null) {
			NotificationManager mNotificationMgr = (NotificationManager) currentContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();
			Intent intt = new Intent(currentContext, Obvelia.class);
			Bundle bund = new Bundle();
			intt.putExtras(bund);
			PendingIntent contentIntent = PendingIntent.getActivity(
					currentContext, 0, intt, PendingIntent.FLAG_UPDATE_CURRENT);
			if (onSipCall) {
				// The icon is kept in a scratch Notification only to hand it to the builder, which
				// creates the object actually posted.
				notification.icon = R.drawable.sym_presence_available;
				notification = new Notification.Builder(currentContext).setSmallIcon(notification.icon)
						.setContentTitle(currentContext.getString(R.string.app_name))
						.setContentText(currentContext.getString(R.string.on_sip_call))
						.setContentIntent(contentIntent).build();
			} else {
				if (User.getInstance().isConnectedOnWinsocket()) {
					notification.icon = R.drawable.sym_presence_idle;
					notification = new Notification.Builder(currentContext).setSmallIcon(notification.icon)
						.setContentTitle(currentContext.getString(R.string.app_name))
						.setContentText(currentContext.getString(R.string.connect_suc))
						.setContentIntent(contentIntent).build();
				} else {
					notification.icon = R.drawable.sym_presence_away;
					notification = new Notification.Builder(currentContext).setSmallIcon(notification.icon)
						.setContentTitle(currentContext.getString(R.string.app_name))
						.setContentText(currentContext.getString(R.string.connect_failure))
						.setContentIntent(contentIntent).build();
				}
			}

			// FLAG_INSISTENT makes any sound repeat until the notification is cancelled or opened.
			notification.flags |= Notification.FLAG_INSISTENT;
			mNotificationMgr.notify(0, notification);
		}
	}

	public void showConState() {
	}

	/**
	 * Chinese counterpart of getConnectStateDesc, formatted type:state, e.g. type 3 and state 3
	 * give "聊天:已经连接"; unknown codes leave their part empty, so the worst case is ":".
	 */
	public String getTitle() {
		String msg = "";
		switch (state) {
		case 0:
			msg = "无连接";
			break;
		case 1:
			msg = "连接监听";
			break;
		case 2:
			msg = "正在连接";
			break;
		case 3:
			msg = "已经连接";
			break;
		case 4:
			msg = "连接失败";
			break;
		default:
		}
		String ser = "";

		switch (connectType) {
		case 1:
			ser = "分配";
			break;
		case 2:
			ser = "短信猫";
			break;
		case 3:
			ser = "聊天";
			break;
		default:
		}

		return ser + ":" + msg;
	}

	/**
	 * Reads the layout writeConfig writes: the first byte gives the length, then that many UTF-8
	 * bytes follow. Returns "" on any failure, such as a missing file, so getPhone and getPassword
	 * try again on later calls.
	 */
	public String readConfig(String path) {
		// 打开输入流
		FileInputStream fIn = null;
		String data = "";
		try {
			fIn = currentContext.openFileInput(path);
			
			// read() returns -1 on an empty file; the negative array size then throws into the
			// catch and the result stays empty.
			int length = fIn.read();// 读取要读取多少字节
			byte[] b = new byte[length];// 创建指定大小的数组
			fIn.read(b);// 读取数据
			data = new String(b, "UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "User readConfigure file:");
			
		} finally {
			try {
				if (fIn != null) {
					fIn.close();
				}
			} catch (IOException e) {
				Log.e(TAG, "User readConfigure close() file:");
			}
		}
		return data;
	}

	
	/**
	 * Overwrites the private file with a one-byte length followed by the UTF-8 bytes, the layout
	 * readConfig expects.
	 */
	public void writeConfig(String path, String data) {
		// 创建文件输出流对象
		FileOutputStream dos = null;
		try {
			dos = currentContext.openFileOutput(path, Context.MODE_PRIVATE);// 打开输出流
		} catch (FileNotFoundException e) {
			Log.e(TAG, "User writeConfigure exception: ");
		}
		try {
			byte chaByte[] = data.getBytes("UTF-8");

			dos.write(chaByte.length);
			dos.write(chaByte);
			
		} catch (IOException e) {
			Log.e(TAG, "User writeConfigure exception:");
		} finally {
			try {
				if (dos != null) {
					dos.close();
				}
			} catch (Exception e) {
				Log.e(TAG, "User writeConfigure close() exception",e);
			}
		}
	}

	public String getCatPhone() {
		return catPhone;
	}

	public void setCatPhone(String catPhone) {
		this.catPhone = catPhone;
	}

	/**
	 * Loads pass.txt lazily while the field is empty; because readConfig gives "" on failure, a
	 * missing file is read again on every call.
	 */
	public String getPassword() {
		if(password.equals("")){
			password = readConfig("pass.txt");
		}		
		return password;
	}
	

	/**
	 * Persists the value too, so the password survives restarts.
	 */
	public void setPassword(String password) {
		this.password = password;
		writeConfig("pass.txt", this.password);
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Context getCurrentContext() {
		return currentContext;
	}

	public void setCurrentContext(Context currentContext) {
		this.currentContext = currentContext;
	}

	/**
	 * Same lazy load as getPassword, but from phone.txt.
	 */
	public String getPhone() {
		if(phone.equals("")){
			phone = readConfig("phone.txt");
		}		
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
		writeConfig("phone.txt", this.phone);
	}

	/**
	 * Takes the oldest queued message, or null when none is waiting.
	 */
	public Protocol getOutMsg() {
		Protocol outMsg;
		try {
			outMsg = msgQueue.poll();
		} catch (Exception e) {
			Log.e(TAG, "get out msg error", e);
			outMsg = null;
		}
		return outMsg;
	}

	public void setOutMsg(Protocol outMsg) {
		try {
			msgQueue.offer(outMsg);
		} catch (Exception e) {
			Log.e(TAG, "set out msg error", e);
		}
	}

	public int getConnectType() {
		return connectType;
	}

	public void setConnectType(int connectType) {
		this.connectType = connectType;
	}

	/**
	 * 获得连接的目标IP
	 */
	public String getTargetIp() {
		return targetIp;
	}

	public void setTargetIp(String targetIp) {
		this.targetIp = targetIp;
	}

	public int getTargetPort() {
		return targetPort;
	}

	public void setTargetPort(int targetPort) {
		this.targetPort = targetPort;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getCatIp() {
		return catIp;
	}

	public void setCatIp(String catIp) {
		this.catIp = catIp;
	}

	public int getCatPort() {
		return catPort;
	}

	public void setCatPort(int catPort) {
		this.catPort = catPort;
	}

	/**
	 * Blank or whitespace-only messages are dropped. Otherwise a MessageOut goes out with receive
	 * IP "0" and the formatted number. If sendMessage refuses it, the raw number gets an SMS
	 * instead. Both paths store the outgoing copy through selfMessage.
	 */
	public void sendChatMsg(String receiverName, String receiverPhone,
			String message) {
		if (!message.trim().equals("")) {
			boolean isSended = false;
			String formatPhone = Const.formatPhone(receiverPhone);
			String tempReceiveIp="0";
			MessageOut outMsg = new MessageOut(getPhone(), message,
					tempReceiveIp, formatPhone, receiverName);
			isSended = sendMessage(outMsg);
			if (isSended) {
				selfMessage(receiverName, receiverPhone, message);
			} else {
				sendSms(receiverPhone, message);
				selfMessage(receiverName, receiverPhone, message);
			}
		}
	}

	public void selfMessage(String receiverName, String receiverPhone,
			String readMessage) {
		DBHelper.getInstance().save(receiverName, receiverPhone, readMessage,
				2);
	}

	/**
	 * Numbers without a leading "+" get +86, e.g. "13800000000" becomes "+8613800000000". Null
	 * content sends nothing. Text over 70 characters is split with divideMessage and each part
	 * sent as its own SMS, and send errors are only logged.
	 */
	public void sendSms(String phone, String content) {
		if (!phone.startsWith("+")) {
			phone = "+86" + phone;
		}
		try {
			if (content != null) {
				SmsManager smsManager = SmsManager.getDefault();
				PendingIntent pitent = PendingIntent.getBroadcast(currentContext, 0, new Intent(), 0);
				
				if (content.length() > 70) {
					List<String> con = smsManager.divideMessage(content);

					for (String co : con) {
						smsManager.sendTextMessage(phone, null, co, pitent,
								null);
					}
				} else {
					smsManager.sendTextMessage(phone, null, content, pitent,
							null);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "sendSms Exception", e);
		}
	}

	/**
	 * Drops the session fields and restarts the service against the fixed dispatch address. When
	 * state 3 is reported again, switchServer then sends LoginOut or NoPassLoginOut, because token
	 * and cat IP are blank unless something sets them meanwhile.
	 */
	public void reconnect() {
		initExtension();
		connectServer("dispatch.example", 1234);
	}

	/**
	 * Posts a chat notice with id 1 whose tap opens Chat with receiveName and receivePhone extras;
	 * with request code 0 and FLAG_UPDATE_CURRENT, a newer notice updates the extras of the
	 * pending intent already handed out.
	 */
	public void setInfoBar(String receiveName, String receiveMessage, String receivePhone, Context context) {
		try {
			NotificationManager mNotificationManager = (NotificationManager) currentContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			int icon = R.drawable.icon22;
			CharSequence tickerText = null;
			long when = System.currentTimeMillis();
			Notification notification = new Notification(icon, tickerText, when);
			notification.defaults = Notification.DEFAULT_SOUND;
			 notification.flags |= Notification.FLAG_AUTO_CANCEL;
			Intent intt = new Intent(User.getInstance().getCurrentContext(),
					Chat.class);
			Bundle bund = new Bundle();
			bund.putString("receiveName", receiveName);
			bund.putString("receivePhone", receivePhone);
			intt.putExtras(bund);
			PendingIntent contentIntent = PendingIntent.getActivity(User
					.getInstance().getCurrentContext(), 0, intt,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification = new Notification.Builder(context).setSmallIcon(icon).setWhen(when)
					.setDefaults(notification.defaults).setContentTitle(receiveName)
					.setContentText(receiveMessage).setContentIntent(contentIntent).build();
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(1, notification); // 0 是连接状态的通知
		} catch (Exception e) {
			Log.e(TAG, "User setInfoBar error:", e);
		}
	}

	/**
	 * Without the winsock link, message 9 dismisses the progress dialog and the number is dialled
	 * over PSTN. Otherwise a ChatRequest with the formatted number is sent, and the raw number is
	 * kept for callPhoneOnLine.
	 */
	public void sendChatRequest(String receivePhone) {
		if (!isConnectedOnWinsocket()) {
			UserHandler.getInstance().obtainMessage(9).sendToTarget();
			normalCall(receivePhone);
		} else {
			String formatPhone = Const.formatPhone(receivePhone);
			receiveCallPhone = receivePhone;
			ChatRequest msg = new ChatRequest(formatPhone);
			sendMessage(msg);
		}
	}

	public void normalCall(String phone) {
		ContactManager.getInstance().addCallTimes(phone);
		PSTN.callPSTN("sip:" + phone);
	}

	/**
	 * Answers an online call request by echoing its A phone, IP, SIP address, SIP password, B
	 * phone and flag, then keeps the B phone for callPhoneOnLine.
	 */
	public void sendChatResponse(ChatResponseOnLine msg) {
		ChatResponse response = new ChatResponse();
		response.setAPhone(msg.getAPhone());
		response.setAAddress(msg.getAIp());
		response.setASipAddress(msg.getSipIp());
		response.setASipPass(msg.getSipPass());
		response.setBPhone(msg.getBPhone());
		response.setFlag(msg.getFlag());
		sendMessage(response);
		receiveCallPhone = msg.getBPhone();
	}

	/**
	 * Stores the SIP credentials in the default shared preferences, then halts and restarts the
	 * engine after the commit. onSipCall switches the status notification to the on-call state.
	 */
	public void setSip(String userName, String userPass, String address) {
		SharedPreferences mPreferences = PreferenceManager
				.getDefaultSharedPreferences(currentContext);
		SharedPreferences.Editor edit = mPreferences.edit();
		edit.putString("username", userName);
		edit.putString("password", userPass);
		edit.putString("server", address);
		edit.commit();
		Receiver.engine(currentContext).halt();
		Receiver.engine(currentContext).StartEngine();
		onSipCall = true;
		setNotificationState();
	}

	/**
	 * Reverse of setSip: closes the progress dialog, stops the engine and restores the
	 * connection-status notification.
	 */
	public void cutSip() {
		Progress.getInstance().dismiss();
		Receiver.engine(currentContext).halt();
		onSipCall = false;
		setNotificationState();
	}

	public void callPhoneOnLine() {
		if (currentContext != null) {
			ContactManager.getInstance().addCallTimes(receiveCallPhone);
			callSip(receiveCallPhone);
		}
	}

	public void callSip(String target) {
		Receiver.engine(currentContext).call(target, true);
	}

	public void setLastReceiveTime(Long lastReceiveTime) {
		this.lastReceiveTime = lastReceiveTime;
	}

	/**
	 * True when the last chat-service message arrived at most 5400000 ms (90 minutes) ago; false
	 * if none has arrived yet.
	 */
	public boolean isOnLine() {
		Date now = new Date();
		Long nowTime=now.getTime();
		
		if(lastReceiveTime!=null&&nowTime-lastReceiveTime<=5400000L){
			return true;
		}
		else{
			 return false;
		}

	}

	public List<Record> getMessageList() {
		return messageList;
	}

	/**
	 * Duplicate check for addMessageList, by id value; two null ids count as equal.
	 */
	private boolean hasRec(Record rec) {
		Iterator<Record> it = messageList.iterator();
		while (it.hasNext()) {
			Record re = it.next();
			// compare id values, not Long references
			if (re.getId() == null ? rec.getId() == null : re.getId().equals(rec.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds only records whose id is not already listed, so repeated loads do not duplicate
	 * entries.
	 */
	public void addMessageList(Record rec) {
		if (!hasRec(rec)) {
			messageList.add(rec);
		}
	}

	public int getMessageListSize() {
		return messageList.size();
	}

	public void addRecord(Record rec) {
		conversationRecords.add(rec);
	}

	/**
	 * Replaces the list reference itself; later addRecord calls go into the list passed here.
	 */
	public void setRecords(List<Record> records) {
		this.conversationRecords = records;
	}

	/**
	 * Matches on record id, while getConversations matches on thread id.
	 */
	public boolean hasSameConversation(int id) {
		Iterator<Record> it = conversationRecords.iterator();
		while (it.hasNext()) {
			Record rec = it.next();
			if (rec.getId() == id) {

				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the first record whose thread id matches, or null.
	 */
	public Record getConversations(int conId) {
		Iterator<Record> it = conversationRecords.iterator();
		while (it.hasNext()) {
			Record rec = it.next();
			if (rec.getThreadId() == conId) {

				return rec;
			}
		}
		return null;
	}

	public String getReceivePhone() {
		return receiveCallPhone;
	}

	public void updateContactors() {
		contactors = DBHelper.getInstance().queryContacts();
	}

	public List<Record> getContactors() {
		return contactors;
	}

	public List<Record> getConversationRecords() {
		return conversationRecords;
	}

	/**
	 * Only asks DBHelper to run the query; no list in this class is assigned here.
	 */
	public void updateConversation(boolean isAll) {
		DBHelper.getInstance().queryLimit(isAll);
	}

	public List<Record> getCallLog() {
		return callLogs;
	}
	
	public void updateCallLog() {
		callLogs = DBHelper.getInstance().queryCallLog();
	}


}
