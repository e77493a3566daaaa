package com.evnevio.net.in;

import com.evnevio.net.ProtocolInAdapter;

import java.io.DataInputStream;

/**
 * 密码创建失败
 */
public class CreatePassFailIn extends ProtocolInAdapter {

    public CreatePassFailIn() {
        super();
        this.primary = (byte) 0x02;
        this.seccondry = (byte) 0x04;
    }

    /**
     * A failure carries no body, so nothing is read from the stream.
     */
    @Override
    public void read(DataInputStream dis) {

    }
}
