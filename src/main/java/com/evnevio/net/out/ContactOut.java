package com.evnevio.net.out;

import android.util.Log;

import com.evnevio.net.ProtocolOutAdapter;

import java.io.DataOutputStream;

/**
 * 下载联系人请求
 */
public class ContactOut extends ProtocolOutAdapter {
	private String phone;
	private String flag;
	private static final String TAG="ContactOut";

	/**
	 * The flag starts as "1"; setFlag can replace it before write.
	 */
	public ContactOut(String phone) {
		super(4, 1);
		this.phone = phone;
		this.flag = "1";
	}
	
	/**
	 * Sends the phone, then the flag, each as one length byte plus ASCII bytes; 4 = 2 header + 2
	 * prefixes. An 11-digit phone with the default flag gives 11+1+4 = 16 bytes.
	 */
	public byte[] toMessage() {
		byte[] nameArr = null;
		byte[] flagArr = null;
		try {
			nameArr = phone.getBytes("ASCII");
			flagArr = flag.getBytes("ASCII");
			byte[] cn = new byte[nameArr.length+4+flagArr.length];
			cn[0] = (byte) this.primary;
	        cn[1] = (byte) this.secondary;
	        cn[2] = (byte) nameArr.length;
	        for (int i = 0; i < nameArr.length; i++) {
	            cn[i+3] = nameArr[i];
	        }
	        cn[nameArr.length+3] = (byte) flagArr.length;
	        for (int k = 0; k < flagArr.length; k++) {
	            cn[k+nameArr.length+4] = flagArr[k];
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
            Log.e(TAG, "ContactOut write error", e);
        }
    }

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
	
}
