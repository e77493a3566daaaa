/*
 * Marks command pair 1/5; read consumes no payload bytes, so the message carries only its type.
 */
package com.evnevio.net.in;

import com.evnevio.net.ProtocolInAdapter;

import java.io.DataInputStream;

/**
 * 聊天无响应，发送短信
 */
public class ChatResponseOffLine extends ProtocolInAdapter {
    public ChatResponseOffLine() {
        super();
        primary = 1;
        secondary = 5;
    }

    @Override
    public void read(DataInputStream din) {
    }
}
