package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng sharing service: an image to share, given by a drawable resource.
 */
public class UMImage {

	private final int mResId;

	public UMImage(Context context, int resId) {
		mResId = resId;
	}
}
