/*
 * Builds the type 1/1 packet that asks to open a chat. It holds two type bytes, then four fields,
 * each a one-byte length followed by its ASCII bytes: the receiver's phone, a fixed address, this
 * user's phone and a flag. The constructor fills every field, and write sends whatever toMessage
 * builds.
 */
package com.evnevio.net.out;

import android.util.Log;

import com.evnevio.core.Const;
import com.evnevio.core.User;
import com.evnevio.net.ProtocolOutAdapter;

import java.io.DataOutputStream;

/**
 * 聊天请求
 */
public class ChatRequest extends ProtocolOutAdapter {
	private static final String TAG="ChatRequest";
	
	private String receivePhone;
	private String receiveIp;
	private String selfPhone;
	private String flag;
	
	public ChatRequest(String receivePhone){
		super(1,1);
		this.receivePhone = receivePhone;
		// Hard-coded, so every request carries this same address whatever the receiver.
		receiveIp = "203.0.113.1:91";
		// Read once at construction, so a later change of the phone in User does not reach this
		// packet.
		selfPhone = User.getInstance().getPhone();
		// A fresh four-character value for each instance, sent as the last field.
		flag = Const.genRandomNum(4);
	}
	
	private byte[] toMessage(){
		byte[] b1=null;
		byte[] b2=null;
		byte[] b3=null;
		byte[] b4=null;
		try {
			b1 = receivePhone.getBytes("ASCII");
			b2 = receiveIp.getBytes("ASCII");
			b3 = selfPhone.getBytes("ASCII");
			b4 = flag.getBytes("ASCII");
			// 6 = two type bytes plus four length prefixes; with 11-byte phones, the 14-byte
			// address and a 4-byte flag: 11+6+14+11+4 = 46.
			byte[] cn = new byte[b1.length+6+b2.length+b3.length+b4.length];
			cn[0] = (byte) this.primary;
	        cn[1] = (byte) this.secondary;
	        cn[2] = (byte) b1.length;
	        for (int i = 0; i < b1.length; i++) {
	            cn[i+3] = b1[i];
	        }
	        cn[b1.length+3] = (byte) b2.length;
	        for (int k = 0; k < b2.length; k++) {
	            cn[k+b1.length+4] = b2[k];
	        }
	        cn[b1.length+4+b2.length] = (byte) b3.length;
	        for (int a = 0; a < b3.length; a++) {
	            cn[a+b1.length+5+b2.length] = b3[a];
	        }
	        cn[b1.length+5+b2.length+b3.length] = (byte) b4.length;
	        for (int b = 0; b < b4.length; b++) {
	            cn[b+b1.length+6+b2.length+b3.length] = b4[b];
	        }
			return cn;
		} catch (Exception e) {
			// Any failure here, such as a null phone from User, yields null instead of a packet.
			Log.e(TAG, "toMessage error", e);
			return null;
		}
	}
	
	@Override
	public void write(DataOutputStream outData) {
		try {
			// A null from toMessage makes this call throw; the catch only logs it.
			outData.write(toMessage());
		} catch (Exception e) {
			Log.e(TAG, "ChatRequest.write.error",e);
		}
		
	}
}
