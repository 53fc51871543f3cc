// Stand-in for AChartEngine's XYSeriesRenderer (the library is not served here): how GraphicalView
// draws one series - colour, line width, point style and fill, value texts, and whether it is shown.
package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer {
    private int color = Color.BLUE;
    private boolean fillPoints;
    private boolean displayChartValues;
    private float lineWidth = 1;
    /**
     * An unset point style stays null in this stub, unlike AChartEngine, where it starts as
     * PointStyle.POINT.
     */
    private PointStyle pointStyle;
    private int innerCircleColor = Color.WHITE;
    private boolean visible = true;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setFillPoints(boolean fillPoints) {
        this.fillPoints = fillPoints;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }

    public void setDisplayChartValues(boolean display) {
        this.displayChartValues = display;
    }

    public boolean isDisplayChartValues() {
        return displayChartValues;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public void setInnerCircleColor(int innerCircleColor) {
        this.innerCircleColor = innerCircleColor;
    }

    public int getInnerCircleColor() {
        return innerCircleColor;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
