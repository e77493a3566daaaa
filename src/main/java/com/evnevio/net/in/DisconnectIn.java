package com.evnevio.net.in;

import com.evnevio.net.ProtocolInAdapter;

import java.io.DataInputStream;

public class DisconnectIn extends ProtocolInAdapter {

    public DisconnectIn() {
        super();
        this.primary = (byte) 0x08;
        this.seccondry = (byte) 0x08;
    }

    /**
     * Disconnect has no body, so the stream is left untouched.
     */
    @Override
    public void read(DataInputStream dis) {

    }

}
