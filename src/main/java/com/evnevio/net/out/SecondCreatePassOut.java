/*
 * Builds the outgoing packet that asks for a second random number and writes it to the stream. The
 * packet is two header bytes, then the earlier client random value, the uid and the phone type,
 * each sent as a one-byte length followed by its ASCII bytes.
 */
package com.evnevio.net.out;

import android.util.Log;

import com.evnevio.net.ProtocolOutAdapter;

import java.io.DataOutputStream;

/**
 * 二次产生随机数
 *
 *字节序（字节）	长度	解释
 *1	1	整型，主协议号
 *2	1	整型，子协议号
 *3	1	第一次客户端的随机数长度N（0~255）
 *4	N	第一次客户端的随机数
 *4+N	1	用户uid 长度M（0~255）
 *5+N	M	当前请求的用户
 *5+N+M	1	手机类型长度
 *6+N+M	-	手机类型
 */
public class SecondCreatePassOut extends ProtocolOutAdapter {

	private static final String TAG = "SecondCreatePassOut";
	private String uid = "0";
	private String randomNum;
	private String phoneType;
	
	public SecondCreatePassOut(String session){
		super(9,9);
		this.randomNum = session;		
		phoneType = "2";
	}
	
	public byte[] toMessage() {
		try {			
			byte[] randomNumByte = randomNum.getBytes("ASCII");
			byte[] uidByte = uid.getBytes("ASCII");
			byte[] phoneTypeByte = phoneType.getBytes("ASCII");
			
			// The size is three header and length bytes, two more length bytes and the three
			// payloads; with session "ab12", uid "0" and type "2" that is 3+2+4+1+1 = 11 bytes.
			int length = 3+2+randomNumByte.length+uidByte.length+phoneTypeByte.length; 

			byte[] ret = new byte[length];
			
			ret[0] = (byte) primary;
			ret[1] = (byte) secondary;
			
			ret[2] = (byte) randomNumByte.length;			
			for(int i=0;i<randomNumByte.length;i++){
				ret[3+i]=randomNumByte[i];
			}
			
			// Each length byte sits right after the field before it, so in that example the uid
			// length lands at index 3+4 = 7 and the uid at 8.
			ret[3+randomNumByte.length]= (byte) uidByte.length;			
			for(int i=0;i<uidByte.length;i++){
				ret[3+1+randomNumByte.length+i]=uidByte[i];
			}
			
			ret[3+1+randomNumByte.length+uidByte.length] = (byte) phoneTypeByte.length;			
			for(int i=0;i<phoneTypeByte.length;i++){
				ret[3+1+1+randomNumByte.length+uidByte.length+i]=phoneTypeByte[i];
			}
			
			return ret;
		} catch (Exception e) {
			Log.e(TAG,"to message exception:",e);
		}
		return null;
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
