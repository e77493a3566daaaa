/*
 * Decodes command pair 2/3 into a password and a phone: two ASCII strings, each after a one-byte
 * length, password first. A zero first length leaves both null. Errors are logged, not rethrown,
 * so a failure after the password leaves pass set and phone null.
 */
package com.evnevio.net.in;

import android.util.Log;

import com.evnevio.net.ProtocolInAdapter;

import java.io.DataInputStream;

/**
 * 返回的密码
 */
public class CreatePassBackIn extends ProtocolInAdapter {

    private String pass;
    private String phone;

    private static final String TAG = "CreatePassBackIn";

    public CreatePassBackIn() {
        super();
        this.primary = 0x02;
        this.secondary = 0x03;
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
                this.pass = new String(bb, "ASCII");

                // Not tested for zero; the phone is reached only when a password length was
                // nonzero.
                len = dis.readByte();
                bb = new byte[len];
                dis.readFully(bb);
                this.phone = new String(bb, "ASCII");
            }
        } catch(Exception e) {
            Log.e(TAG, "read message exception:", e);
        }
    }

    public String getPass() {
        return pass;
    }

    public String getPhone() {
        return phone;
    }
}
