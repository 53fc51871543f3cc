// Stand-in for the Baidu map SDK's MarkerOptions (the SDK is not served here): the settings of a
// Marker to add (see Marker).
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * Keeps a marker's position, icon, anchor, z-index, extra Bundle and visibility, and copies them
 * into a new Marker when BaiduMap adds it.
 */
public final class MarkerOptions extends OverlayOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorX = 0.5f, anchorY = 1f;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float anchorX, float anchorY) {
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        return this;
    }

    public MarkerOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public MarkerOptions extraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    public MarkerOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (position == null)
            throw new IllegalArgumentException("marker's position can not be null");
        Marker m = fill(new Marker());
        m.position = position;
        m.icon = icon;
        m.anchorX = anchorX;
        m.anchorY = anchorY;
        return m;
    }
}
