/*
 * Shows one station on the map, opened from a station's property page with "title" (the station
 * name), "STCD", "mode" (0: one station) and its GPS position "LTTD"/"LGTD". The position is
 * converted to map coordinates like the inspection map does, centred at zoom 14 and marked with a
 * pin labelled with the title. A station without a position (both 0) shows a toast instead.
 */
package com.dalbevex.hydrology.Activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;

public class SWJMapActivity extends BaseActivity {

    MapView mvMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swj_map);
        String title = getIntent().getStringExtra("title");
        title = TextUtils.isEmpty(title) ? "测站位置" : title;
        initTitlebar(title, true);

        mvMap = (MapView) findViewById(R.id.MapView_SWJMapActivity_map);
        mvMap.showZoomControls(false);
        BaiduMap baiduMap = mvMap.getMap();
        baiduMap.showMapPoi(false);

        double lttd = getIntent().getDoubleExtra("LTTD", 0);
        double lgtd = getIntent().getDoubleExtra("LGTD", 0);
        if (lttd == 0 && lgtd == 0) {
            makeToast("该站点暂无位置信息");
            return;
        }
        LatLng point = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(lttd, lgtd)).convert();
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder().target(point).zoom(14).build()));
        baiduMap.addOverlay(new MarkerOptions().anchor(.5f, 1f).position(point)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_location_mark)));
        baiduMap.addOverlay(new TextOptions().position(point).text(title).fontSize(36).align(4, 8));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mvMap.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mvMap.onPause();
    }

    @Override
    protected void onDestroy() {
        mvMap.onDestroy();
        super.onDestroy();
    }
}
