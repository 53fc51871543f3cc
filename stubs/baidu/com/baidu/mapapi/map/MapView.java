// Stand-in for the Baidu map SDK's MapView (the SDK is not served here): a plain map renderer.
// It holds a BaiduMap and draws its overlays on a light background, ordered by z-index, with
// positions mapped linearly around the centre (256 * density * 2^zoom / 360 pixels per degree
// both ways), plus the own-location dot when that layer is enabled. Every touch goes to the
// OnMapTouchListener; a drag pans the map; a tap on a visible marker calls the
// OnMarkerClickListener (topmost marker first) and a tap elsewhere, or one the marker listener
// does not handle, calls OnMapClickListener.onMapClick with the tapped point. With wrap_content it
// takes all the room it is offered.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapView extends View {
    final float density;
    private final BaiduMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    // projection in use, set by project()
    private float ppd, cx, cy;
    private LatLng centre;
    // drag state
    private float downX, downY;
    private LatLng downTarget;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        map = new BaiduMap(this);
        setClickable(true);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showZoomControls(boolean show) {
        // this plain map draws no zoom controls
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    static float pixelsPerDegree(float zoom, float density) {
        return (float) (256 * density * Math.pow(2, zoom) / 360);
    }

    private void project() {
        MapStatus s = map.getMapStatus();
        centre = s.target;
        ppd = pixelsPerDegree(s.zoom, density);
        cx = getWidth() / 2f;
        cy = getHeight() / 2f;
    }

    float x(LatLng p) {
        return cx + (float) (p.longitude - centre.longitude) * ppd;
    }

    float y(LatLng p) {
        return cy - (float) (p.latitude - centre.latitude) * ppd;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int fallback = (int) (300 * density);
        setMeasuredDimension(size(widthMeasureSpec, fallback), size(heightMeasureSpec, fallback));
    }

    private static int size(int spec, int fallback) {
        return MeasureSpec.getMode(spec) == MeasureSpec.UNSPECIFIED ? fallback : MeasureSpec.getSize(spec);
    }

    /** Overlays by z-index, then in the order added: the last one is on top. */
    private List<Overlay> drawOrder() {
        List<Overlay> sorted = new ArrayList<>(map.overlays);
        Collections.sort(sorted, new Comparator<Overlay>() {
            @Override
            public int compare(Overlay a, Overlay b) {
                return a.zIndex - b.zIndex;
            }
        });
        return sorted;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
        project();
        for (Overlay o : drawOrder()) {
            if (o.visible)
                o.draw(canvas, this, paint);
        }
        MyLocationData me = map.myLocationData;
        if (map.myLocationEnabled && me != null) {
            LatLng p = new LatLng(me.latitude, me.longitude);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x(p), y(p), 8 * density, paint);
            paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
            canvas.drawCircle(x(p), y(p), 6 * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            downTarget = map.getMapStatus().target;
            dragging = false;
        } else if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            float dx = event.getX() - downX, dy = event.getY() - downY;
            if (!dragging && downTarget != null && Math.hypot(dx, dy) > touchSlop)
                dragging = true;
            if (dragging) {
                float scale = pixelsPerDegree(map.getMapStatus().zoom, density);
                map.moveTo(new LatLng(downTarget.latitude + dy / scale, downTarget.longitude - dx / scale));
            }
        }
        if (map.mapTouchListener != null)
            map.mapTouchListener.onTouch(event);
        if (action == MotionEvent.ACTION_UP && !dragging && downTarget != null) {
            performClick();
            tap(event.getX(), event.getY());
        }
        return true;
    }

    private void tap(float tx, float ty) {
        project();
        List<Overlay> sorted = drawOrder();
        for (int i = sorted.size() - 1; i >= 0; i--) { // topmost first
            Overlay o = sorted.get(i);
            if (o instanceof Marker && o.visible && ((Marker) o).bounds(this).contains(tx, ty)
                    && map.markerClickListener != null
                    && map.markerClickListener.onMarkerClick((Marker) o))
                return;
        }
        if (map.mapClickListener != null)
            map.mapClickListener.onMapClick(new LatLng(centre.latitude - (ty - cy) / ppd,
                    centre.longitude + (tx - cx) / ppd));
    }
}
