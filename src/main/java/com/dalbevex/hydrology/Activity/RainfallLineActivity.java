/*
 * Menu screen with four tappable rows, each of which opens RainfallLiveMapActivity with a numeric
 * "mode" from 1 to 4 and a matching title. initUI finds the rows and registers this activity as
 * their click listener, and onClick maps the clicked row's id to its mode.
 */
package com.dalbevex.hydrology.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;

public class RainfallLineActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Kept as the context for the Intent built in onClick.
     */
    private Activity mActivity;

    LinearLayout llDayRainItem;
    LinearLayout llHourRainItem;
    LinearLayout llTimeSlotRainItem;
    LinearLayout llSixRainItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rainfall_line);
        mActivity = this;

        initTitlebar("降雨实况图", true);
        initUI();
    }

    private void initUI() {
        llDayRainItem = (LinearLayout) findViewById(R.id.ll_day_rain_item);
        llHourRainItem = (LinearLayout) findViewById(R.id.ll_hour_rain_item);
        llTimeSlotRainItem = (LinearLayout) findViewById(R.id.ll_timeslot_rain_item);
        llSixRainItem = (LinearLayout) findViewById(R.id.ll_six_rain_item);

        llDayRainItem.setOnClickListener(this);
        llHourRainItem.setOnClickListener(this);
        llTimeSlotRainItem.setOnClickListener(this);
        llSixRainItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The Intent is built before the switch; a view id not listed below starts nothing.
        Intent intent = new Intent(mActivity, RainfallLiveMapActivity.class);
        switch (view.getId()) {
            case R.id.ll_day_rain_item:
                // Mode 1 goes with the daily rainfall title; the receiving activity reads both
                // extras.
                intent.putExtra("mode", RainfallLiveMapActivity.MODE_DAY);
                intent.putExtra("title", "日雨量");
                startActivity(intent);
                break;
            case R.id.ll_hour_rain_item:
                intent.putExtra("mode", RainfallLiveMapActivity.MODE_HOUR);
                intent.putExtra("title", "逐小时雨量");
                startActivity(intent);
                break;
            case R.id.ll_timeslot_rain_item:
                intent.putExtra("mode", RainfallLiveMapActivity.MODE_TIME_SLOT);
                intent.putExtra("title", "逐时段累计雨量");
                startActivity(intent);
                break;
            case R.id.ll_six_rain_item:
                intent.putExtra("mode", RainfallLiveMapActivity.MODE_SIX);
                intent.putExtra("title", "6小时时段雨量");
                startActivity(intent);
                break;
        }
    }
}
