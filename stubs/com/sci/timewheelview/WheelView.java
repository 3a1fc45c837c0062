package com.sci.timewheelview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the time wheel library's wheel: the vertical picker of TosGallery, used from
 * layouts.
 */
public class WheelView extends TosGallery {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
