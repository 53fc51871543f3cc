// Stand-in for the Baidu map SDK's Overlay (the SDK is not served here): something drawn on the
// map (marker, text, polyline), with its visibility, z-index and extra Bundle. A change redraws
// the MapView that holds it.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;

public abstract class Overlay {
    BaiduMap map;
    volatile boolean visible = true;
    int zIndex;
    Bundle extraInfo;

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (map != null)
            map.changed();
    }

    public boolean isVisible() {
        return visible;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    /** Draws this overlay with the view's current projection. */
    abstract void draw(Canvas canvas, MapView view, Paint paint);
}
