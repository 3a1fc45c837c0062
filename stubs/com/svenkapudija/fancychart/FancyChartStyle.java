package com.svenkapudija.fancychart;

import android.graphics.Color;

/**
 * Stand-in for the FancyChart library: what a chart draws and in which colours.
 */
public class FancyChartStyle {

	boolean drawBackgroundBelowLine = true;
	boolean drawDataLine = true;
	boolean drawHorizontalGrid = true;
	boolean drawVerticalGrid = true;
	int horizontalGridColor = Color.LTGRAY;
	int verticalGridColor = Color.LTGRAY;
	int xAxisLegendColor = Color.DKGRAY;
	int yAxisLegendColor = Color.DKGRAY;

	public void setDrawBackgroundBelowLine(boolean draw) {
		drawBackgroundBelowLine = draw;
	}

	public void setDrawDataLine(boolean draw) {
		drawDataLine = draw;
	}

	public void setDrawHorizontalGrid(boolean draw) {
		drawHorizontalGrid = draw;
	}

	public void setDrawVerticalGrid(boolean draw) {
		drawVerticalGrid = draw;
	}

	public void setHorizontalGridColor(int color) {
		horizontalGridColor = color;
	}

	public void setxAxisLegendColor(int color) {
		xAxisLegendColor = color;
	}

	public void setyAxisLegendColor(int color) {
		yAxisLegendColor = color;
	}
}
