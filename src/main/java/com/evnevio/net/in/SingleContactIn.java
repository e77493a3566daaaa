package com.evnevio.net.in;

import android.util.Log;

import com.evnevio.net.ProtocolInAdapter;

import java.io.DataInputStream;

public class SingleContactIn extends ProtocolInAdapter {
    private String phone;
    private String flag;

    private static final String TAG = "SingleContactIn";

    public SingleContactIn() {
        super();
        this.primary = 0x04;
        this.secondary = 0x05;
    }

    /**
     * Reads phone, then flag, each prefixed by one signed length byte. A zero phone length skips
     * the flag too, leaving both null.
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

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

}
