// Stand-in for the Baidu map SDK's PolylineOptions (the SDK is not served here): a line through
// at least two points, with its width (pixels) and colour, drawn by MapView.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Rejects fewer than two points as soon as they are set and copies the list; when BaiduMap adds
 * the line, it builds a Polyline that strokes straight segments between consecutive points in
 * MapView's projection.
 */
public final class PolylineOptions extends OverlayOptions {
    private int width = 5;
    private int color = 0xFF000000;
    private List<LatLng> points;

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions points(List<LatLng> points) {
        if (points == null || points.size() < 2)
            throw new IllegalArgumentException("points count can not less than 2");
        this.points = new ArrayList<>(points);
        return this;
    }

    @Override
    Overlay createOverlay() {
        if (points == null)
            throw new IllegalStateException("when you add polyline, you must set the points");
        Polyline p = fill(new Polyline());
        p.points = points;
        p.width = width;
        p.color = color;
        return p;
    }
}

/** The polyline overlay PolylineOptions makes. */
final class Polyline extends Overlay {
    List<LatLng> points;
    int width, color;

    @Override
    void draw(Canvas canvas, MapView view, Paint paint) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            LatLng p = points.get(i);
            if (i == 0)
                path.moveTo(view.x(p), view.y(p));
            else
                path.lineTo(view.x(p), view.y(p));
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }
}
