package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for the pull-to-refresh library: the header shown while pulling and refreshing
 * (an icon, the state text and the last-updated label). It takes no room while idle.
 */
public class LoadingLayout extends LinearLayout {

	static final String PULL_TEXT = "下拉刷新";
	static final String RELEASE_TEXT = "松开刷新";
	static final String REFRESHING_TEXT = "正在刷新...";

	private final ImageView mIcon;
	private final TextView mState;
	private final TextView mLastUpdated;

	public LoadingLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		mIcon = new ImageView(context);
		addView(mIcon);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setPadding(pad, pad, pad, pad);
		mState = new TextView(context);
		mLastUpdated = new TextView(context);
		mLastUpdated.setVisibility(GONE);
		texts.addView(mState);
		texts.addView(mLastUpdated);
		addView(texts);
		show(null);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mLastUpdated.setText(label);
		mLastUpdated.setVisibility(label != null ? VISIBLE : GONE);
	}

	public void setLoadingDrawable(Drawable drawable) {
		mIcon.setImageDrawable(drawable);
	}

	/** Shows the header with the given state text, or hides it for null. */
	void show(String state) {
		mState.setText(state);
		int visibility = state != null ? VISIBLE : GONE;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(visibility);
		}
	}
}
