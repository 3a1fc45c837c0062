package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng sharing service's controller. There is no sharing server: a share
 * reports its start at once, then success (code 200) for the platform on the main looper.
 */
public class UMSocialService {

	public static final int SUCCESS = 200;

	private final SocializeConfig mConfig = new SocializeConfig();
	private final SocializeEntity mEntity;
	private final Map<SHARE_MEDIA, String> mWebSites = new HashMap<SHARE_MEDIA, String>();
	private String mShareContent;
	private UMImage mShareMedia;

	UMSocialService(String descriptor) {
		mEntity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public void setShareMedia(UMImage image) {
		mShareMedia = image;
	}

	public void setAppWebSite(SHARE_MEDIA platform, String url) {
		mWebSites.put(platform, url);
	}

	public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, SUCCESS, mEntity);
			}
		});
	}
}
