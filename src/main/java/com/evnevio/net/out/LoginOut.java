/*
 * Builds the type 9/1 login packet from the phone and version passed to the constructor: two type
 * bytes, then each value as a one-byte length and its ASCII bytes.
 */
package com.evnevio.net.out;

import android.util.Log;

import com.evnevio.net.ProtocolOutAdapter;

import java.io.DataOutputStream;

/**
 * 登录名
 */
public class LoginOut extends ProtocolOutAdapter {
	private String phone;
	private String version;
	private static final String TAG="LoginOut";

	public LoginOut(String phoneNumber,String version) {
		super(9, 1);
		// Stored as given, with no Const.formatPhone call as HeartBeatOut makes.
		this.phone = phoneNumber;
		this.version = version;
	}

	public byte[] toMessage() {
		byte[] nameArr = null;
		byte[] versionArr=null;
		try {
			nameArr = phone.getBytes("ASCII");
			versionArr = version.getBytes("ASCII");
			// 4 = two type bytes plus two prefixes; an 11-byte phone and version "1.0" give 11+4+3
			// = 18 bytes, with the version prefix at offset 14.
			byte[] cn = new byte[nameArr.length+4+versionArr.length];
			cn[0] = (byte) this.primary;
	        cn[1] = (byte) this.secondary;
	        cn[2] = (byte) nameArr.length;
	        for (int i = 0; i < nameArr.length; i++) {
	            cn[i+3] = nameArr[i];
	        }
	        cn[nameArr.length+3] = (byte) versionArr.length;
	        for (int k = 0; k < versionArr.length; k++) {
	            cn[k+nameArr.length+4] = versionArr[k];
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
            outData.write(toMessage());
        } catch (Exception e) {
            Log.e(TAG, "write error", e);
        }
    }
}
