package com.evnevio.net;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.evnevio.core.User;
import com.evnevio.core.UserHandler;
import com.evnevio.net.in.ChatOk;
import com.evnevio.net.in.ChatResponseOffLine;
import com.evnevio.net.in.ChatResponseOnLine;
import com.evnevio.net.in.ConfirmMessageIn;
import com.evnevio.net.in.ContactConfirmIn;
import com.evnevio.net.in.CreatePassBackIn;
import com.evnevio.net.in.CreatePassFailIn;
import com.evnevio.net.in.DisconnectIn;
import com.evnevio.net.in.HeartBeatIn;
import com.evnevio.net.in.LoginReturnMsg;
import com.evnevio.net.in.LoginTokenFailure;
import com.evnevio.net.in.LoginTokenSuc;
import com.evnevio.net.in.MessageIn;
import com.evnevio.net.in.NoPassBackIn;
import com.evnevio.net.in.ReceiveMessageSmsIn;
import com.evnevio.net.in.SetSip;
import com.evnevio.net.in.SingleContactIn;
import com.evnevio.net.in.VerifyTokenIn;
import com.evnevio.net.out.ClientHeart;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用唯一的TCP连接: 连接User的目标服务器, 发送User队列中的包, 读取服务器发来的包.
 * 每个服务实例有自己的连接, 停止服务即关闭连接.
 */
public class MessageService extends Service {
	private static final String TAG = "MessageService";
	private final IBinder binder = new LocalBinder();
	private ExecutorService executor;
	private volatile Socket socket;
	private volatile DataOutputStream out;
	private String connIp;
	private int connPort;
	private int connType;
	private volatile boolean closed;

	public class LocalBinder extends Binder {
		public MessageService getService() {
			return MessageService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		UserHandler.getInstance(); // Handler在主线程创建
		executor = Executors.newSingleThreadExecutor();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		sendMessage();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		synchronized (this) {
			closed = true;
			closeSocket();
		}
		UserHandler.getInstance().removeMessages(1, this); // 丢掉尚未处理的本连接状态
		executor.shutdown();
		super.onDestroy();
	}

	/** 在主线程取出User队列中的包, 交给发送线程: 先按需连接, 再依次写出 */
	public void sendMessage() {
		User user = User.getInstance();
		final String ip = user.getTargetIp();
		final int port = user.getTargetPort();
		int type = 1;
		if (!user.getToken().trim().equals("")) {
			type = 3;
		} else if (ip.equals(user.getCatIp()) && port == user.getCatPort()) {
			type = 2;
		}
		final int ctype = type;
		final List<Protocol> msgs = new ArrayList<Protocol>();
		for (Protocol p = user.getOutMsg(); p != null; p = user.getOutMsg()) {
			msgs.add(p);
		}
		executor.execute(new Runnable() {
			public void run() {
				if (socket == null || !ip.equals(connIp) || port != connPort) {
					connect(ip, port, ctype);
				}
				for (Protocol p : msgs) {
					send(p);
				}
			}
		});
	}

	private void connect(String ip, int port, int type) {
		final Socket s = new Socket();
		synchronized (this) {
			if (closed) {
				return;
			}
			closeSocket();
			socket = s;
			connIp = ip;
			connPort = port;
			connType = type;
		}
		report(1, 2, type, this);
		try {
			s.connect(new InetSocketAddress(ip, port), 15000);
			final DataInputStream in = new DataInputStream(s.getInputStream());
			out = new DataOutputStream(s.getOutputStream());
			report(1, 3, type, this);
			new Thread(new Runnable() {
				public void run() {
					readLoop(s, in);
				}
			}, TAG).start();
		} catch (IOException e) {
			Log.e(TAG, "connect " + ip + ":" + port + " error", e);
			lost(s, "连接服务器失败");
		}
	}

	private void send(Protocol p) {
		boolean ok = false;
		DataOutputStream o = out;
		if (o != null) {
			int n = o.size();
			((ProtocolOutAdapter) p).write(o); // 包自己捕获异常, 写出的字节数说明是否成功
			ok = o.size() > n;
		}
		if (!ok && p instanceof ClientHeart) {
			if (closed) {
				return; // 服务已停止(重连已在进行): 心跳写不出不说明连接断开, 不报告结果, 以免再次重连
			}
			lost(socket, null); // 心跳写不出: 连接已断, 先报告断开再重连
			report(6, -2, 0, null);
		}
		p.setResult(ok);
		UserHandler.getInstance().obtainMessage(3, p).sendToTarget();
	}

	private void readLoop(Socket s, DataInputStream in) {
		try {
			while (true) {
				int pri = in.readByte();
				int sec = in.readByte();
				ProtocolInAdapter p = create(pri, sec);
				if (p == null) {
					Log.e(TAG, "unknown packet " + pri + "/" + sec);
					continue;
				}
				p.read(in);
				UserHandler.getInstance().obtainMessage(2, p).sendToTarget();
			}
		} catch (IOException e) {
			lost(s, "服务器断开连接");
		}
	}

	/** 连接失败或断开: 关闭连接并报告状态4; 自己关闭的连接不报告 */
	private synchronized void lost(Socket s, String toast) {
		if (closed || s != socket || s == null) {
			return;
		}
		closeSocket();
		report(1, 4, connType, this);
		if (toast != null) {
			report(4, 0, 0, toast);
		}
	}

	private void closeSocket() {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				Log.e(TAG, "close error", e);
			}
		}
		socket = null;
		out = null;
	}

	private synchronized void report(int what, int arg1, int arg2, Object obj) {
		if (!closed) {
			UserHandler.getInstance().obtainMessage(what, arg1, arg2, obj).sendToTarget();
		}
	}

	private static ProtocolInAdapter create(int pri, int sec) {
		switch (pri << 8 | sec) {
		case 31 << 8 | 31: return new LoginReturnMsg();
		case 11 << 8 | 3: return new VerifyTokenIn();
		case 2 << 8 | 2: return new HeartBeatIn();
		case 1 << 8 | 3: return new MessageIn();
		case 11 << 8 | 8: return new ReceiveMessageSmsIn();
		case 2 << 8 | 5: return new NoPassBackIn();
		case 2 << 8 | 3: return new CreatePassBackIn();
		case 8 << 8 | 8: return new DisconnectIn();
		case 2 << 8 | 4: return new CreatePassFailIn();
		case 1 << 8 | 4: return new LoginTokenFailure();
		case 11 << 8 | 4: return new LoginTokenSuc();
		case 3 << 8 | 6: return new ConfirmMessageIn();
		case 1 << 8 | 5: return new ChatResponseOffLine();
		case 1 << 8 | 2: return new ChatResponseOnLine();
		case 1 << 8 | 8: return new ChatOk();
		case 4 << 8 | 4: return new ContactConfirmIn();
		case 4 << 8 | 5: return new SingleContactIn();
		case 1 << 8 | 9: return new SetSip();
		}
		return null;
	}
}
