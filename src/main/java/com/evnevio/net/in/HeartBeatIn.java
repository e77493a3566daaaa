/*
 * Represents command pair 2/2, a bodyless message; read takes no bytes from the stream.
 */
package com.evnevio.net.in;

import com.evnevio.net.ProtocolInAdapter;

import java.io.DataInputStream;

public class HeartBeatIn extends ProtocolInAdapter {

    public HeartBeatIn() {
        super();
        this.primary = 0x02;
        this.secondary = 0x02;
    }

    @Override
    public void read(DataInputStream dis) {

    }

}
