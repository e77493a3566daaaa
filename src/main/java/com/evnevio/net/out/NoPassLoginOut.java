/*
 * Builds the type 9/2 login packet that carries no phone or password: two type bytes, a one-byte
 * length, then a sixteen-character value from Const.genRandomNum as ASCII.
 */
package com.evnevio.net.out;

import android.util.Log;

import com.evnevio.core.Const;
import com.evnevio.net.ProtocolOutAdapter;

import java.io.DataOutputStream;

public class NoPassLoginOut extends ProtocolOutAdapter {
	private static final String TAG="NoPassLoginOut";
	public NoPassLoginOut() {
		super(9, 2);
	}
	
	public byte[] toMessage() {
		byte[] loginMessage=null;
		try {
			loginMessage = randomNum.getBytes("ASCII");
	        // 3 = two type bytes plus the prefix, so the 16-byte value gives a 19-byte packet.
	        byte[] bs = new byte[loginMessage.length + 3];
	        bs[0]=(byte) this.primary;
	        bs[1]=(byte) this.secondary;
	        bs[2]=(byte) loginMessage.length;
	        for (int i = 0; i < loginMessage.length; i++) {
	            bs[i+3] = loginMessage[i];
	        }
	        return bs;
		} catch (Exception e) {
			Log.e(TAG, "to message exception:", e);
			return null;
		}
	}
	
	/**
	 * Drawn once per instance, before the constructor body runs, so repeated writes of one object
	 * resend the same value.
	 */
	String randomNum = Const.genRandomNum(16);
	
    @Override
    public void write(DataOutputStream outData) {
        try {
            outData.write(toMessage());
        } catch (Exception e) {
            Log.e(TAG, "write error", e);
        }
    }
}
