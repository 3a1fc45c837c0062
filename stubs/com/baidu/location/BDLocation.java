package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK: one location result (here only its city).
 */
public class BDLocation {

	private final String mCity;

	public BDLocation(String city) {
		mCity = city;
	}

	/** The city name, or null when the client was not asked for the address. */
	public String getCity() {
		return mCity;
	}
}
