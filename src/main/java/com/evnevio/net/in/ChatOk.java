/*
 * Decodes command pair 1/8 into three ASCII strings (phone, SIP address and SIP password), read in
 * that order, each after a one-byte length. A zero first length means no body, and all fields stay
 * null. Any exception is logged and ends parsing, so fields read before it keep their values.
 */
package com.evnevio.net.in;

import android.util.Log;

import com.evnevio.net.ProtocolInAdapter;

import java.io.DataInputStream;

/**
 * 接收可以聊天
 */
public class ChatOk extends ProtocolInAdapter {

    private String phone; // B的手机号(电话号码可以发短信，这里是此手机号码的用户ID)

    private String sipAddress;

    private String sipPass;

    public ChatOk() {
        super();
        primary = 1;
        secondary = 8;
    }

    @Override
    public void read(DataInputStream din) {
        try {
            // readByte is signed, so a length covers at most 127 bytes. Only this first length is
            // tested for zero; a later zero gives an empty string, not null.
            int len = din.readByte();
            if (len != 0) {
                byte[] data = new byte[len];
                din.readFully(data);
                this.phone = new String(data, "ASCII");

                len = din.readByte();
                data = new byte[len];
                din.readFully(data);
                this.sipAddress = new String(data, "ASCII");

                len = din.readByte();
                data = new byte[len];
                din.readFully(data);
                this.sipPass = new String(data, "ASCII");
            }
        } catch (Exception e) {
            Log.e("ChatOk", "read message exception:", e);
        }
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSipAddress() {
        return sipAddress;
    }

    public void setSipAddress(String sipAddress) {
        this.sipAddress = sipAddress;
    }

    public String getSipPass() {
        return sipPass;
    }

    public void setSipPass(String sipPass) {
        this.sipPass = sipPass;
    }

}
