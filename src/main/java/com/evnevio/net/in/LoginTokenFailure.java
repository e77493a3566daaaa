/*
 * Represents command pair 1/4 with no parsed payload; read leaves the stream as it is and does not
 * touch phone or errorMsg.
 */
package com.evnevio.net.in;

import com.evnevio.net.ProtocolInAdapter;

import java.io.DataInputStream;

public class LoginTokenFailure extends ProtocolInAdapter {

    private String phone;

    private String errorMsg;

    public LoginTokenFailure() {
        super();
        this.primary = 0x01;
        this.secondary = 0x04;
    }

    @Override
    public void read(DataInputStream dis) {

    }

    public String getPhone() {
        return phone;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
