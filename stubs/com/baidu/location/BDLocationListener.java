package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK: receives the locations a LocationClient finds.
 */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
