/*
 * Decodes one flag as an integer from a single length-prefixed ASCII field. With a zero length or
 * a failed parse, the flag keeps its default of 0.
 */
package com.evnevio.net.in;

import android.util.Log;

import com.evnevio.net.ProtocolInAdapter;

import java.io.DataInputStream;

public class LoginTokenSuc extends ProtocolInAdapter {

    private int flag;

    private static String TAG = "LoginTokenSuc";

    public LoginTokenSuc() {
        super();
        this.primary = 0x0b;
        // The 0x0b/0x04 pair is also set by ReceiverMessageConfirmIn.
        this.secondary = 0x04;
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
                // Text "1" with length 1 gives flag 1; non-numeric text throws
                // NumberFormatException, which is only logged.
                this.flag = Integer.parseInt(new String(bb, "ASCII"));

            }
        } catch(Exception e) {
            Log.e(TAG, "read message exception:", e);
        }
    }

    public int getFlag() {
        return flag;
    }

}
