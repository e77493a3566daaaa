package com.evnevio.net.in;

import android.util.Log;

import com.evnevio.net.ProtocolInAdapter;

import java.io.DataInputStream;

public class ReceiverMessageConfirmIn extends ProtocolInAdapter {
    private String phone;
    private String msg;

    private static final String TAG = "ReceiverMessageConfirmIn";

    public ReceiverMessageConfirmIn() {
        super();
        this.primary = 0x0b;
        // This 0x0b/0x04 pair is also set by LoginTokenSuc.
        this.secondary = 0x04;
    }

    /**
     * Reads phone, then UTF-8 message text. A zero first length leaves both null, while a zero
     * second length gives an empty msg.
     */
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

                len = dis.readUnsignedByte();
                bb = new byte[len];
                dis.readFully(bb);
                this.msg = new String(bb, "UTF-8");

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
