/*
 * Builds the type 2/2 heartbeat packet: two type bytes, a one-byte length, then the phone's ASCII
 * bytes.
 */
package com.evnevio.net.out;

import android.util.Log;

import com.evnevio.core.Const;
import com.evnevio.net.ProtocolOutAdapter;

import java.io.DataOutputStream;

/**
 * 心跳包
 */
public class HeartBeatOut extends ProtocolOutAdapter {
	private static final String TAG="HeartBeatOut";
	private String phone;
	
	public HeartBeatOut(String phone) {
		super(2, 2);
		// Normalised by Const.formatPhone before it is stored, so every heartbeat from this
		// instance carries the formatted form and not the raw argument.
		phone = Const.formatPhone(phone);
		this.phone = phone;
	}
	
	public byte[] toMessage() {
		byte[] nameArr = null;
		try {
			 nameArr = phone.getBytes("ASCII");
			// 3 = two type bytes plus the length prefix, so an 11-byte phone gives a 14-byte
			// packet.
			byte[] cn = new byte[nameArr.length+3];
			cn[0] = (byte) this.primary;
	        cn[1] = (byte) this.secondary;
	        cn[2] = (byte) nameArr.length;
	        for (int i = 0; i < nameArr.length; i++) {
	            cn[i+3] = nameArr[i];
	        }
			return cn;
		} catch (Exception e) {
			Log.e(TAG, "to message exception:", e);
			return null;
		}
	}
	
    @Override
    public void write(DataOutputStream outData) {
        try {
            // Errors are logged and swallowed, so the caller cannot tell whether the heartbeat
            // went out.
            outData.write(toMessage());
        } catch (Exception e) {
            Log.e(TAG, "write error", e);
        }
    }
}
