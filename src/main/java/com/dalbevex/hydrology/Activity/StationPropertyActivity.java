/*
 * A station's property page, opened from the inspection map with "stationName", "stationCode" and
 * "stationType". It is StationDetailActivity fixed on its property panel: the "temp" extra is set
 * to that panel's index (2) before the detail screen builds, which hides the tab bar. Being a
 * StationDetailActivity is what lets StationPropertyFragment read the type, code and name from its
 * host.
 */
package com.dalbevex.hydrology.Activity;

import android.os.Bundle;

public class StationPropertyActivity extends StationDetailActivity {
    /**
     * Page order of StationDetailFragmentAdapter: readings, rain, properties.
     */
    private static final int PROPERTY_PANEL = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("temp", PROPERTY_PANEL);
        super.onCreate(savedInstanceState);
    }
}
