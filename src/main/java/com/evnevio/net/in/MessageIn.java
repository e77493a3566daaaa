/*
 * Decodes command pair 1/3 into receiver phone, receiver IP, message text and randomKey, read in
 * that order. Phone, IP and key are ASCII after signed one-byte lengths; the text is UTF-8 after
 * an unsigned one. A zero first length skips the whole body. An exception is logged and stops
 * parsing, leaving later fields null.
 */
package com.evnevio.net.in;

import android.util.Log;

import com.evnevio.net.ProtocolInAdapter;

import java.io.DataInputStream;

/**
 * 接收消息
 *
 */
public class MessageIn extends ProtocolInAdapter {
    private String receiverPhone;
    private String receiverIp;
    private String receiverMessage;
    private String randomKey;

    private static final String TAG = "MessageIn";

    public MessageIn() {
        super();
        this.primary = 0x01;
        this.secondary = 0x03;
    }

    public String getRandomKey() {
        return randomKey;
    }

    @Override
    public void read(DataInputStream dis) {
        try {

            int len = 0;
            byte[] bb = null;

            // Only this length is tested for zero; the three later lengths are used as they come.
            len = dis.readByte();
            if (len != 0) {
                bb = new byte[len];
                dis.readFully(bb);
                this.receiverPhone = new String(bb, "ASCII");

                len = dis.readByte();
                bb = new byte[len];
                dis.readFully(bb);
                this.receiverIp = new String(bb, "ASCII");

                // The length counts bytes, not characters, so the 255-byte limit allows 85
                // three-byte UTF-8 characters.
                len = dis.readUnsignedByte();
                bb = new byte[len];
                dis.readFully(bb);
                this.receiverMessage = new String(bb, "UTF-8");

                // The key's length is signed again, so it allows at most 127 bytes, unlike the
                // message text before it.
                len = dis.readByte();
                bb = new byte[len];
                dis.readFully(bb);
                this.randomKey = new String(bb, "ASCII");
            }

        } catch(Exception e) {
            Log.e(TAG, "read message exception:", e);
        }
    }

    public String getReceiverPhone() {
        return receiverPhone;
    }

    public String getReceiverMessage() {
        return receiverMessage;
    }

    public String getReceiverIp() {
        return receiverIp;
    }

    public void setReceiverIp(String receiverIp) {
        this.receiverIp = receiverIp;
    }

}
