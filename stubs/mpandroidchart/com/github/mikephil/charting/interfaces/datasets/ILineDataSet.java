// Stand-in for MPAndroidChart's ILineDataSet (the library is not served here): what LineChart reads
// from a line's data set to draw it and find the tapped point.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);

    String getLabel();

    boolean isVisible();

    int getColor();

    YAxis.AxisDependency getAxisDependency();

    boolean isDrawCirclesEnabled();

    float getCircleRadius();

    int getCircleColor();

    /** The dash of the line, or null for a solid line. */
    DashPathEffect getDashPathEffect();

    boolean isHighlightEnabled();

    int getHighLightColor();

    float getHighlightLineWidth();

    DashPathEffect getDashPathEffectHighlight();
}
