// Stand-in for MPAndroidChart's YAxis (the library is not served here): the left or right value axis
// that data sets and limit lines are drawn against.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum AxisDependency {
        LEFT, RIGHT
    }

    private final AxisDependency side;
    private boolean startAtZero = true;

    public YAxis(AxisDependency side) {
        this.side = side;
    }

    public AxisDependency getAxisDependency() {
        return side;
    }

    /** When true and no fixed minimum is set, the range reaches down to zero. */
    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public boolean isStartAtZero() {
        return startAtZero;
    }
}
