// Stand-in for MPAndroidChart's IAxisValueFormatter (the library is not served here): turns an axis
// value into the label text LineChart draws.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);

    int getDecimalDigits();
}
