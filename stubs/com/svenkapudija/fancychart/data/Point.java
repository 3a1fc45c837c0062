package com.svenkapudija.fancychart.data;

/**
 * Stand-in for the FancyChart library: one data point, x a position on the x axis.
 */
public class Point {

	public final int x;
	public final float y;

	public Point(int x, float y) {
		this.x = x;
		this.y = y;
	}
}
