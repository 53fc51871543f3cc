// Stand-in for MPAndroidChart's LimitLine (the library is not served here): a horizontal line at a
// value with a label, drawn by LineChart against the axis it was added to.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class LimitLine {
    private final float limit;
    private final String label;
    private float lineWidth = 2f;
    private float textSize = 10f;
    private int lineColor = Color.RED;
    private int textColor = Color.BLACK;
    private boolean enabled = true;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public float getLimit() {
        return limit;
    }

    public String getLabel() {
        return label;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
