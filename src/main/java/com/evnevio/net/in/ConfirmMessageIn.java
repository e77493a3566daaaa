/*
 * Decodes command pair 3/6, whose payload is one ASCII randomKey after a one-byte length. With a
 * zero length nothing more is read and randomKey stays null. A read failure is logged and
 * swallowed.
 */
package com.evnevio.net.in;

import android.util.Log;

import com.evnevio.net.ProtocolInAdapter;

import java.io.DataInputStream;

public class ConfirmMessageIn extends ProtocolInAdapter {

    private String randomKey;

    private static final String TAG = "ConfirmMessageIn";

    public ConfirmMessageIn() {
        super();
        this.primary = 0x03;
        this.secondary = 0x06;
    }

    public String getRandomKey() {
        return randomKey;
    }

    @Override
    public void read(DataInputStream dis) {
        try {
            int len = 0;
            byte[] bb = null;

            // The length is read as a signed byte, so the key can be at most 127 bytes long.
            len = dis.readByte();
            if (len != 0) {
                bb = new byte[len];
                dis.readFully(bb);
                this.randomKey = new String(bb, "ASCII");
            }
        } catch(Exception e) {
            Log.e(TAG, "read message exception:", e);
        }
    }
}
