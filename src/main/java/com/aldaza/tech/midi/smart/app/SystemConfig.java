/*
 * Holds the network settings shared across the app: the local UDP port, one server port per device
 * type, the server address, a share URL and an app id. Some device types share a port (DETECTOR
 * and AIR use 5099, both Plug entries use 5100).
 */
package com.aldaza.tech.midi.smart.app;

public class SystemConfig {
	public static final int LOCAL_UDP_PORT = 6810;
	public static final int SERVER_PORT_DEFAULT = 5050;
	public static final int SERVER_PORT_DETECTOR = 5099;
	public static final int SERVER_PORT_AIR = 5099;
	public static final int SERVER_PORT_O2 = 5089;
	public static final int SERVER_PORT_Plug = 5100;
	public static final int SERVER_PORT_Plug86 = 5100;
	public static final int SERVER_PORT_WARM = 5108;
	public static final int SERVER_PORT_CLEANWATER = 5120;
	public static final int SERVER_PORT_CLEANBODY = 5130;
	public static final int SERVER_PORT_WALLSWITCH = 5210;
	
	/**
	 * This field is not final, unlike the ports, so it can be reassigned at runtime.
	 */
	public static String SERVER_IP = "203.0.113.10";
	
	
	public static final String ShareUrl = "http://www.share.example"; 
	
	public static final String WenxinAppid = "YOUR_WECHAT_APP_ID";
}
