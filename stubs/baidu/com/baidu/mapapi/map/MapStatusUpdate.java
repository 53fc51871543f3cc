// Stand-in for the Baidu map SDK's MapStatusUpdate (the SDK is not served here): one change of the
// map status made by MapStatusUpdateFactory: a new centre and/or zoom, a zoom step, or a box to
// fit. Fitting a box centres it and picks the largest zoom at which it fits the view, using the
// plain projection MapView draws with.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {
    private final LatLng target;
    private final float zoom;
    private final float zoomBy;
    private final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, float zoom, float zoomBy, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
        this.bounds = bounds;
    }

    MapStatus applyTo(MapStatus current, int width, int height, float density) {
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = Float.isNaN(zoom) ? current.zoom + zoomBy : zoom;
        if (bounds != null) {
            if (bounds.northeast == null)
                return current;
            newTarget = bounds.getCenter();
            double dLat = bounds.northeast.latitude - bounds.southwest.latitude;
            double dLng = bounds.northeast.longitude - bounds.southwest.longitude;
            double fit = Double.MAX_VALUE; // pixels per degree that still fit the box
            if (dLng > 0)
                fit = Math.min(fit, width / dLng);
            if (dLat > 0)
                fit = Math.min(fit, height / dLat);
            newZoom = fit == Double.MAX_VALUE ? BaiduMap.MAX_ZOOM
                    : (float) (Math.log(fit / MapView.pixelsPerDegree(0, density)) / Math.log(2));
        }
        return new MapStatus(newTarget, Math.max(BaiduMap.MIN_ZOOM, Math.min(BaiduMap.MAX_ZOOM, newZoom)));
    }
}
