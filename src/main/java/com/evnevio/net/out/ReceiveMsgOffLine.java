package com.evnevio.net.out;

import android.util.Log;

import com.evnevio.net.ProtocolOutAdapter;

import java.io.DataOutputStream;

/**
 *接收离线消息
 *
 *字节序（字节）	长度	解释
 *1	1	整形，主协议号
 *2	1	整形，子协议号
 *3	1	随机字符串长度 N(0~255)
 *4	N	随机字符串
 */

public class ReceiveMsgOffLine extends ProtocolOutAdapter {

	private static final String TAG="ReceiveMsgOffLine";
	private String randomStr;
	
	public ReceiveMsgOffLine(String randomStr){
		super(3,8);
		this.randomStr = randomStr;
	}
	
	/**
	 * Builds the frame in the layout above: protocol 3/8, one length byte, then the ASCII bytes.
	 * Returns null if encoding fails.
	 */
	private byte[] toMessage(){
		try {
			byte[] randomStrByte = randomStr.getBytes("ASCII");	
			byte[] ret = new byte[3+randomStrByte.length];
			
			ret[0] = (byte) primary;			
			ret[1] = (byte) secondary;
			// The cast keeps only the low 8 bits, so a 300-byte string writes length 44.
			ret[2] = (byte) randomStrByte.length;
			
			for(int i=0;i< randomStrByte.length;i++){
				ret[i+3] = randomStrByte[i];
			}
			return ret;
		} catch (Exception e) {
			Log.e(TAG,"to message exception:",e);
		}			
		return null;
	}

	@Override
	public void write(DataOutputStream outData) {
		try{
			outData.write(toMessage());
		}catch(Exception e){
			Log.e(TAG, "write error", e);
		}
	}

}
