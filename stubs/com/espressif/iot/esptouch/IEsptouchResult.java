package com.espressif.iot.esptouch;

/**
 * Stand-in for the Espressif Esptouch library: the outcome of a provisioning run.
 */
public interface IEsptouchResult {

	boolean isSuc();

	boolean isCancelled();

	/** The device's MAC as 12 hex digits, when isSuc(). */
	String getBssid();
}
