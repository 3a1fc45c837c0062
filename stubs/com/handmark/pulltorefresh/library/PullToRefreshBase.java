package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Stand-in for the pull-to-refresh library's base: a LinearLayout holding a refreshable view
 * and a header. Pulling down while that view is at its top shows the header; letting go after
 * a pull of PULL_DP or more starts a refresh: the header says so and the refresh listener is
 * called, until onRefreshComplete hides the header again.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_DP = 60;

	private final T mRefreshableView;
	private final LoadingLayout mHeader;
	private final int mTouchSlop;
	private final float mPullDistance;
	private OnRefreshListener<T> mListener;
	private boolean mEnabled = true;
	private boolean mRefreshing;
	private boolean mPulling;
	private float mDownY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDistance = PULL_DP * context.getResources().getDisplayMetrics().density;
		mHeader = new LoadingLayout(context);
		mRefreshableView = createRefreshableView(context, attrs, mHeader);
	}

	/** Makes the refreshable view, places the header (in it or in this layout) and adds it. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs, LoadingLayout header);

	/** Whether the refreshable view shows its top, so a pull down means refresh. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mListener = listener;
	}

	public final void setPullToRefreshEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public final LoadingLayout getLoadingLayoutProxy() {
		return mHeader;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.show(null);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mEnabled || mRefreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			mPulling = ev.getY() - mDownY > mTouchSlop && isReadyForPull();
			break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mEnabled || mRefreshing) {
			return false;
		}
		float pulled = ev.getY() - mDownY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// reached only when the refreshable view took no part of the touch (e.g. it is empty)
			mDownY = ev.getY();
			mPulling = isReadyForPull();
			return mPulling;
		case MotionEvent.ACTION_MOVE:
			if (mPulling && pulled > mTouchSlop) {
				mHeader.show(pulled >= mPullDistance ? LoadingLayout.RELEASE_TEXT : LoadingLayout.PULL_TEXT);
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mPulling && pulled >= mPullDistance) {
				mRefreshing = true;
				mHeader.show(LoadingLayout.REFRESHING_TEXT);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else {
				mHeader.show(null);
			}
			mPulling = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mHeader.show(null);
			mPulling = false;
			return true;
		}
		return true;
	}
}
