/*
 * Acts as a second phone that logs in along the same two-step path as the app. It sends a LoginOut
 * on the dispatch port and gets back a token with the chat host and port. It then reopens the
 * socket there, and its VerifyTokenOut must be answered by LoginTokenSuc. After the constructor,
 * send and next both use the chat connection.
 */
package com.evnevio;

import static org.junit.Assert.assertEquals;

import com.evnevio.net.ProtocolInAdapter;
import com.evnevio.net.ProtocolOutAdapter;
import com.evnevio.net.in.LoginReturnMsg;
import com.evnevio.net.in.LoginTokenSuc;
import com.evnevio.net.out.LoginOut;
import com.evnevio.net.out.VerifyTokenOut;
import com.evnevio.stubs.ServerStandIn;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/** Another user on the chat server, speaking through the app's own packet classes. */
public class Peer {
	private static final String PASS = "1357";
	public final String phone;
	private Socket socket;
	private DataInputStream in;
	private DataOutputStream out;

	public Peer(ServerStandIn server, String phone) throws IOException {
		this.phone = phone;
		server.addAccount(phone, PASS);
		open("dispatch.example", ServerStandIn.DISPATCH_PORT);
		send(new LoginOut(phone, "1.0"));
		LoginReturnMsg ret = next(new LoginReturnMsg());
		// The dispatch socket is closed before open replaces the socket and stream fields.
		socket.close();
		open(ret.getIp(), ret.getPort());
		send(new VerifyTokenOut(ret.getToken(), phone, PASS));
		next(new LoginTokenSuc());
	}

	private void open(String host, int port) throws IOException {
		socket = new Socket(host, port);
		// A 10000 ms read timeout makes next throw instead of hanging when no packet comes.
		socket.setSoTimeout(10000);
		in = new DataInputStream(socket.getInputStream());
		out = new DataOutputStream(socket.getOutputStream());
	}

	public void send(ProtocolOutAdapter packet) {
		packet.write(out);
	}

	/** Reads the next packet into the given one, which must be of the type that comes. */
	public <T extends ProtocolInAdapter> T next(T packet) throws IOException {
		// The two header bytes are checked before the body is read, so an unexpected packet type
		// fails the test without being parsed as the wrong class.
		assertEquals(packet.getPrimary(), in.readByte());
		assertEquals(packet.getSecondary(), in.readByte());
		packet.read(in);
		return packet;
	}

	public void close() throws IOException {
		socket.close();
	}
}
