package com.example.smartlinklib;

/**
 * Stand-in for the HF SmartLink library: a Wi-Fi module that answered the configuration.
 */
public class ModuleInfo {

	private final String mMac;
	private final String mModuleIP;

	public ModuleInfo(String mac, String moduleIP) {
		mMac = mac;
		mModuleIP = moduleIP;
	}

	/** The module's MAC as 12 hex digits. */
	public String getMac() {
		return mMac;
	}

	public String getModuleIP() {
		return mModuleIP;
	}
}
