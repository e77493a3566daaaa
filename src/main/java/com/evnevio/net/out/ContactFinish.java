package com.evnevio.net.out;

import android.util.Log;

import com.evnevio.net.ProtocolOutAdapter;

import java.io.DataOutputStream;

/**
 * 联系人更新完成
 */
public class ContactFinish extends ProtocolOutAdapter {
    private static final String TAG="ContactFinish";
    /**
     * Carries no body; the message is just the two type bytes, 4 then 2. It shares primary type 4
     * with ContactOut.
     */
    public ContactFinish() {
        super(4, 2);
    }

    public byte[] toMessage() {
        try {
            byte[] cn = new byte[2];
            cn[0] = (byte) this.primary;
            cn[1] = (byte) this.secondary;
            return cn;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void write(DataOutputStream outData) {
        try {
            outData.write(toMessage());
        } catch (Exception e) {
            Log.e(TAG, "ContactFinish write error", e);
        }
    }
}
