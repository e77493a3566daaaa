package com.evnevio.net.in;

import android.util.Log;

import com.evnevio.net.ProtocolInAdapter;

import java.io.DataInputStream;

public class ContactConfirmIn extends ProtocolInAdapter {

    private String phone;
    private int isUser;
    private String flag;

    private static final String TAG = "ContactConfirmIn";

    public ContactConfirmIn() {
        super();
        this.primary = 0x04;
        this.secondary = 0x04;
    }

    /**
     * Reads phone, then isUser sent as ASCII digits, then flag, in that order.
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

                len = dis.readByte();
                bb = new byte[len];
                dis.readFully(bb);
                // Text such as "1" parses to 1. Non-numeric text throws, is caught below, and
                // leaves isUser unchanged (0 on a new object) and flag unread.
                this.isUser = Integer.parseInt(new String(bb, "ASCII"));

                len = dis.readByte();
                bb = new byte[len];
                dis.readFully(bb);
                this.flag = new String(bb, "ASCII");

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

    public int getIsUser() {
        return isUser;
    }

    public void setIsUser(int isUser) {
        this.isUser = isUser;
    }

}
