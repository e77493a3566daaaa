/*
 * Decodes command pair 2/5 into phone, IP and port: three length-prefixed ASCII fields read in
 * that order. A zero first length leaves phone and ip null and port 0. Read errors are only
 * logged. The IP and port setters let callers replace the parsed endpoint.
 */
package com.evnevio.net.in;

import android.util.Log;

import com.evnevio.net.ProtocolInAdapter;

import java.io.DataInputStream;

/**
 * 服务器没有密码，命令服务器为登录该帐号的终端建立密码
 */
public class NoPassBackIn extends ProtocolInAdapter {

    private String phone;
    private String ip;
    private int port;

    private static final String TAG = "NoPassBackIn";

    public NoPassBackIn() {
        super();
        this.primary = 0x02;
        this.secondary = 0x05;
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

                len = dis.readByte();
                bb = new byte[len];
                dis.readFully(bb);
                this.ip = new String(bb, "ASCII");

                len = dis.readByte();
                bb = new byte[len];
                dis.readFully(bb);

                // The port is decimal text; length 4 with bytes "9000" gives 9000. Text that is
                // not a number throws, is caught below, and leaves port at 0 while phone and ip
                // keep their values.
                this.port = Integer.valueOf(new String(bb, "ASCII"));

            }

        } catch(Exception e) {
            Log.e(TAG, "read message exception:", e);
        }
    }

    public String getPhone() {
        return phone;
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
