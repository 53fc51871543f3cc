// Stand-in for the Baidu map SDK's TextOptions (the SDK is not served here): the settings of a
// Text overlay to add (see Text).
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

/**
 * Chained setters collect a label's position, text, font size and alignment; createOverlay throws
 * on a null position and otherwise copies them into a new Text.
 */
public final class TextOptions extends OverlayOptions {
    private LatLng position;
    private String text;
    private int fontSize = 12;
    private int alignX = 4, alignY = 32;

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions fontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public TextOptions align(int alignX, int alignY) {
        this.alignX = alignX;
        this.alignY = alignY;
        return this;
    }

    public TextOptions zIndex(int zIndex) {
        this.zIndex = zIndex;
        return this;
    }

    public TextOptions extraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    public TextOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (position == null)
            throw new IllegalArgumentException("text's position can not be null");
        Text t = fill(new Text());
        t.position = position;
        t.text = text;
        t.fontSize = fontSize;
        t.alignX = alignX;
        t.alignY = alignY;
        return t;
    }
}
