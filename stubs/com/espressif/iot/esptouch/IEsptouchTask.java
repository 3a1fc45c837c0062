package com.espressif.iot.esptouch;

/**
 * Stand-in for the Espressif Esptouch library: a provisioning run, see EsptouchTask.
 */
public interface IEsptouchTask {

	/** Blocks until a device answers or the run times out. */
	IEsptouchResult executeForResult();

	/** Ends a run: its result then reports cancelled. */
	void interrupt();
}
