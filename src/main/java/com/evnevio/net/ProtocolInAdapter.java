package com.evnevio.net;

import java.io.DataInputStream;

/**
 * Base of the packets the app receives: the type bytes are read by MessageService, the body by
 * the packet itself.
 */
public abstract class ProtocolInAdapter extends Protocol {

	public ProtocolInAdapter() {
	}

	public abstract void read(DataInputStream dis);
}
