// Stand-in for the Baidu map SDK's Marker (the SDK is not served here): an icon at a position,
// placed by its anchor (fractions of the icon's width and height); drawn by MapView, and a tap on
// it reaches BaiduMap's OnMarkerClickListener. Without an icon it is drawn as a plain red dot.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    LatLng position;
    BitmapDescriptor icon;
    float anchorX = 0.5f, anchorY = 1f;

    public LatLng getPosition() {
        return position;
    }

    /** The icon's rectangle on screen, at least 32 dp each way so small icons stay tappable. */
    RectF bounds(MapView view) {
        Bitmap b = icon == null ? null : icon.bitmap(view.getContext());
        float min = 32 * view.density;
        float w = b == null ? min : b.getWidth(), h = b == null ? min : b.getHeight();
        float left = view.x(position) - anchorX * w, top = view.y(position) - anchorY * h;
        RectF r = new RectF(left, top, left + w, top + h);
        r.inset(Math.min(0, (w - min) / 2), Math.min(0, (h - min) / 2));
        return r;
    }

    @Override
    void draw(Canvas canvas, MapView view, Paint paint) {
        if (position == null)
            return;
        Bitmap b = icon == null ? null : icon.bitmap(view.getContext());
        float x = view.x(position), y = view.y(position);
        if (b != null) {
            float left = x - anchorX * b.getWidth(), top = y - anchorY * b.getHeight();
            // a marker off the map is not drawn
            if (left < 0 || top < 0 || left + b.getWidth() > view.getWidth() || top + b.getHeight() > view.getHeight())
                return;
            canvas.drawBitmap(b, left, top, paint);
        } else {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.RED);
            canvas.drawCircle(x, y, 6 * view.density, paint);
        }
    }
}
