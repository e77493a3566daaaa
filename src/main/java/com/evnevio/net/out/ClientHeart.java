/*
 * Builds the two-byte type 3/3 packet, which has no payload, and writes it to the stream.
 */
package com.evnevio.net.out;

import android.util.Log;

import com.evnevio.net.ProtocolOutAdapter;

import java.io.DataOutputStream;

public class ClientHeart extends ProtocolOutAdapter {
	private static final String TAG = "ClientHeart";
	
	public ClientHeart() {
		super(3, 3);
	}
	
	public byte[] toMessage(){
		try {
			byte[] cn = new byte[2];
            cn[0] = (byte) this.primary;
            cn[1] = (byte) this.secondary;
            return cn;
		} catch (Exception e) {
			Log.e(TAG, "ClientHeart error", e);
			return null;
		}
		
	}
	
    @Override
    public void write(DataOutputStream outData) {
        try {
        	// Stream errors are logged here and not passed back to the caller.
        	outData.write(toMessage());
		} catch (Exception e) {
			 Log.e(TAG, "write error", e);
		}
    }
}
