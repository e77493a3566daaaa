package org.obvelia.sipua.ui;

/**
 * SIP settings defaults.
 */
public class Settings {
	// 默认 SIP 端口
	public static final String DEFAULT_PORT = "5060";
}
