// Stand-in for MPAndroidChart's LineChart (the library is not served here): keeps its LineData, axes,
// limit lines, description and legend, and draws them plainly - axes with labels, a polyline per
// visible data set scaled to the axis ranges (fixed ones, else the data bounds), limit lines and the
// highlight line. A tap selects the entry nearest in x (then in y) and calls the
// OnChartValueSelectedListener, as the library does. Drag, zoom and pinch settings are kept only.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.text.DecimalFormat;
import java.util.List;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();
    private Description description = new Description();
    private LineData data;
    private String noDataText = "No chart data available.";
    private boolean drawGridBackground = true;
    /**
     * In this stub the drag, scale, auto-scale, pinch and double-tap flags are only stored and
     * nothing reads them; in MPAndroidChart they control panning and zooming by touch.
     */
    private boolean dragEnabled = true;
    private boolean scaleXEnabled = true;
    private boolean scaleYEnabled = true;
    private boolean autoScaleMinMax = false;
    private boolean pinchZoom = false;
    private boolean doubleTapToZoom = true;
    private OnChartValueSelectedListener selectedListener;
    private Highlight highlight;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat numberFormat = new DecimalFormat("#.##");
    private final float density;
    // bounds and plot area of the last layout: [xMin, xMax, leftMin, leftMax, rightMin, rightMax]
    private final float[] bounds = new float[6];
    private final RectF plot = new RectF();

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setBackgroundColor(Color.WHITE);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public void setNoDataText(String text) {
        this.noDataText = text;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleXEnabled = enabled;
        this.scaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        this.scaleXEnabled = enabled;
    }

    public void setAutoScaleMinMaxEnabled(boolean enabled) {
        this.autoScaleMinMax = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoom = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectedListener = listener;
    }

    public void setData(LineData data) {
        this.data = data;
        this.highlight = null;
    }

    public LineData getData() {
        return data;
    }

    /** Drops the data and the selection; the chart then shows the no-data text. */
    public void clear() {
        data = null;
        highlight = null;
        invalidate();
    }

    private boolean hasEntries() {
        if (data == null || data.getDataSets() == null) return false;
        for (ILineDataSet set : data.getDataSets())
            if (set.isVisible() && set.getEntryCount() > 0) return true;
        return false;
    }

    /** Works out the ranges and the plot area for the current size. */
    private void layoutChart() {
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE;
        float[] yMin = {Float.MAX_VALUE, Float.MAX_VALUE}, yMax = {-Float.MAX_VALUE, -Float.MAX_VALUE};
        for (ILineDataSet set : data.getDataSets()) {
            if (!set.isVisible()) continue;
            int side = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? 1 : 0;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin[side] = Math.min(yMin[side], e.getY());
                yMax[side] = Math.max(yMax[side], e.getY());
            }
        }
        if (xMax <= xMin) {
            xMin -= 1;
            xMax += 1;
        }
        bounds[0] = xMin;
        bounds[1] = xMax;
        YAxis[] axes = {axisLeft, axisRight};
        for (int side = 0; side < 2; side++) {
            float min = yMin[side], max = yMax[side];
            if (min > max) {
                min = 0;
                max = 1;
            }
            if (axes[side].isStartAtZero()) {
                min = Math.min(min, 0);
                max = Math.max(max, 0);
            }
            if (axes[side].getAxisMinimum() != null) min = axes[side].getAxisMinimum();
            if (axes[side].getAxisMaximum() != null) max = axes[side].getAxisMaximum();
            if (max <= min) {
                min -= 1;
                max += 1;
            }
            bounds[2 + side * 2] = min;
            bounds[3 + side * 2] = max;
        }
        float pad = 8 * density;
        float left = axisLeft.isDrawLabelsEnabled() ? 44 * density : pad;
        float right = axisRight.isDrawLabelsEnabled() ? 44 * density : pad;
        float labelSpace = xAxis.isDrawLabelsEnabled() ? (xAxis.getTextSize() + 6) * density : 0;
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float top = pad + (legend.isEnabled() ? 14 * density : 0) + (bottom ? 0 : labelSpace);
        plot.set(left, top, getWidth() - right, getHeight() - pad - (bottom ? labelSpace : 0));
    }

    private float toScreenX(float x) {
        return plot.left + (x - bounds[0]) / (bounds[1] - bounds[0]) * plot.width();
    }

    private float toScreenY(float y, YAxis.AxisDependency side) {
        int i = side == YAxis.AxisDependency.RIGHT ? 4 : 2;
        return plot.bottom - (y - bounds[i]) / (bounds[i + 1] - bounds[i]) * plot.height();
    }

    private String format(AxisBase axis, float value) {
        return axis.getValueFormatter() != null ? axis.getValueFormatter().getFormattedValue(value, axis)
                : numberFormat.format(value);
    }

    /** Unless the layout fixes its height, a chart takes 240dp, leaving room for what stands below it. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MPAndroidChart's Chart falls back to 50dp each way when the layout leaves the size open;
        // this stub asks for 240dp of height and takes the default width.
        int height = (int) (240 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        if (!hasEntries()) {
            if (!TextUtils.isEmpty(noDataText)) {
                paint.setColor(Color.rgb(247, 189, 51));
                paint.setTextSize(12 * density);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            }
            return;
        }
        layoutChart();
        if (drawGridBackground) {
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(plot, paint);
        }
        if (axisLeft.isDrawLimitLinesBehindDataEnabled()) drawLimitLines(canvas, axisLeft);
        if (axisRight.isDrawLimitLinesBehindDataEnabled()) drawLimitLines(canvas, axisRight);
        drawAxes(canvas);
        List<ILineDataSet> sets = data.getDataSets();
        Path path = new Path();
        // Only lines and circles are drawn; the library also prints each entry's value above its
        // point by default, which this stub never does.
        for (ILineDataSet set : sets) {
            if (!set.isVisible() || set.getEntryCount() == 0) continue;
            path.reset();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float sx = toScreenX(e.getX()), sy = toScreenY(e.getY(), set.getAxisDependency());
                if (i == 0) path.moveTo(sx, sy);
                else path.lineTo(sx, sy);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(set.getColor());
            paint.setPathEffect(set.getDashPathEffect());
            canvas.drawPath(path, paint);
            paint.setPathEffect(null);
            if (set.isDrawCirclesEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getCircleColor());
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    canvas.drawCircle(toScreenX(e.getX()), toScreenY(e.getY(), set.getAxisDependency()),
                            set.getCircleRadius() * density, paint);
                }
            }
        }
        if (!axisLeft.isDrawLimitLinesBehindDataEnabled()) drawLimitLines(canvas, axisLeft);
        if (!axisRight.isDrawLimitLinesBehindDataEnabled()) drawLimitLines(canvas, axisRight);
        if (highlight != null && highlight.getDataSetIndex() < sets.size()) {
            ILineDataSet set = sets.get(highlight.getDataSetIndex());
            if (set.isHighlightEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(set.getHighLightColor());
                paint.setStrokeWidth(set.getHighlightLineWidth() * density);
                paint.setPathEffect(set.getDashPathEffectHighlight());
                float sx = toScreenX(highlight.getX());
                // Only a vertical highlight line is drawn here; by default the library also draws
                // a horizontal line through the selected point.
                canvas.drawLine(sx, plot.top, sx, plot.bottom, paint);
                paint.setPathEffect(null);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        // The legend here is coloured label text along the top; the library by default draws it
        // below the chart at the left, with a coloured form before each label.
        if (legend.isEnabled()) {
            paint.setTextSize(10 * density);
            paint.setTextAlign(Paint.Align.LEFT);
            float lx = plot.left;
            for (ILineDataSet set : sets) {
                if (set.getLabel() == null) continue;
                paint.setColor(set.getColor());
                canvas.drawText(set.getLabel(), lx, 12 * density, paint);
                lx += paint.measureText(set.getLabel()) + 12 * density;
            }
        }
        if (description != null && !TextUtils.isEmpty(description.getText())) {
            paint.setColor(Color.BLACK);
            paint.setTextSize(8 * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), plot.right, plot.bottom - 4 * density, paint);
        }
    }

    private void drawAxes(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(density);
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float axisY = bottom ? plot.bottom : plot.top;
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(plot.left, axisY, plot.right, axisY, paint);
        }
        int count = Math.max(2, xAxis.getLabelCount());
        paint.setTextSize(xAxis.getTextSize() * density);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            float value = bounds[0] + (bounds[1] - bounds[0]) * i / (count - 1);
            float sx = toScreenX(value);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(sx, plot.top, sx, plot.bottom, paint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                paint.setColor(xAxis.getTextColor());
                float ty = bottom ? plot.bottom + (xAxis.getTextSize() + 2) * density : plot.top - 3 * density;
                canvas.drawText(format(xAxis, value), sx, ty, paint);
            }
        }
        drawYAxis(canvas, axisLeft, 2, plot.left, Paint.Align.RIGHT, -3 * density);
        drawYAxis(canvas, axisRight, 4, plot.right, Paint.Align.LEFT, 3 * density);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, int b, float x, Paint.Align align, float offset) {
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(x, plot.top, x, plot.bottom, paint);
        }
        int count = Math.max(2, axis.getLabelCount());
        paint.setTextSize(axis.getTextSize() * density);
        paint.setTextAlign(align);
        for (int i = 0; i < count; i++) {
            float value = bounds[b] + (bounds[b + 1] - bounds[b]) * i / (count - 1);
            float sy = toScreenY(value, axis.getAxisDependency());
            if (axis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(plot.left, sy, plot.right, sy, paint);
            }
            if (axis.isDrawLabelsEnabled()) {
                paint.setColor(axis.getTextColor());
                canvas.drawText(format(axis, value), x + offset, sy + axis.getTextSize() * density / 3, paint);
            }
        }
    }

    private void drawLimitLines(Canvas canvas, YAxis axis) {
        for (LimitLine line : axis.getLimitLines()) {
            if (!line.isEnabled()) continue;
            float sy = toScreenY(line.getLimit(), axis.getAxisDependency());
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(line.getLineColor());
            paint.setStrokeWidth(line.getLineWidth() * density);
            canvas.drawLine(plot.left, sy, plot.right, sy, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(line.getTextColor());
            paint.setTextSize(line.getTextSize() * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(line.getLabel(), plot.right - 2 * density, sy - 2 * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lift is acted on, so drags and pinches do nothing here, while the library
        // pans and zooms on them.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            selectNearest(event.getX(), event.getY());
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Selects the visible entry closest in x to the touch, the closest in y among equals. */
    private void selectNearest(float tx, float ty) {
        if (!hasEntries()) {
            highlight = null;
            if (selectedListener != null) selectedListener.onNothingSelected();
            invalidate();
            return;
        }
        layoutChart();
        List<ILineDataSet> sets = data.getDataSets();
        Entry best = null;
        int bestSet = -1;
        float bestDx = Float.MAX_VALUE, bestDy = Float.MAX_VALUE;
        for (int s = 0; s < sets.size(); s++) {
            ILineDataSet set = sets.get(s);
            if (!set.isVisible()) continue;
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float dx = Math.abs(toScreenX(e.getX()) - tx);
                float dy = Math.abs(toScreenY(e.getY(), set.getAxisDependency()) - ty);
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    best = e;
                    bestSet = s;
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        // A tap on the entry that is already selected keeps it selected in this stub; the library
        // then clears the highlight and calls onNothingSelected instead.
        highlight = new Highlight(best.getX(), best.getY(), bestSet);
        invalidate();
        if (selectedListener != null) selectedListener.onValueSelected(best, highlight);
    }
}
