/*
 * Builds the type 8/8 packet for leaving the server: two type bytes, a one-byte length, then the
 * name as UTF-8.
 */
package com.evnevio.net.out;

import android.util.Log;

import com.evnevio.net.ProtocolOutAdapter;

import java.io.DataOutputStream;

/**
 * 退出服务器
 */
public class ExitOut extends ProtocolOutAdapter {
	private String name;
	private static String TAG="ExitOut";
	
	public ExitOut(String name) {
		super(8, 8);
		this.name = name;
	}
	
	public byte[] toMessage() {
		byte[] nameArr = null;
		try {
			 // UTF-8, unlike the ASCII fields of the other packets, so the prefix counts bytes and
			 // not characters: a three-character Chinese name gives a prefix of 9.
			 nameArr = name.getBytes("UTF-8");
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
            // A null from toMessage makes this call throw; the failure is only logged.
            outData.write(toMessage());
        } catch (Exception e) {
            Log.e(TAG, "write error", e);
        }
    }
}
