// Stand-in for the Baidu map SDK's Text overlay (the SDK is not served here): a label at a
// position, drawn in dark grey at its font size (pixels). The alignment flags place it against
// the point: horizontally 1 = starts there, 2 = ends there, 4 = centred; vertically 8 = top
// there, 16 = bottom there, 32 = centred. Unset alignment centres it both ways.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.mapapi.model.LatLng;

public final class Text extends Overlay {
    LatLng position;
    String text;
    int fontSize;
    int alignX = 4, alignY = 32;

    @Override
    void draw(Canvas canvas, MapView view, Paint paint) {
        if (position == null || text == null)
            return;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(fontSize > 0 ? fontSize : 12 * view.density);
        float w = paint.measureText(text);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float h = fm.descent - fm.ascent;
        float x = view.x(position), y = view.y(position);
        float left = alignX == 1 ? x : alignX == 2 ? x - w : x - w / 2;
        float top = alignY == 8 ? y : alignY == 16 ? y - h : y - h / 2;
        canvas.drawText(text, left, top - fm.ascent, paint);
    }
}
