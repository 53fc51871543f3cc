// Stand-in for MPAndroidChart's Legend (the library is not served here): when enabled, LineChart
// draws each data set's label in its colour above the plot.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
