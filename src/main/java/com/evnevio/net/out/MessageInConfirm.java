/*
 * Builds the type 3/7 packet that confirms a received message: two type bytes, then the phone, the
 * random key and the ip, each as a one-byte length and ASCII bytes.
 */
package com.evnevio.net.out;

import android.util.Log;

import com.evnevio.core.Const;
import com.evnevio.net.ProtocolOutAdapter;

import java.io.DataOutputStream;

/**
 * 消息确认包
 */
public class MessageInConfirm extends ProtocolOutAdapter {
	private static final String TAG="MessageInConfirm";
	
	private String phone;
	private String randomKey;
	private String ip;
	
	public MessageInConfirm(String phone,String randomKey,String ip) {
		super(3, 7);
		// Only the phone is normalised; the key and ip are sent exactly as passed.
		this.phone = Const.formatPhone(phone);
		this.randomKey = randomKey;
		this.ip = ip;
	}
	
	public byte[] toMessage() {
		byte[] bytes1 = null;
		byte[] bytes2 = null;
		byte[] bytes3 = null;
		try {
			bytes1 = phone.getBytes("ASCII");
			bytes2 = randomKey.getBytes("ASCII");
			bytes3 = ip.getBytes("ASCII");
			// 5 = two type bytes plus three prefixes; with an 11-byte phone, a 4-byte key and a
			// 14-byte ip: 11+5+4+14 = 34 bytes, key prefix at 14, ip prefix at 19.
			byte[] cn = new byte[bytes1.length+5+bytes2.length+bytes3.length];
			cn[0] = (byte) this.primary;
	        cn[1] = (byte) this.secondary;
	        cn[2] = (byte) bytes1.length;
	        for (int i = 0; i < bytes1.length; i++) {
	            cn[i+3] = bytes1[i];
	        }
	        cn[bytes1.length+3] = (byte) bytes2.length;
	        for (int k = 0; k < bytes2.length; k++) {
	            cn[k+bytes1.length+4] = bytes2[k];
	        }
	        cn[bytes1.length+4+bytes2.length] = (byte) bytes3.length;
	        for (int a = 0; a < bytes3.length; a++) {
	            cn[a+bytes1.length+5+bytes2.length] = bytes3[a];
	        }
			return cn;
		} catch (Exception e) {
			// A null argument ends here as null, and write then only logs the failure.
			Log.e(TAG, "to message exception:", e);
			return null;
		}
	}
	
    @Override
    public void write(DataOutputStream outData) {
        try {
            outData.write(toMessage());
        } catch (Exception e) {
            Log.e(TAG, "write error", e);
        }
    }
}
