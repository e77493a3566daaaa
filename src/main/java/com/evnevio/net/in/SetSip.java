/*
 * Decodes command pair 1/9 into a phone, an IP and a password: three ASCII strings, each after a
 * signed one-byte length, read in that order. A zero first length leaves all three null. A read
 * error is logged, and the fields read so far are kept.
 */
package com.evnevio.net.in;

import android.util.Log;

import com.evnevio.net.ProtocolInAdapter;

import java.io.DataInputStream;

/**
 * 下发sip帐号
 * 
 */
public class SetSip extends ProtocolInAdapter {

	private String phone;

	private String ip;

	private String pass;

	private static String TAG = "SetSip";

	public SetSip() {
		super();
		this.primary = 0x01;
		this.secondary = 0x09;
	}

	@Override
	public void read(DataInputStream dis) {
		try {
			int len = 0;
			byte[] bb = null;

			len = dis.readByte();
			if (len != 0) {
				bb = new byte[len];
				dis.readFully(bb);
				this.phone = new String(bb, "ASCII");

				// No zero check here; a zero length yields an empty ip string rather than null.
				len = dis.readByte();
				bb = new byte[len];
				dis.readFully(bb);
				this.ip = new String(bb, "ASCII");

				len = dis.readByte();
				bb = new byte[len];
				dis.readFully(bb);
				this.pass = new String(bb, "ASCII");

			}
		} catch (Exception e) {
			Log.e(TAG, "read message exception:", e);
		}
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}
}
