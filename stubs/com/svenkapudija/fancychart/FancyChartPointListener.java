package com.svenkapudija.fancychart;

import com.svenkapudija.fancychart.data.Point;

/**
 * Stand-in for the FancyChart library: told which point a touch chose; index is the point's
 * x position.
 */
public interface FancyChartPointListener {

	void onClick(Point point, int index);
}
