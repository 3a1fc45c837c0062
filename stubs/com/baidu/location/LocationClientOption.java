package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK: what a LocationClient is asked to find.
 */
public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode mMode = LocationMode.Hight_Accuracy;
	String mCoorType = "gcj02";
	boolean mIsNeedAddress;

	public void setLocationMode(LocationMode mode) {
		mMode = mode;
	}

	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		mIsNeedAddress = isNeedAddress;
	}
}
