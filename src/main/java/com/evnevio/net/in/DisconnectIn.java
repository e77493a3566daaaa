/*
 * Represents command pair 8/8, which carries no payload; read consumes nothing from the stream.
 */
package com.evnevio.net.in;

import com.evnevio.net.ProtocolInAdapter;

import java.io.DataInputStream;

public class DisconnectIn extends ProtocolInAdapter {

    public DisconnectIn() {
        super();
        this.primary = 0x08;
        this.secondary = 0x08;
    }

    @Override
    public void read(DataInputStream dis) {

    }

}
