/*
 * Decodes command pair 0x1f/0x1f into a token, an IP and a port: three length-prefixed ASCII
 * fields read in that order. A zero first length leaves token and ip null and port 0. Exceptions,
 * including a malformed port, are logged inside read, so only the field values show whether
 * parsing finished.
 */
package com.evnevio.net.in;

import android.util.Log;

import com.evnevio.net.ProtocolInAdapter;

import java.io.DataInputStream;

/**
 * 登录返回信息
 *
 */
public class LoginReturnMsg extends ProtocolInAdapter {

    private String token;

    private String ip;

    private int port;

    private static final String TAG = "LoginReturnMsg";

    public LoginReturnMsg() {
        super();
        this.primary = 0x1f;
        this.secondary = 0x1f;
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
                this.token = new String(bb, "ASCII");

                len = dis.readByte();
                bb = new byte[len];
                dis.readFully(bb);
                this.ip = new String(bb, "ASCII");

                len = dis.readByte();
                bb = new byte[len];
                dis.readFully(bb);
                // The port arrives as decimal text; length 4 with bytes "5060" gives 5060.
                // Non-numeric text throws NumberFormatException, caught below, leaving port 0
                // while token and ip stay set.
                this.port = Integer.valueOf(new String(bb, "ASCII"));
            }
        } catch(Exception e) {
            Log.e(TAG, "read message exception:", e);
        }
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

}
