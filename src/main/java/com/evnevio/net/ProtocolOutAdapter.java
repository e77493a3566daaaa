package com.evnevio.net;

import java.io.DataOutputStream;

/**
 * Base of the packets the app sends: each writes its own bytes, type bytes first.
 */
public abstract class ProtocolOutAdapter extends Protocol {

	public ProtocolOutAdapter(int primary, int secondary) {
		this.primary = primary;
		this.secondary = secondary;
	}

	public abstract void write(DataOutputStream outData);
}
