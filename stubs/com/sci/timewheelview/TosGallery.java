package com.sci.timewheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SpinnerAdapter;

/**
 * Stand-in for the time wheel library's gallery: a vertical picker over an adapter. It shows
 * VISIBLE_ROWS rows of the adapter's views with the selected row in the middle (the others
 * dimmed); dragging moves the selection one row per row height, a fling by several rows. With
 * scroll cycle on, positions wrap around; otherwise they stop at the ends.
 */
public class TosGallery extends LinearLayout {

	/** Layout parameters for the rows an adapter gives. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	private static final int VISIBLE_ROWS = 5;

	private SpinnerAdapter mAdapter;
	private int mSelection;
	private boolean mScrollCycle;
	private float mDragRemainder;
	private final GestureDetector mGestures;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			setSelection(mSelection);
		}

		@Override
		public void onInvalidated() {
			setSelection(mSelection);
		}
	};

	public TosGallery(Context context) {
		this(context, null);
	}

	public TosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mDragRemainder = 0;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				int row = rowHeight();
				mDragRemainder += dy;
				int rows = (int) (mDragRemainder / row);
				if (rows != 0) {
					mDragRemainder -= rows * row;
					setSelection(mSelection + rows);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				// about a quarter second of travel at the fling's speed
				setSelection(mSelection - (int) (vy / 4 / rowHeight()));
				return true;
			}
		});
	}

	public void setAdapter(SpinnerAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		setSelection(0);
	}

	public void setScrollCycle(boolean scrollCycle) {
		mScrollCycle = scrollCycle;
		setSelection(mSelection);
	}

	public int getSelectedItemPosition() {
		return mSelection;
	}

	public void setSelection(int position) {
		int count = mAdapter != null ? mAdapter.getCount() : 0;
		if (count == 0) {
			mSelection = 0;
		} else if (mScrollCycle) {
			mSelection = ((position % count) + count) % count;
		} else {
			mSelection = Math.max(0, Math.min(count - 1, position));
		}
		fillRows(count);
	}

	// rebuilds the visible rows around the selection, handing the old rows back as convert views
	private void fillRows(int count) {
		int height = rowHeight();
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViews();
		if (count == 0) {
			return;
		}
		int half = VISIBLE_ROWS / 2;
		for (int i = 0; i < VISIBLE_ROWS; i++) {
			int position = mSelection - half + i;
			if (mScrollCycle) {
				position = ((position % count) + count) % count;
			}
			View convert = i < old.length ? old[i] : null;
			View row;
			if (position < 0 || position >= count) {
				// an empty row beyond the ends, as high as the selected one
				row = new View(getContext());
				row.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			} else {
				row = mAdapter.getView(position, convert != null && convert.getClass() != View.class ? convert : null, this);
			}
			row.setAlpha(i == half ? 1f : 0.4f);
			addView(row);
		}
	}

	private int rowHeight() {
		View middle = getChildAt(VISIBLE_ROWS / 2);
		if (middle != null && middle.getLayoutParams() != null && middle.getLayoutParams().height > 0) {
			return middle.getLayoutParams().height;
		}
		return (int) (40 * getResources().getDisplayMetrics().density);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGestures.onTouchEvent(event);
	}
}
