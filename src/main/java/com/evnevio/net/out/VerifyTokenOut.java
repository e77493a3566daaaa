/*
 * Builds the login packet that verifies a token and writes it to the stream: two header bytes,
 * then token, phone and password, each as a one-byte length and its ASCII bytes. The phone is
 * passed through Const.formatPhone when the object is built.
 */
package com.evnevio.net.out;

import android.util.Log;

import com.evnevio.core.Const;
import com.evnevio.net.ProtocolOutAdapter;

import java.io.DataOutputStream;

/**
 *登陆  验证TOKEN
 *
 *字节序（字节）	长度	解释
 *1	1	整型，主协议号
 *2	1	整型，子协议ID
 *3	1	Token长度N（0-255）
 *4	N	Token
 *4+N	1	电话号码长度M
 *5+N	M	电话号码
 *5+N+M	1	密码长度D (0-255)
 *6+N+M	D	密码
 */
public class VerifyTokenOut extends ProtocolOutAdapter {

	private static final String TAG="VerifyTokenOut";
	private String token;
	private String phone;
	private String pass;

	public VerifyTokenOut(String token,String phone,String password){
		super(9,1);
		this.token = token;
		this.phone = Const.formatPhone(phone);
		this.pass = password;
	}
	
	public byte[] toMessage() {
		try {
			byte[] phoneByte = phone.getBytes("ASCII");
			byte[] tokenByte = token.getBytes("ASCII");
			byte[] passByte = pass.getBytes("ASCII");
			
			// With token "t1", phone "138" and password "pw" the size is 3+2+3+2+2 = 12, with the
			// length bytes at indexes 2, 5 and 9 and each payload right after its length.
			byte[] ret = new byte[3+2+phone.length()+token.length()+passByte.length];
			
			ret[0] = (byte) primary;			
			ret[1] = (byte) secondary;

			ret[2] = (byte) token.length();			
			for(int i=0;i<tokenByte.length;i++){
				ret[3+i]=tokenByte[i];
			}
			
			ret[3+tokenByte.length]= (byte) phone.length();			
			for(int i=0;i<phoneByte.length;i++){
				ret[3+1+token.length()+i]=phoneByte[i];
			}			
	
			ret[3+1+phoneByte.length+tokenByte.length]= (byte) pass.length();			
			for(int i=0;i<passByte.length;i++){
				ret[3+1+1+phoneByte.length+tokenByte.length+i]=passByte[i];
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
			// Errors from building or writing the packet are logged here and are not passed to the
			// caller.
			outData.write(toMessage());
		} catch (Exception e) {
			Log.e(TAG, "write error", e);
		} 
		
	}

}
