// Stand-in for the Baidu map SDK's OverlayOptions (the SDK is not served here): what
// BaiduMap.addOverlay turns into an Overlay; keeps the settings common to every kind.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class OverlayOptions {
    int zIndex;
    Bundle extraInfo;
    boolean visible = true;

    abstract Overlay createOverlay();

    <T extends Overlay> T fill(T overlay) {
        overlay.zIndex = zIndex;
        overlay.extraInfo = extraInfo;
        overlay.visible = visible;
        return overlay;
    }
}
