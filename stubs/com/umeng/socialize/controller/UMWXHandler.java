package com.umeng.socialize.controller;

/**
 * Stand-in for the Umeng sharing service: the WeChat (friends or moments) share settings.
 */
public class UMWXHandler {

	private final String mAppId;
	private final String mUrl;
	private String mWXTitle;
	private String mShowWords;
	private String mCircleTitle;

	public UMWXHandler(String appId, String url) {
		mAppId = appId;
		mUrl = url;
	}

	public void setWXTitle(String title) {
		mWXTitle = title;
	}

	public void setShowWords(String words) {
		mShowWords = words;
	}

	public void setCircleTitle(String title) {
		mCircleTitle = title;
	}
}
