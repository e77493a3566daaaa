/*
 * Marks command pair 2/4 as a signal with no payload; read leaves the stream untouched.
 */
package com.evnevio.net.in;

import com.evnevio.net.ProtocolInAdapter;

import java.io.DataInputStream;

/**
 * 密码创建失败
 */
public class CreatePassFailIn extends ProtocolInAdapter {

    public CreatePassFailIn() {
        super();
        this.primary = 0x02;
        this.secondary = 0x04;
    }

    @Override
    public void read(DataInputStream dis) {

    }
}
