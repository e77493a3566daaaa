/*
 * Stand-in for the app's servers: the dispatch/login server (port 1234), the SMS cat (the device
 * that receives the phone's password SMS and makes the password) and the chat server. Plain Java,
 * loopback only. It speaks the byte layouts of com.evnevio.net.out (what it reads) and
 * com.evnevio.net.in (what it writes): two type bytes, then fields each one length byte + bytes.
 */
package com.evnevio.stubs;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class ServerStandIn {
	public static final int DISPATCH_PORT = 1234;
	private static final int DISPATCH = 1 << 16, CAT = 2 << 16, CHAT = 3 << 16;

	private final String catPhone = "13900000000";
	private final Random random = new Random();
	private final Map<String, String> accounts = new ConcurrentHashMap<>(); // phone -> password
	private final Map<String, String> tokens = new ConcurrentHashMap<>(); // token -> phone
	private final Map<String, String> smsNumbers = new ConcurrentHashMap<>(); // number -> phone
	private final Map<String, String> sipPasswords = new ConcurrentHashMap<>();
	private final Set<String> loggedIn = ConcurrentHashMap.newKeySet();
	private final Map<String, Conn> online = new ConcurrentHashMap<>();
	private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
	private ServerSocket dispatch, cat, chat;
	private String host;
	private Timer timer;
	private static final long HEART_PERIOD = 60000;

	/** One client connection; phone is set once it passed VerifyTokenOut on the chat server. */
	private static class Conn {
		final Socket socket;
		final DataInputStream in;
		volatile String phone;

		Conn(Socket socket) throws IOException {
			this.socket = socket;
			in = new DataInputStream(socket.getInputStream());
		}

		String addr() {
			return socket.getInetAddress().getHostAddress();
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	public synchronized void start() throws IOException {
		InetAddress lo = InetAddress.getLoopbackAddress();
		dispatch = bind(lo, DISPATCH_PORT);
		cat = bind(lo, 0);
		chat = bind(lo, 0);
		host = dispatch.getInetAddress().getHostAddress();
		accept(dispatch, DISPATCH);
		accept(cat, CAT);
		accept(chat, CHAT);
		timer = new Timer("heartbeat", true);
		timer.schedule(new TimerTask() {
			public void run() {
				sendHeartBeat();
			}
		}, HEART_PERIOD, HEART_PERIOD);
	}

	public synchronized void stop() {
		timer.cancel();
		for (ServerSocket s : new ServerSocket[] { dispatch, cat, chat }) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
		for (Conn c : conns) {
			c.close();
		}
	}

	private static ServerSocket bind(InetAddress lo, int port) throws IOException {
		ServerSocket s = new ServerSocket();
		s.setReuseAddress(true);
		s.bind(new InetSocketAddress(lo, port));
		return s;
	}

	private void accept(ServerSocket ss, int server) {
		new Thread(() -> {
			try {
				while (true) {
					Conn c = new Conn(ss.accept());
					conns.add(c);
					if (ss.isClosed()) {
						c.close(); // accepted while stop() closed ss, which may not have seen it among conns
					}
					Thread r = new Thread(() -> serve(server, c), "stand-in " + (server >> 16));
					r.setDaemon(true);
					r.start();
				}
			} catch (IOException e) {
				// server socket closed by stop()
			}
		}, "stand-in accept " + ss.getLocalPort()).start(); // keeps main's process serving
	}

	private void serve(int server, Conn c) {
		try {
			while (true) {
				int key = server | c.in.readUnsignedByte() << 8 | c.in.readUnsignedByte();
				int n = fields(key);
				if (n < 0) {
					break; // unknown packet: its length is unknown too
				}
				String[] f = new String[n];
				for (int i = 0; i < n; i++) {
					byte[] b = new byte[c.in.readUnsignedByte()];
					c.in.readFully(b);
					f[i] = new String(b, StandardCharsets.UTF_8);
				}
				if (!handle(key, f, c)) {
					break;
				}
			}
		} catch (IOException e) {
			// connection closed
		} finally {
			c.close();
			conns.remove(c);
			if (c.phone != null) {
				online.remove(c.phone, c);
			}
		}
	}

	/** Number of length-prefixed fields each accepted packet carries (see its toMessage). */
	private static int fields(int key) {
		switch (key) {
		case DISPATCH | 9 << 8 | 2: return 1; // NoPassLoginOut: random
		case DISPATCH | 9 << 8 | 1: return 2; // LoginOut: phone, version
		// ClientHeart: a heartbeat queued before a reconnect goes out on the new dispatch connection;
		// the dispatch server takes it and answers nothing, as the chat server does
		case DISPATCH | 3 << 8 | 3: return 0;
		case CAT | 9 << 8 | 9: return 3; // SecondCreatePassOut: random, uid, phone type
		case CHAT | 9 << 8 | 1: return 3; // VerifyTokenOut: token, phone, password
		case CHAT | 11 << 8 | 9: return 5; // MessageOut: to phone, to ip, own phone, text, key
		case CHAT | 1 << 8 | 1: return 4; // ChatRequest: to phone, to ip, own phone, flag
		case CHAT | 1 << 8 | 3: return 6; // ChatResponse: a phone, a addr, sip addr, sip pass, b phone, flag
		case CHAT | 4 << 8 | 1: return 2; // ContactOut: phone, flag
		case CHAT | 4 << 8 | 2: return 0; // ContactFinish
		case CHAT | 3 << 8 | 7: return 3; // MessageInConfirm: phone, key, ip
		case CHAT | 3 << 8 | 8: return 1; // ReceiveMsgOffLine: key
		case CHAT | 3 << 8 | 3: return 0; // ClientHeart
		case CHAT | 2 << 8 | 2: return 1; // HeartBeatOut: phone
		case CHAT | 8 << 8 | 8: return 1; // ExitOut: name
		}
		return -1;
	}

	/** Answers one packet; false closes the connection. */
	private boolean handle(int key, String[] f, Conn c) throws IOException {
		if ((key & 0xff0000) == CHAT && key != (CHAT | 9 << 8 | 1) && c.phone == null) {
			return key != (CHAT | 8 << 8 | 8); // not verified yet: ignored
		}
		switch (key) {
		case DISPATCH | 9 << 8 | 2:
			send(c, 2, 5, catPhone, host, "" + cat.getLocalPort()); // NoPassBackIn
			break;
		case DISPATCH | 9 << 8 | 1: {
			String token = digits(8);
			tokens.put(token, formatPhone(f[0]));
			send(c, 31, 31, token, host, "" + chat.getLocalPort()); // LoginReturnMsg
			break;
		}
		case CAT | 9 << 8 | 9: {
			String phone = smsNumbers.remove(f[0]);
			if (phone == null) {
				send(c, 2, 4); // CreatePassFailIn
			} else {
				String pass = digits(6);
				accounts.put(phone, pass);
				send(c, 2, 3, pass, phone); // CreatePassBackIn
			}
			break;
		}
		case CHAT | 9 << 8 | 1: {
			String phone = formatPhone(f[1]);
			if (!phone.equals(tokens.get(f[0]))) {
				send(c, 11, 3); // VerifyTokenIn: bad token
			} else if (!f[2].equals(accounts.get(phone))) {
				send(c, 1, 4); // LoginTokenFailure
			} else {
				c.phone = phone;
				Conn old = online.put(phone, c);
				if (old != null && old != c) {
					old.close();
				}
				send(c, 11, 4, loggedIn.add(phone) ? "0" : "1"); // LoginTokenSuc
			}
			break;
		}
		case CHAT | 11 << 8 | 9: {
			String to = formatPhone(f[0]);
			Conn r = online.get(to);
			if (r != null) {
				send(r, 1, 3, c.phone, c.addr(), f[3], f[4]); // MessageIn
			} else {
				send(c, 11, 8, to, f[3], f[4]); // ReceiveMessageSmsIn
			}
			break;
		}
		case CHAT | 1 << 8 | 1: {
			Conn r = online.get(formatPhone(f[0]));
			if (r != null) { // ChatResponseOnLine: b phone, a ip, a phone, flag, sip server, sip pass
				send(r, 1, 2, r.phone, c.addr(), c.phone, f[3], host, sipPassword(r.phone));
			} else {
				send(c, 1, 5); // ChatResponseOffLine
			}
			break;
		}
		case CHAT | 1 << 8 | 3: {
			Conn a = online.get(formatPhone(f[0]));
			if (a != null) {
				send(a, 1, 8, a.phone, host, sipPassword(a.phone)); // ChatOk
			}
			break;
		}
		case CHAT | 4 << 8 | 1: // ContactConfirmIn: phone, isUser, flag
			send(c, 4, 4, f[0], accounts.containsKey(formatPhone(f[0])) ? "1" : "0", f[1]);
			break;
		case CHAT | 8 << 8 | 8:
			return false;
		}
		return true;
	}

	/** Writes one packet in a single write: type bytes, then each field as length + bytes. */
	private static void send(Conn c, int pri, int sec, String... fields) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(pri);
		b.write(sec);
		for (String s : fields) {
			byte[] d = s.getBytes(StandardCharsets.UTF_8);
			b.write(d.length);
			b.write(d);
		}
		synchronized (c) {
			OutputStream out = c.socket.getOutputStream();
			out.write(b.toByteArray());
			out.flush();
		}
	}

	private String sipPassword(String phone) {
		return sipPasswords.computeIfAbsent(phone, p -> digits(6));
	}

	private String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	/** The number as the server knows it: digits only, no +86/86 prefix. */
	static String formatPhone(String phone) {
		phone = phone.replaceAll("[^0-9]", "");
		return phone.startsWith("86") && phone.length() > 11 ? phone.substring(2) : phone;
	}

	/** The cat received an SMS: it remembers which phone sent which number. */
	public void smsToCat(String sender, String text) {
		smsNumbers.put(text.trim(), formatPhone(sender));
	}

	public void addAccount(String phone, String password) {
		accounts.put(formatPhone(phone), password);
	}

	/** Sends HeartBeatIn to every online phone now. */
	public void sendHeartBeat() {
		for (Conn c : online.values()) {
			try {
				send(c, 2, 2);
			} catch (IOException e) {
				c.close();
			}
		}
	}

	public boolean isOnline(String phone) {
		return online.containsKey(formatPhone(phone));
	}

	public String getHost() {
		return host;
	}

	public int getCatPort() {
		return cat.getLocalPort();
	}

	public int getChatPort() {
		return chat.getLocalPort();
	}

	public String getCatPhone() {
		return catPhone;
	}

	/** Runs the stand-in; each input line "sender text" is an SMS to the cat. */
	public static void main(String[] args) throws IOException {
		ServerStandIn s = new ServerStandIn();
		s.start();
		System.out.println("dispatch " + s.getHost() + ":" + DISPATCH_PORT + ", cat " + s.getCatPhone()
				+ " port " + s.getCatPort() + ", chat port " + s.getChatPort());
		BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
		for (String line = r.readLine(); line != null; line = r.readLine()) {
			String[] p = line.trim().split("\\s+", 2);
			if (p.length == 2) {
				s.smsToCat(p[0], p[1]);
			}
		}
	}
}
