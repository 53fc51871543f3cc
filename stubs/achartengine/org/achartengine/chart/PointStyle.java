// Stand-in for AChartEngine's PointStyle (the library is not served here): the mark GraphicalView
// draws at each point of a line when the renderer's point size is above 0.
package org.achartengine.chart;

public enum PointStyle {
    CIRCLE
}
