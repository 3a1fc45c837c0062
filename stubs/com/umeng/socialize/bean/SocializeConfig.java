package com.umeng.socialize.bean;

import android.content.Context;

import com.umeng.socialize.controller.UMWXHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the Umeng sharing service: a share controller's settings (platform order, the
 * WeChat handlers).
 */
public class SocializeConfig {

	private final List<SHARE_MEDIA> mPlatformOrder = new ArrayList<SHARE_MEDIA>();

	public void setPlatformOrder(SHARE_MEDIA... platforms) {
		mPlatformOrder.clear();
		mPlatformOrder.addAll(Arrays.asList(platforms));
	}

	public UMWXHandler supportWXPlatform(Context context, String appId, String url) {
		return new UMWXHandler(appId, url);
	}

	public UMWXHandler supportWXCirclePlatform(Context context, String appId, String url) {
		return new UMWXHandler(appId, url);
	}
}
