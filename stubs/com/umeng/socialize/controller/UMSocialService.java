package com.umeng.socialize.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.view.WXCallbackActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng sharing service's controller. There is no sharing server: a share
 * reports its start at once, then success (code 200) for the platform on the main looper; a
 * WeChat share (friends or moments) reports it through the app's <package>.wxapi.WXEntryActivity,
 * which it starts as WeChat would.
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
		Runnable result = new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, SUCCESS, mEntity);
			}
		};
		if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
			WXCallbackActivity.setPending(result);
			context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity"));
		} else {
			new Handler(Looper.getMainLooper()).post(result);
		}
	}
}
