package com.external.locate;

import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * Hands each located city name to the handler as message 8888, the city name in obj.
 */
public class CustomLocationListener implements BDLocationListener {
    public static final int CITY_MSG = 8888;

    private Handler mHandler;

    public CustomLocationListener(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
        // no city when the location was asked without its address
        if (location.getCity() == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = CITY_MSG;
        msg.obj = location.getCity();
        mHandler.sendMessage(msg);
    }
}
