// Stand-in for AChartEngine's GraphicalView (the library is not served here): a View that draws its
// dataset plainly with its renderer - grid, y labels per scale on the scale's side, numeric and text
// x labels, titles, then each visible series as a line or as bars (by the chart type of the series),
// with annotations. A touch moves a vertical mark to the nearest point and reports its index to the
// GraphicalViewCallback (move while down, up on release); getCurrentSeriesAndPoint() gives the
// visible point nearest the last touch for click listeners.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.BarChart;
import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import java.text.DecimalFormat;
import java.util.Map;

public class GraphicalView extends View {
    public interface GraphicalViewCallback {
        void onXYChartMarkMove(int index);

        void onXYChartMarkUp(int index);
    }

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final String[] types;
    private GraphicalViewCallback callback;
    private final Paint paint = new Paint();
    private final DecimalFormat numberFormat = new DecimalFormat("#.##");
    private final RectF plot = new RectF();
    private final double[] xRange = new double[2];
    private double[][] yRange;
    private float touchX, touchY;
    private boolean touched;
    private int markIndex = -1;

    public GraphicalView(Context context) {
        this(context, new XYMultipleSeriesDataset(), new XYMultipleSeriesRenderer(), new String[0]);
    }

    public GraphicalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dataset = new XYMultipleSeriesDataset();
        renderer = new XYMultipleSeriesRenderer();
        types = new String[0];
    }

    /** types[i] is the chart type of series i: BarChart.TYPE draws bars, anything else a line. */
    public GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
                         String[] types) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.types = types;
    }

    public void setGraphicalViewCallback(GraphicalViewCallback callback) {
        this.callback = callback;
    }

    public void repaint() {
        invalidate();
    }

    private XYSeriesRenderer rendererAt(int i) {
        return i < renderer.getSeriesRendererCount() ? renderer.getSeriesRendererAt(i) : null;
    }

    private int scaleOf(XYSeries s) {
        return Math.min(Math.max(s.getScaleNumber(), 0), renderer.getScalesCount() - 1);
    }

    /** Ranges (set ones, else the data bounds; x from scale 0) and the plot area for this size. */
    private void layoutChart() {
        int scales = renderer.getScalesCount();
        double[] data = {Double.MAX_VALUE, -Double.MAX_VALUE};
        double[][] yData = new double[scales][];
        for (int s = 0; s < scales; s++) yData[s] = new double[]{Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries series = dataset.getSeriesAt(i);
            double[] y = yData[scaleOf(series)];
            for (int k = 0; k < series.getItemCount(); k++) {
                data[0] = Math.min(data[0], series.getX(k));
                data[1] = Math.max(data[1], series.getX(k));
                y[0] = Math.min(y[0], series.getY(k));
                y[1] = Math.max(y[1], series.getY(k));
            }
        }
        pick(xRange, renderer.getXAxisMin(0), renderer.getXAxisMax(0), data);
        yRange = new double[scales][2];
        for (int s = 0; s < scales; s++)
            pick(yRange[s], renderer.getYAxisMin(s), renderer.getYAxisMax(s), yData[s]);
        int[] m = renderer.getMargins();
        plot.set(m[3], m[0], getWidth() - m[1], getHeight() - m[2]);
    }

    private static void pick(double[] out, double min, double max, double[] data) {
        out[0] = !Double.isNaN(min) ? min : data[0] <= data[1] ? data[0] : 0;
        out[1] = !Double.isNaN(max) ? max : data[0] <= data[1] ? data[1] : 1;
        if (out[1] <= out[0]) out[1] = out[0] + 1;
    }

    private float toX(double x) {
        return (float) (plot.left + (x - xRange[0]) / (xRange[1] - xRange[0]) * plot.width());
    }

    private float toY(double y, int scale) {
        double[] r = yRange[scale];
        return (float) (plot.bottom - (y - r[0]) / (r[1] - r[0]) * plot.height());
    }

    /** Unless the layout fixes its height, a chart takes 240dp, leaving room for what stands below it. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (240 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Draws no legend, unlike AChartEngine, whose XY charts draw one whenever the renderer's
     * show-legend flag is set, as it is by default.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        layoutChart();
        if (plot.width() <= 0 || plot.height() <= 0) return;
        paint.reset();
        paint.setAntiAlias(renderer.isAntialiasing());
        paint.setTypeface(renderer.getTextTypeface());
        if (renderer.isApplyBackgroundColor()) {
            canvas.drawColor(renderer.getMarginsColor());
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(plot, paint);
        }
        float labelSize = renderer.getLabelsTextSize();
        paint.setTextSize(labelSize);
        boolean[] used = new boolean[renderer.getScalesCount()];
        used[0] = true;
        for (int i = 0; i < dataset.getSeriesCount(); i++) used[scaleOf(dataset.getSeriesAt(i))] = true;
        boolean rightAxis = false;
        for (int s = 0; s < used.length; s++) {
            if (!used[s]) continue;
            boolean right = renderer.getYAxisAlign(s) == Paint.Align.RIGHT;
            rightAxis |= right;
            // Always draws five labels per y scale, ignoring the renderer's y label count that
            // AChartEngine uses to space its labels.
            for (int k = 0; k <= 4; k++) {
                double v = yRange[s][0] + (yRange[s][1] - yRange[s][0]) * k / 4;
                float y = toY(v, s);
                if (s == 0 && renderer.isShowGrid()) {
                    paint.setColor(renderer.getGridColor());
                    canvas.drawLine(plot.left, y, plot.right, y, paint);
                }
                paint.setColor(renderer.getYLabelsColor(s));
                paint.setTextAlign(right ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(numberFormat.format(v), right ? plot.right + 4 : plot.left - 4, y + labelSize / 3, paint);
            }
            String title = renderer.getYTitle(s);
            if (title != null && title.trim().length() > 0) {
                paint.setTextSize(renderer.getAxisTitleTextSize());
                paint.setTextAlign(Paint.Align.CENTER);
                float x = right ? getWidth() - renderer.getAxisTitleTextSize() / 2 : renderer.getAxisTitleTextSize();
                canvas.save();
                canvas.rotate(right ? 90 : -90, x, plot.centerY());
                canvas.drawText(title, x, plot.centerY(), paint);
                canvas.restore();
                paint.setTextSize(labelSize);
            }
        }
        paint.setTextAlign(renderer.getXLabelsAlign());
        float labelY = plot.bottom + labelSize + 4;
        for (int k = 0; renderer.getXLabels() > 0 && k <= renderer.getXLabels(); k++)
            drawXLabel(canvas, xRange[0] + (xRange[1] - xRange[0]) * k / renderer.getXLabels(), null, labelY);
        for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet())
            if (label.getKey() >= xRange[0] && label.getKey() <= xRange[1])
                drawXLabel(canvas, label.getKey(), label.getValue(), labelY);
        if (renderer.isShowAxes()) {
            paint.setColor(Color.GRAY);
            canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
            canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
            if (rightAxis) canvas.drawLine(plot.right, plot.top, plot.right, plot.bottom, paint);
        }
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(renderer.getChartTitleTextSize());
        canvas.drawText(renderer.getChartTitle(), getWidth() / 2f, renderer.getChartTitleTextSize(), paint);
        paint.setTextSize(renderer.getAxisTitleTextSize());
        canvas.drawText(renderer.getXTitle(), getWidth() / 2f, getHeight() - 2, paint);
        canvas.save();
        canvas.clipRect(plot);
        drawSeries(canvas);
        if (markIndex >= 0) {
            XYSeries longest = longestSeries();
            if (longest != null && markIndex < longest.getItemCount()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);
                paint.setColor(Color.GRAY);
                float x = toX(longest.getX(markIndex));
                canvas.drawLine(x, plot.top, x, plot.bottom, paint);
            }
        }
        canvas.restore();
    }

    private void drawXLabel(Canvas canvas, double x, String text, float y) {
        float sx = toX(x);
        if (renderer.isShowGrid()) {
            paint.setColor(renderer.getGridColor());
            canvas.drawLine(sx, plot.top, sx, plot.bottom, paint);
        }
        paint.setColor(renderer.getXLabelsColor());
        canvas.drawText(text != null ? text : numberFormat.format(x), sx, y, paint);
    }

    private void drawSeries(Canvas canvas) {
        int bars = 0;
        for (int i = 0; i < dataset.getSeriesCount(); i++) if (isBar(i)) bars++;
        int bar = 0;
        Path path = new Path();
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries series = dataset.getSeriesAt(i);
            XYSeriesRenderer r = rendererAt(i);
            int scale = scaleOf(series);
            boolean isBar = isBar(i);
            if (r != null && !r.isVisible()) {
                if (isBar) bar++;
                continue;
            }
            int color = r != null ? r.getColor() : Color.BLUE;
            paint.setColor(color);
            paint.setStrokeWidth(r != null ? r.getLineWidth() : 1);
            if (isBar) {
                paint.setStyle(Paint.Style.FILL);
                float unit = (float) (plot.width() / (xRange[1] - xRange[0]));
                float width = (float) (unit / (1 + renderer.getBarSpacing()) / bars);
                float base = toY(Math.max(yRange[scale][0], 0), scale);
                for (int k = 0; k < series.getItemCount(); k++) {
                    float left = toX(series.getX(k)) - width * bars / 2 + width * bar;
                    canvas.drawRect(left, Math.min(base, toY(series.getY(k), scale)), left + width,
                            Math.max(base, toY(series.getY(k), scale)), paint);
                }
                bar++;
            } else {
                path.reset();
                for (int k = 0; k < series.getItemCount(); k++) {
                    float x = toX(series.getX(k)), y = toY(series.getY(k), scale);
                    if (k == 0) path.moveTo(x, y);
                    else path.lineTo(x, y);
                }
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawPath(path, paint);
                float radius = renderer.getPointSize();
                if (r != null && r.getPointStyle() != null && radius > 0) {
                    for (int k = 0; k < series.getItemCount(); k++) {
                        float x = toX(series.getX(k)), y = toY(series.getY(k), scale);
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(r.isFillPoints() ? color : r.getInnerCircleColor());
                        canvas.drawCircle(x, y, radius, paint);
                    }
                }
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(renderer.getLabelsTextSize());
            for (int k = 0; r != null && r.isDisplayChartValues() && k < series.getItemCount(); k++)
                canvas.drawText(numberFormat.format(series.getY(k)), toX(series.getX(k)),
                        toY(series.getY(k), scale) - 4, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            for (int k = 0; k < series.getAnnotationCount(); k++)
                canvas.drawText(series.getAnnotationAt(k), toX(series.getAnnotationX(k)) + 4,
                        toY(series.getAnnotationY(k), scale) - 4, paint);
        }
    }

    private boolean isBar(int series) {
        return series < types.length && BarChart.TYPE.equals(types[series]);
    }

    private XYSeries longestSeries() {
        XYSeries longest = null;
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries s = dataset.getSeriesAt(i);
            if (longest == null || s.getItemCount() > longest.getItemCount()) longest = s;
        }
        return longest;
    }

    /**
     * Touches only move the mark. This stub never pans or zooms, even when the renderer enables
     * them, unlike AChartEngine.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        touched = true;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)
            moveMark(action == MotionEvent.ACTION_UP);
        super.onTouchEvent(event);
        return true;
    }

    /** Puts the mark on the point of the longest series nearest the touch in x and reports its index. */
    private void moveMark(boolean up) {
        XYSeries longest = longestSeries();
        if (longest == null || longest.getItemCount() == 0) return;
        layoutChart();
        int best = 0;
        for (int k = 1; k < longest.getItemCount(); k++)
            if (Math.abs(toX(longest.getX(k)) - touchX) < Math.abs(toX(longest.getX(best)) - touchX)) best = k;
        markIndex = best;
        invalidate();
        if (callback == null) return;
        if (up) callback.onXYChartMarkUp(best);
        else callback.onXYChartMarkMove(best);
    }

    /** The visible point nearest the last touch, or null before any touch or with clicks disabled. */
    public SeriesSelection getCurrentSeriesAndPoint() {
        // Returns the nearest visible point at any distance, whereas AChartEngine only returns a
        // point within its selectable buffer of the touch, and null otherwise.
        if (!touched || !renderer.isClickEnabled()) return null;
        layoutChart();
        SeriesSelection selection = null;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < dataset.getSeriesCount(); i++) {
            XYSeries series = dataset.getSeriesAt(i);
            XYSeriesRenderer r = rendererAt(i);
            if (r != null && !r.isVisible()) continue;
            for (int k = 0; k < series.getItemCount(); k++) {
                double dx = toX(series.getX(k)) - touchX, dy = toY(series.getY(k), scaleOf(series)) - touchY;
                if (dx * dx + dy * dy < best) {
                    best = dx * dx + dy * dy;
                    selection = new SeriesSelection(i, series.getX(k), series.getY(k));
                }
            }
        }
        return selection;
    }
}
