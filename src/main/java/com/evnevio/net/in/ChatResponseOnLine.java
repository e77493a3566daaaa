/*
 * Decodes command pair 1/2 into six ASCII strings read in fixed order: bPhone, aIp, aPhone, flag,
 * sipIp, sipPass. Each follows a one-byte length. A zero first length skips the rest and leaves
 * every field null. An exception is logged and stops parsing partway, keeping earlier fields. desc
 * renders the current values for logging.
 */
package com.evnevio.net.in;

import android.util.Log;

import com.evnevio.net.ProtocolInAdapter;

import java.io.DataInputStream;

/**
 * 接收信息
 */
public class ChatResponseOnLine extends ProtocolInAdapter {

    private String bPhone; // 接收方手机号码(电话号码可以发短信，这里是此手机号码的用户ID)

    private String aIp; // 发送方IP

    private String aPhone; // 发送方手机号码(电话号码可以发短信，这里是此手机号码的用户ID)

    /**
     * Kept as the raw ASCII text from the stream, not parsed into a number, so callers compare
     * strings.
     */
    private String flag; // 0：还没有A-B关系，1：有A-B关系

    private String sipIp;

    private String sipPass;

    /**
     * Concatenates all six fields; unset fields print as "null", so after a partial parse the
     * output shows where reading stopped.
     */
    public String desc() {
        return "bphone = " + bPhone + ", aIp = " + aIp + ", aPhone = " + aPhone
                + " flag = " + flag + " sipId = " + sipIp + " sipPass = " + sipPass;
    }

    public ChatResponseOnLine() {
        super();
        primary = 1;
        secondary = 2;
    }

    @Override
    public void read(DataInputStream din) {
        try {
            int len = din.readByte();
            // Only this first length acts as a presence test. The five later lengths are used as
            // read, and a zero there gives an empty string rather than null.
            if (len != 0) {
                byte[] data = new byte[len];
                din.readFully(data);
                this.bPhone = new String(data, "ASCII");

                len = din.readByte();
                data = new byte[len];
                din.readFully(data);
                this.aIp = new String(data, "ASCII");

                len = din.readByte();
                data = new byte[len];
                din.readFully(data);
                this.aPhone = new String(data, "ASCII");

                len = din.readByte();
                data = new byte[len];
                din.readFully(data);
                this.flag = new String(data, "ASCII");

                len = din.readByte();
                data = new byte[len];
                din.readFully(data);
                this.sipIp = new String(data, "ASCII");

                len = din.readByte();
                data = new byte[len];
                din.readFully(data);
                this.sipPass = new String(data, "ASCII");
            }
        } catch (Exception e) {
            Log.e("ChatResponseOnLine", "read message exception:", e);
        }
    }

    public String getBPhone() {
        return bPhone;
    }

    public void setBPhone(String phone) {
        bPhone = phone;
    }

    public String getAIp() {
        return aIp;
    }

    public void setAIp(String ip) {
        this.aIp = ip;
    }

    public String getAPhone() {
        return aPhone;
    }

    public void setAPhone(String phone) {
        this.aPhone = phone;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getSipIp() {
        return sipIp;
    }

    public void setSipIp(String sipIp) {
        this.sipIp = sipIp;
    }

    public String getSipPass() {
        return sipPass;
    }

    public void setSipPass(String sipPass) {
        this.sipPass = sipPass;
    }

}
