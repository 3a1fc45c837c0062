package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client. There is no positioning service: the phone is
 * "in" the city named by the system property location.city (default 北京). After start() or
 * requestLocation() the registered listeners get that location on the main looper, as the real
 * service answers asynchronously; requests made while one answer is pending share it. The city
 * is filled in only when the option asks for the address.
 */
public class LocationClient {

	public static final String CITY_PROPERTY = "location.city";
	public static final String DEFAULT_CITY = "北京";

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;
	private boolean mPending;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			requestLocation();
		}
	}

	public void stop() {
		mStarted = false;
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void requestLocation() {
		if (!mStarted || mPending) {
			return;
		}
		mPending = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mPending = false;
				String city = mOption.mIsNeedAddress ? System.getProperty(CITY_PROPERTY, DEFAULT_CITY) : null;
				BDLocation location = new BDLocation(city);
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
