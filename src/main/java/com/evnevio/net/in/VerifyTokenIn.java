/*
 * Marks command pair 0x0b/0x03; read takes no bytes, so the message is identified by its type
 * alone.
 */
package com.evnevio.net.in;

import com.evnevio.net.ProtocolInAdapter;

import java.io.DataInputStream;

/**
 * 验证token
 *
 */
public class VerifyTokenIn extends ProtocolInAdapter {

    public VerifyTokenIn() {
        super();
        this.primary = 0x0b;
        this.secondary = 0x03;
    }

    @Override
    public void read(DataInputStream dis) {

    }
}
