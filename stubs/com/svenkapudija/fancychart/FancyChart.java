package com.svenkapudija.fancychart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.svenkapudija.fancychart.data.ChartData;
import com.svenkapudija.fancychart.data.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the FancyChart library's chart view: draws each ChartData as a line through its
 * points (points at neighbouring x positions are joined, so missing positions leave gaps), with
 * a horizontal grid, y values on the left, x labels below and the axis names. A touch picks the
 * point nearest to it and tells the point listener.
 */
public class FancyChart extends View {

	private static final int GRID_LINES = 5;

	private final List<ChartData> mData = new ArrayList<ChartData>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;
	private FancyChartStyle mStyle = new FancyChartStyle();
	private FancyChartPointListener mListener;
	private String mXAxisName = "";
	private String mYAxisName = "";

	// the plot area and the ranges it shows, as the last onDraw set them
	private float mLeft, mTop, mRight, mBottom;
	private int mMinX, mMaxX;
	private float mMaxY;

	public FancyChart(Context context) {
		this(context, null);
	}

	public FancyChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		mPaint.setTextSize(11 * mDensity);
	}

	public void setStyle(FancyChartStyle style) {
		mStyle = style;
		invalidate();
	}

	public void setOnPointClickListener(FancyChartPointListener listener) {
		mListener = listener;
	}

	public void setAxisName(String xName, String yName) {
		mXAxisName = xName;
		mYAxisName = yName;
		invalidate();
	}

	public void clearValues() {
		mData.clear();
		invalidate();
	}

	public void addData(ChartData data) {
		mData.add(data);
		invalidate();
	}

	private void computeRanges() {
		mMinX = Integer.MAX_VALUE;
		mMaxX = Integer.MIN_VALUE;
		mMaxY = 0;
		for (ChartData data : mData) {
			for (Point p : data.getPoints()) {
				mMinX = Math.min(mMinX, p.x);
				mMaxX = Math.max(mMaxX, p.x);
				mMaxY = Math.max(mMaxY, p.y);
			}
			SparseArray<String> labels = data.getXValues();
			for (int i = 0; i < labels.size(); i++) {
				mMinX = Math.min(mMinX, labels.keyAt(i));
				mMaxX = Math.max(mMaxX, labels.keyAt(i));
			}
		}
		if (mMinX > mMaxX) {
			mMinX = 0;
			mMaxX = 1;
		} else if (mMinX == mMaxX) {
			mMaxX = mMinX + 1;
		}
		mMaxY = mMaxY <= 0 ? 1 : (float) Math.ceil(mMaxY * 1.1f);
		float text = mPaint.getTextSize();
		mLeft = getPaddingLeft() + text * 3;
		mTop = getPaddingTop() + text * 2;
		mRight = getWidth() - getPaddingRight() - text;
		mBottom = getHeight() - getPaddingBottom() - text * 2.5f;
	}

	private float screenX(int x) {
		return mLeft + (mRight - mLeft) * (x - mMinX) / (mMaxX - mMinX);
	}

	private float screenY(float y) {
		return mBottom - (mBottom - mTop) * y / mMaxY;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		computeRanges();
		float text = mPaint.getTextSize();

		mPaint.setStrokeWidth(1);
		mPaint.setStyle(Paint.Style.FILL);
		for (int i = 0; i <= GRID_LINES; i++) {
			float value = mMaxY * i / GRID_LINES;
			float y = screenY(value);
			if (mStyle.drawHorizontalGrid) {
				mPaint.setColor(mStyle.horizontalGridColor);
				canvas.drawLine(mLeft, y, mRight, y, mPaint);
			}
			mPaint.setColor(mStyle.yAxisLegendColor);
			mPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(String.valueOf(Math.round(value)), mLeft - text / 3, y + text / 3, mPaint);
		}
		mPaint.setTextAlign(Paint.Align.LEFT);
		canvas.drawText(mYAxisName, getPaddingLeft(), mTop - text, mPaint);

		mPaint.setTextAlign(Paint.Align.CENTER);
		for (ChartData data : mData) {
			SparseArray<String> labels = data.getXValues();
			for (int i = 0; i < labels.size(); i++) {
				float x = screenX(labels.keyAt(i));
				if (mStyle.drawVerticalGrid) {
					mPaint.setColor(mStyle.verticalGridColor);
					canvas.drawLine(x, mTop, x, mBottom, mPaint);
				}
				mPaint.setColor(mStyle.xAxisLegendColor);
				canvas.drawText(labels.valueAt(i), x, mBottom + text * 1.2f, mPaint);
			}
		}
		mPaint.setColor(mStyle.xAxisLegendColor);
		mPaint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(mXAxisName, mRight, mBottom + text * 2.4f, mPaint);

		for (ChartData data : mData) {
			List<Point> points = data.getPoints();
			mPaint.setColor(data.getColor());
			for (int i = 0; i < points.size(); i++) {
				Point p = points.get(i);
				float x = screenX(p.x);
				float y = screenY(p.y);
				if (i > 0 && points.get(i - 1).x == p.x - 1) {
					Point prev = points.get(i - 1);
					float px = screenX(prev.x);
					float py = screenY(prev.y);
					if (mStyle.drawBackgroundBelowLine) {
						Path area = new Path();
						area.moveTo(px, mBottom);
						area.lineTo(px, py);
						area.lineTo(x, y);
						area.lineTo(x, mBottom);
						area.close();
						mPaint.setAlpha(60);
						mPaint.setStyle(Paint.Style.FILL);
						canvas.drawPath(area, mPaint);
						mPaint.setAlpha(255);
					}
					if (mStyle.drawDataLine) {
						mPaint.setStrokeWidth(2 * mDensity);
						canvas.drawLine(px, py, x, y, mPaint);
					}
				}
				mPaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(x, y, 3 * mDensity, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			return true;
		}
		if (event.getAction() != MotionEvent.ACTION_UP || mListener == null) {
			return super.onTouchEvent(event);
		}
		computeRanges();
		Point nearest = null;
		float best = Float.MAX_VALUE;
		for (ChartData data : mData) {
			for (Point p : data.getPoints()) {
				float dx = screenX(p.x) - event.getX();
				float dy = screenY(p.y) - event.getY();
				float d = dx * dx + dy * dy;
				if (d < best) {
					best = d;
					nearest = p;
				}
			}
		}
		if (nearest != null) {
			mListener.onClick(nearest, nearest.x);
		}
		return true;
	}
}
