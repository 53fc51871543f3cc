// Stand-in for the Baidu map SDK's BaiduMap (the SDK is not served here): the state behind a
// MapView: the overlays added (markers, texts, polylines), the map status (centre, zoom 3-21),
// the own-location dot and the listeners set. Overlays may be added from any thread; every change
// redraws the view. Status changes apply at once (animateMapStatus does not animate). No info
// window or point of interest is ever shown.
package com.baidu.mapapi.map;

import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaiduMap {
    static final float MIN_ZOOM = 3, MAX_ZOOM = 21;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    private final MapView view;
    final List<Overlay> overlays = new CopyOnWriteArrayList<>();
    private volatile MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    OnMarkerClickListener markerClickListener;
    OnMapClickListener mapClickListener;
    OnMapTouchListener mapTouchListener;
    volatile boolean myLocationEnabled;
    volatile MyLocationData myLocationData;
    boolean showMapPoi = true;

    BaiduMap(MapView view) {
        this.view = view;
    }

    void changed() {
        view.postInvalidate();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update == null)
            return;
        int w = view.getWidth(), h = view.getHeight();
        if (w <= 0 || h <= 0) { // not laid out yet: fit to the screen
            DisplayMetrics dm = view.getResources().getDisplayMetrics();
            w = dm.widthPixels;
            h = dm.heightPixels;
        }
        status = update.applyTo(status, w, h, view.density);
        changed();
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    void moveTo(LatLng target) {
        status = new MapStatus(target, status.zoom);
        changed();
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        changed();
        return overlay;
    }

    public void clear() {
        for (Overlay o : overlays)
            o.map = null;
        overlays.clear();
        changed();
    }

    public void hideInfoWindow() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        changed();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        changed();
    }

    public void showMapPoi(boolean show) {
        showMapPoi = show;
    }
}
