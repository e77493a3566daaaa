package com.evnevio.net;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The type of every packet, in and out. Each packet gets its own key, under which User files it
 * while it is being sent; MessageService sets its result once it has been written or not.
 */
public abstract class Protocol {
	private static final AtomicInteger nextKey = new AtomicInteger();

	protected int primary;
	protected int secondary;
	private final int sendedKey = nextKey.incrementAndGet();
	private volatile boolean result;

	public int getPrimary() {
		return primary;
	}

	public int getSecondary() {
		return secondary;
	}

	public int getSendedKey() {
		return sendedKey;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}
}
