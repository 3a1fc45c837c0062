package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng sharing service: the shared entity a share result is reported with.
 * It names the service it belongs to.
 */
public class SocializeEntity {

	public final String mDescriptor;

	public SocializeEntity(String descriptor) {
		mDescriptor = descriptor;
	}
}
