// Stand-in for AChartEngine's XYMultipleSeriesRenderer (the library is not served here): keeps the
// chart-wide settings (titles, text sizes, colours, margins, grid, x text labels, bar spacing) and,
// per y scale, the axis range, title, side and label style, plus the series renderers in dataset
// order, for GraphicalView to draw. Pan, zoom, legend and support-renderer settings are kept only.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import org.achartengine.renderer.support.SupportSeriesRender;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {
    private final int scalesCount;
    private final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();
    private final List<SupportSeriesRender> supportRenderers = new ArrayList<>();
    private final TreeMap<Double, String> xTextLabels = new TreeMap<>();
    // per scale; NaN means "follow the data"
    private final double[] minX, maxX, minY, maxY;
    private final String[] yTitles;
    private final Paint.Align[] yAxisAligns, yLabelsAligns;
    private final int[] yLabelsColors;

    private String chartTitle = "", xTitle = "";
    private float chartTitleTextSize = 15, axisTitleTextSize = 12, labelsTextSize = 10, legendTextSize = 12;
    private int backgroundColor = Color.BLACK, marginsColor = Color.TRANSPARENT, gridColor = Color.argb(75, 200, 200, 200);
    private int xLabelsColor = Color.LTGRAY;
    private boolean applyBackgroundColor, showGrid, showAxes = true, showLegend = true, fitLegend, antialiasing = true;
    private boolean clickEnabled, zoomButtonsVisible;
    private boolean[] panEnabled = {true, true}, zoomEnabled = {true, true};
    private double[] panLimits;
    private int[] margins = {20, 30, 10, 20};
    private int xLabels = 5, selectableBuffer = 15;
    private float pointSize = 3, scale = 1;
    private double barSpacing = 0;
    private Paint.Align xLabelsAlign = Paint.Align.CENTER;
    private Typeface textTypeface;

    public XYMultipleSeriesRenderer() {
        this(1);
    }

    public XYMultipleSeriesRenderer(int scaleNumber) {
        scalesCount = Math.max(1, scaleNumber);
        // Unset bounds read back as NaN in this stub, unlike AChartEngine, which marks unset
        // bounds with MathHelper.NULL_VALUE.
        minX = nanArray();
        maxX = nanArray();
        minY = nanArray();
        maxY = nanArray();
        yTitles = new String[scalesCount];
        Arrays.fill(yTitles, "");
        yAxisAligns = new Paint.Align[scalesCount];
        Arrays.fill(yAxisAligns, Paint.Align.CENTER);
        yLabelsAligns = new Paint.Align[scalesCount];
        Arrays.fill(yLabelsAligns, Paint.Align.CENTER);
        yLabelsColors = new int[scalesCount];
        Arrays.fill(yLabelsColors, Color.LTGRAY);
    }

    private double[] nanArray() {
        double[] a = new double[scalesCount];
        Arrays.fill(a, Double.NaN);
        return a;
    }

    public int getScalesCount() { return scalesCount; }

    public void addSeriesRenderer(XYSeriesRenderer renderer) { seriesRenderers.add(renderer); }

    public int getSeriesRendererCount() { return seriesRenderers.size(); }

    public XYSeriesRenderer getSeriesRendererAt(int index) { return seriesRenderers.get(index); }

    public void addSupportRenderer(SupportSeriesRender renderer) { supportRenderers.add(renderer); }

    /** A text label drawn under the x axis at value x, in place of a number. */
    public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }

    public TreeMap<Double, String> getXTextLabels() { return xTextLabels; }

    /** range = {minX, maxX, minY, maxY} of scale 0. */
    public void setRange(double[] range) { setRange(range, 0); }

    public void setRange(double[] range, int scale) {
        minX[scale] = range[0];
        maxX[scale] = range[1];
        minY[scale] = range[2];
        maxY[scale] = range[3];
    }

    public void setXAxisMin(double min) { minX[0] = min; }

    public void setXAxisMax(double max) { maxX[0] = max; }

    public void setYAxisMin(double min) { minY[0] = min; }

    public void setYAxisMin(double min, int scale) { minY[scale] = min; }

    public void setYAxisMax(double max) { maxY[0] = max; }

    public void setYAxisMax(double max, int scale) { maxY[scale] = max; }

    public double getXAxisMin(int scale) { return minX[scale]; }

    public double getXAxisMax(int scale) { return maxX[scale]; }

    public double getYAxisMin(int scale) { return minY[scale]; }

    public double getYAxisMax(int scale) { return maxY[scale]; }

    public void setYTitle(String title) { setYTitle(title, 0); }

    public void setYTitle(String title, int scale) { yTitles[scale] = title; }

    public String getYTitle(int scale) { return yTitles[scale]; }

    /** Which side of the plot the axis of a scale is drawn on (LEFT or RIGHT). */
    public void setYAxisAlign(Paint.Align align, int scale) { yAxisAligns[scale] = align; }

    public Paint.Align getYAxisAlign(int scale) { return yAxisAligns[scale]; }

    public void setYLabelsAlign(Paint.Align align) { setYLabelsAlign(align, 0); }

    public void setYLabelsAlign(Paint.Align align, int scale) { yLabelsAligns[scale] = align; }

    public Paint.Align getYLabelsAlign(int scale) { return yLabelsAligns[scale]; }

    public void setYLabelsColor(int scale, int color) { yLabelsColors[scale] = color; }

    public int getYLabelsColor(int scale) { return yLabelsColors[scale]; }

    public void setChartTitle(String title) { chartTitle = title; }

    public String getChartTitle() { return chartTitle; }

    public void setXTitle(String title) { xTitle = title; }

    public String getXTitle() { return xTitle; }

    public void setChartTitleTextSize(float size) { chartTitleTextSize = size; }

    public float getChartTitleTextSize() { return chartTitleTextSize; }

    public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }

    public float getAxisTitleTextSize() { return axisTitleTextSize; }

    public void setLabelsTextSize(float size) { labelsTextSize = size; }

    public float getLabelsTextSize() { return labelsTextSize; }

    public void setLegendTextSize(float size) { legendTextSize = size; }

    public void setBackgroundColor(int color) { backgroundColor = color; }

    public int getBackgroundColor() { return backgroundColor; }

    public void setMarginsColor(int color) { marginsColor = color; }

    public int getMarginsColor() { return marginsColor; }

    public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }

    public boolean isApplyBackgroundColor() { return applyBackgroundColor; }

    public void setXLabelsColor(int color) { xLabelsColor = color; }

    public int getXLabelsColor() { return xLabelsColor; }

    public void setShowGrid(boolean show) { showGrid = show; }

    public boolean isShowGrid() { return showGrid; }

    public void setGridColor(int color) { gridColor = color; }

    public int getGridColor() { return gridColor; }

    /** margins = {top, right, bottom, left} in pixels. */
    public void setMargins(int[] margins) { this.margins = margins; }

    public int[] getMargins() { return margins; }

    public void setXLabelsAlign(Paint.Align align) { xLabelsAlign = align; }

    public Paint.Align getXLabelsAlign() { return xLabelsAlign; }

    /** How many numeric x labels to draw; 0 leaves only the text labels. */
    public void setXLabels(int count) { xLabels = count; }

    public int getXLabels() { return xLabels; }

    public void setAntialiasing(boolean antialiasing) { this.antialiasing = antialiasing; }

    public boolean isAntialiasing() { return antialiasing; }

    public void setShowAxes(boolean show) { showAxes = show; }

    public boolean isShowAxes() { return showAxes; }

    public void setShowLegend(boolean show) { showLegend = show; }

    public void setFitLegend(boolean fit) { fitLegend = fit; }

    public void setPanEnabled(boolean x, boolean y) { panEnabled = new boolean[]{x, y}; }

    public void setPanLimits(double[] limits) { panLimits = limits; }

    public void setZoomEnabled(boolean x, boolean y) { zoomEnabled = new boolean[]{x, y}; }

    public void setZoomButtonsVisible(boolean visible) { zoomButtonsVisible = visible; }

    public void setScale(float scale) { this.scale = scale; }

    /** When false, GraphicalView reports no selection. */
    public void setClickEnabled(boolean enabled) { clickEnabled = enabled; }

    public boolean isClickEnabled() { return clickEnabled; }

    public void setSelectableBuffer(int buffer) { selectableBuffer = buffer; }

    /** Radius of the point marks; 0 draws none. */
    public void setPointSize(float size) { pointSize = size; }

    public float getPointSize() { return pointSize; }

    /** Gap between bars as a share of the bar width. */
    public void setBarSpacing(double spacing) { barSpacing = spacing; }

    public double getBarSpacing() { return barSpacing; }

    public void setTextTypeface(Typeface typeface) { textTypeface = typeface; }

    public Typeface getTextTypeface() { return textTypeface; }
}
