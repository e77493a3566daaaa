/*
 * Decodes command pair 0x0b/0x08 into a phone, a message text and a randomKey, read in that order.
 * Phone and key are ASCII after signed one-byte lengths; the text is UTF-8 after an unsigned one.
 * A zero first length leaves all three null. Exceptions are logged, so a failure midway keeps the
 * earlier fields.
 */
package com.evnevio.net.in;

import android.util.Log;

import com.evnevio.net.ProtocolInAdapter;

import java.io.DataInputStream;

public class ReceiveMessageSmsIn extends ProtocolInAdapter {
    private String phone;
    private String msg;
    private String randomKey;

    private static final String TAG = "ReceiveMessageSmsIn";

    public ReceiveMessageSmsIn() {
        super();
        this.primary = 0x0b;
        this.secondary = 0x08;
    }

    public String getRandomKey() {
        return randomKey;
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

                // This length is a byte count, so multi-byte UTF-8 characters use several of its
                // at most 255 bytes.
                len = dis.readUnsignedByte();
                bb = new byte[len];
                dis.readFully(bb);
                this.msg = new String(bb, "UTF-8");

                // Back to a signed length: the key can be at most 127 bytes, and a zero gives an
                // empty key, not null.
                len = dis.readByte();
                bb = new byte[len];
                dis.readFully(bb);
                this.randomKey = new String(bb, "ASCII");
            }
        } catch(Exception e) {
            Log.e(TAG, "read message exception:", e);
        }
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
