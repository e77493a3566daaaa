/*
 * Builds the type 1/3 packet that answers a chat request: two type bytes, then six fields, each a
 * one-byte length and its ASCII bytes. The field order is A's phone, A's address, A's SIP address,
 * A's SIP password, B's phone and flag. Every field starts null and is filled only through its
 * setter, so all six must be set before write, because toMessage reads each one.
 */
package com.evnevio.net.out;

import android.util.Log;

import com.evnevio.net.ProtocolOutAdapter;

import java.io.DataOutputStream;

/**
 * 回应一端聊天请求
 */
public class ChatResponse extends ProtocolOutAdapter{
	private String aPhone;
	private String aAddress;
	private String aSipAddress;
	private String aSipPass;
	private String bPhone;
	private String flag;
	private static final String TAG="ChatResponse";
	
	public ChatResponse(){
		super(1, 3);
	}
	
	private byte[] toMessage(){
		byte[] bytes1 = null;
		byte[] bytes2 = null;
		byte[] bytes3 = null;
		byte[] bytes4 = null;
		byte[] bytes5 = null;
		byte[] bytes6 = null;
		try {
			bytes1 = aPhone.getBytes("ASCII");
			bytes2 = aAddress.getBytes("ASCII");
			bytes3 = aSipAddress.getBytes("ASCII");
			bytes4 = aSipPass.getBytes("ASCII");
			bytes5 = bPhone.getBytes("ASCII");
			bytes6 = flag.getBytes("ASCII");
			// 8 = two type bytes plus six prefixes; each prefix follows the previous field's
			// bytes, so every offset below is the sum of the earlier field lengths plus one per
			// earlier prefix, plus the two type bytes.
			byte[] cn = new byte[bytes1.length+8+bytes2.length+bytes3.length+bytes4.length+bytes5.length+bytes6.length];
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
	        cn[bytes1.length+5+bytes2.length+bytes3.length] = (byte) bytes4.length;
	        for (int b = 0; b < bytes4.length; b++) {
	            cn[b+bytes1.length+6+bytes2.length+bytes3.length] = bytes4[b];
	        }
	        cn[bytes1.length+6+bytes2.length+bytes3.length+bytes4.length] = (byte) bytes5.length;
	        for (int c = 0; c < bytes5.length; c++) {
	            cn[c+bytes1.length+7+bytes2.length+bytes3.length+bytes4.length] = bytes5[c];
	        }
	        // With each earlier field 11 bytes long, the flag prefix lands at 5*11+7 = 62 and the
	        // flag's bytes start at 63.
	        cn[bytes1.length+7+bytes2.length+bytes3.length+bytes4.length+bytes5.length] = (byte) bytes6.length;
	        for (int d = 0; d < bytes6.length; d++) {
	            cn[d+bytes1.length+8+bytes2.length+bytes3.length+bytes4.length+bytes5.length] = bytes6[d];
	        }
			return cn;
		} catch (Exception e) {
			Log.e(TAG, "toMessage error", e);
			return null;
		}
	}
	
	@Override
	public void write(DataOutputStream outData) {
		try {
			// If toMessage returned null this call throws, and the error is only logged, so the
			// caller does not learn that nothing was sent.
			outData.write(toMessage());
		} catch (Exception e) {
			Log.e(TAG, "ChatResponse.write.error",e);
		}
		
	}
	
	public String getAPhone() {
		return aPhone;
	}

	public void setAPhone(String phone) {
		aPhone = phone;
	}

	public String getAAddress() {
		return aAddress;
	}

	public void setAAddress(String address) {
		aAddress = address;
	}

	public String getASipAddress() {
		return aSipAddress;
	}

	public void setASipAddress(String sipAddress) {
		aSipAddress = sipAddress;
	}

	public String getASipPass() {
		return aSipPass;
	}

	public void setASipPass(String sipPass) {
		aSipPass = sipPass;
	}

	public String getBPhone() {
		return bPhone;
	}

	public void setBPhone(String phone) {
		bPhone = phone;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

}
