/*
 * Holds one outgoing chat message and builds its type 11/9 packet. The constructor formats both
 * phones, draws a four-character random key and stores the creation time in milliseconds as key.
 * setTime and isOutTime let a caller record a send time and test it against a 90-second limit.
 * toMessage lays out the fields, write sends them, and the getters expose the key values, receiver
 * and text.
 */
package com.evnevio.net.out;

import android.util.Log;

import com.evnevio.core.Const;
import com.evnevio.net.ProtocolOutAdapter;

import java.io.DataOutputStream;

/**
 * 消息发送包
 */
public class MessageOut extends ProtocolOutAdapter {
	private static final String TAG="MessageOut";
	/**
	 * Creation time in milliseconds; two messages built in the same millisecond get the same key.
	 */
	private long key;
	private String phone;
	private String message;
	private String receiveIp;
	private String receivePhone;
	private String randomKey; // 四位随机数
	
	/**
	 * Zero until setTime is called, and isOutTime treats zero as already timed out.
	 */
	private long time;
	private String receiveName;
	
	public void setTime(long time){
		this.time = time;
	}
	
	//查询是否超时
	public boolean isOutTime(long currTime){
		if(time==0){
			return true;
		}else{
			 // Truncated to whole seconds: time 10000 with currTime 99999 gives 89 and false,
			 // while currTime 100000 gives 90 and true.
			 long s = (currTime - time)/1000;
			 if(s>=90){
				 return true;
			 }
			 return false;
		}
	}
	
	public MessageOut(String phone,String message,String receiveIp,String receivePhone,String receiveName) {
		super(11, 9);
		this.phone = Const.formatPhone(phone);
		this.message = message;
		this.receiveIp = receiveIp;
		this.receivePhone = Const.formatPhone(receivePhone);
		// A fresh value for each instance; it is also the last field of the packet.
		randomKey = Const.genRandomNum(4);
		key = System.currentTimeMillis();
		this.receiveName = receiveName;
	}
	
	public String getRandomKey(){
		return randomKey;
	}
	
	/**
	 * Sends five length-prefixed fields: receiver phone, receiver ip, own phone, message, random
	 * key. 4+3 is 2 type bytes plus 5 prefixes. Only the message is UTF-8, so its prefix counts
	 * bytes, and each Chinese character adds 3. A message over the 255 bytes that its length byte
	 * can count gives null, so it is not written and User sends it as SMS.
	 */
	public byte[] toMessage() {
		byte[] receivePhoneBytes = null;
		byte[] receiveIpBytes = null;
		byte[] selfPhoneBytes = null;
		byte[] messageBytes = null;
		byte[] randomByte = null;
		try {
			receivePhoneBytes = receivePhone.getBytes("ASCII");
			receiveIpBytes = receiveIp.getBytes("ASCII");
			selfPhoneBytes = phone.getBytes("ASCII");
			messageBytes = message.getBytes("UTF-8");
			if (messageBytes.length > 255) {
				throw new IllegalArgumentException("message of " + messageBytes.length + " bytes");
			}
			randomByte = randomKey.getBytes("ASCII");
			// E.g. 11-byte phones, a 14-byte ip, a two-character Chinese message of 6 bytes and a
			// 4-byte key give 11+7+14+11+6+4 = 53 bytes.
			byte[] cn = new byte[receivePhoneBytes.length+4+3+receiveIpBytes.length+selfPhoneBytes.length+messageBytes.length+randomByte.length];
			cn[0] = (byte) this.primary;
	        cn[1] = (byte) this.secondary;
	        cn[2] = (byte) receivePhoneBytes.length;
	        for (int i = 0; i < receivePhoneBytes.length; i++) {
	            cn[i+3] = receivePhoneBytes[i];
	        }
	        cn[receivePhoneBytes.length+3] = (byte) receiveIpBytes.length;
	        for (int k = 0; k < receiveIpBytes.length; k++) {
	            cn[k+receivePhoneBytes.length+4] = receiveIpBytes[k];
	        }
	        cn[receivePhoneBytes.length+4+receiveIpBytes.length] = (byte) selfPhoneBytes.length;
	        for (int a = 0; a < selfPhoneBytes.length; a++) {
	            cn[a+receivePhoneBytes.length+5+receiveIpBytes.length] = selfPhoneBytes[a];
	        }
	        // In that example the message prefix is at 11+5+14+11 = 41, its bytes run from 42 to
	        // 47, and the key prefix sits at 48.
	        cn[receivePhoneBytes.length+5+receiveIpBytes.length+selfPhoneBytes.length] = (byte) messageBytes.length;
	        for (int b = 0; b < messageBytes.length; b++) {
	            cn[b+receivePhoneBytes.length+6+receiveIpBytes.length+selfPhoneBytes.length] = messageBytes[b];
	        }
	        cn[receivePhoneBytes.length+6+receiveIpBytes.length+selfPhoneBytes.length+messageBytes.length] = (byte) randomByte.length;
	        for (int c = 0; c < randomByte.length; c++) {
	            cn[c+receivePhoneBytes.length+7+receiveIpBytes.length+selfPhoneBytes.length+messageBytes.length] = randomByte[c];
	        }
			return cn;
		} catch (Exception e) {
			Log.e(TAG, "to message exception:", e);
			return null;
		}
	}
	
	public long getKey(){
		return key;
	}
	
	public String getReceiveName() {
		return receiveName;
	}

	public void setReceiveName(String receiveName) {
		this.receiveName = receiveName;
	}

	public String getReceivePhone(){
		return receivePhone;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * A new text changes what the next toMessage sends, while the random key and key stay as they
	 * were.
	 */
	public void setMessage(String message) {
		this.message = message;
	}
	
    @Override
    public void write(DataOutputStream outData) {
        try {
        	// Stream errors are only logged and not returned to the caller.
        	outData.write(toMessage());
        } catch (Exception e) {
            Log.e(TAG, "write error", e);
        }
    }
}
