/*
 * Sends an eight-character value from Const.genRandomNum as bare ASCII bytes, with neither the 0/0
 * type bytes nor a length prefix, and lets the caller read the same value back through getRandom.
 */
package com.evnevio.net.out;

import android.util.Log;

import com.evnevio.core.Const;
import com.evnevio.net.ProtocolOutAdapter;

import java.io.DataOutputStream;

public class CreatePassOut extends ProtocolOutAdapter {
	public CreatePassOut() {
		super(0, 0);
	}
	
	public byte[] toMessage() {
		// Starts empty, so a failed encoding writes zero bytes instead of null.
		byte[] name = new byte[0];
		try {
			name = randomNum.getBytes("ASCII");
		} catch (Exception e) {
			Log.e("CreatePassOut", "toMessage exception", e);
		}
		return name;
	}
	
	public String getRandom(){
		return randomNum;
	}
	
	/**
	 * Set once per instance, before the constructor body runs, so toMessage and getRandom always
	 * see the same value.
	 */
	String randomNum = Const.genRandomNum(8);
	
    @Override
    public void write(DataOutputStream outData) {
        try {
            outData.write(toMessage());
        } catch (Exception e) {
            Log.e("CreatePassOut", "write error", e);
        }
    }
}
