package com.svenkapudija.fancychart.data;

import android.graphics.Color;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the FancyChart library: one line of a chart, its points (in x order as added)
 * and the labels of x positions.
 */
public class ChartData {

	private final int mColor;
	private final List<Point> mPoints = new ArrayList<Point>();
	private final SparseArray<String> mXValues = new SparseArray<String>();

	/** color: the line's colour, e.g. "#ffffff". */
	public ChartData(String color) {
		mColor = Color.parseColor(color);
	}

	public void addPoint(int x, float y) {
		mPoints.add(new Point(x, y));
	}

	public void addXValue(int x, String label) {
		mXValues.put(x, label);
	}

	public int getColor() {
		return mColor;
	}

	public List<Point> getPoints() {
		return mPoints;
	}

	public SparseArray<String> getXValues() {
		return mXValues;
	}
}
