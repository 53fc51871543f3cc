/*
 * Sets up the shared achartengine renderer and dataset that chart subclasses fill in. Both
 * constructors create them and then run initRender. It applies a white background, grey labels and
 * grid, density-scaled margins, horizontal-only panning with zoom off, and a typeface loaded from
 * assets. Subclasses then override titles, ranges and series.
 */
package com.dalbevex.hydrology.Utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.galbenia.Utils.DisplayUtil;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public abstract class BaseChartUtil {

    /**
     * Converts dip to pixels for the margins.
     */
    protected DisplayUtil displayUtil;

    /**
     * Shared rendering settings; series renderers are matched to dataset series by the order both
     * are added.
     */
    protected XYMultipleSeriesRenderer mXYMultipleSeriesRenderer;
    protected XYMultipleSeriesDataset mXYMultipleSeriesDataSet;

    protected Context mContext;

    protected BaseChartUtil(Context context) {
        mContext = context;
        displayUtil = new DisplayUtil(mContext);
        mXYMultipleSeriesRenderer = new XYMultipleSeriesRenderer();
        mXYMultipleSeriesDataSet = new XYMultipleSeriesDataset();
        initRender();
    }

    /**
     * renderCount becomes the renderer's number of Y scales, letting subclasses put series on
     * separate axes.
     */
    protected BaseChartUtil(Context context, int renderCount) {
        mContext = context;
        displayUtil = new DisplayUtil(mContext);
        mXYMultipleSeriesRenderer = new XYMultipleSeriesRenderer(renderCount);
        mXYMultipleSeriesDataSet = new XYMultipleSeriesDataset();
        initRender();
    }

    /**
     * Runs inside the constructor, before any subclass constructor body, so the placeholder titles
     * set here are replaced when subclasses set their own.
     */
    private void initRender() {
        // 设置图表标题
        mXYMultipleSeriesRenderer.setChartTitle("Chart Title");
        // 设置坐标轴标题
        mXYMultipleSeriesRenderer.setXTitle("X Title");
        mXYMultipleSeriesRenderer.setYTitle("Y Title");
        // 设置坐标轴刻度标签的标题大小
        mXYMultipleSeriesRenderer.setAxisTitleTextSize(20f * 2 / 3);

        // 设置图表标题大小
        mXYMultipleSeriesRenderer.setChartTitleTextSize(20);
        // 设置X轴及Y轴坐标数值标签文本标签大小
        mXYMultipleSeriesRenderer.setLabelsTextSize(20);
        // 设置图例文本大小
        mXYMultipleSeriesRenderer.setLegendTextSize(20);

        // 设置背景色
        mXYMultipleSeriesRenderer.setBackgroundColor(Color.WHITE);
        // 设置边距背景色
        mXYMultipleSeriesRenderer.setMarginsColor(Color.WHITE);
        // 设置图表背景是否为初始背景色
        mXYMultipleSeriesRenderer.setApplyBackgroundColor(true);

        // 设置X轴标签文本颜色
        mXYMultipleSeriesRenderer.setXLabelsColor(Color.parseColor("#797C7E"));
        // 设置Y轴标签文本颜色
        mXYMultipleSeriesRenderer.setYLabelsColor(0, Color.parseColor("#797C7E"));

        // 设置网格
        mXYMultipleSeriesRenderer.setShowGrid(true);
        // 设置网格颜色
        mXYMultipleSeriesRenderer.setGridColor(Color
                .parseColor("#55797C7E"));

        // margins: top, right, bottom, left
        int top = displayUtil.dip2px(20);
        // Margins are given in dip and converted to pixels so they scale with screen density.
        int left = displayUtil.dip2px(40);
        int right = displayUtil.dip2px(50);
        int bottom = displayUtil.dip2px(20);
        mXYMultipleSeriesRenderer.setMargins(new int[] { top, right, bottom, left });

        // x label align
        mXYMultipleSeriesRenderer.setXLabelsAlign(Paint.Align.CENTER);
        // y label align
        mXYMultipleSeriesRenderer.setYLabelsAlign(Paint.Align.RIGHT);
        // 设置抗锯齿
        mXYMultipleSeriesRenderer.setAntialiasing(true);
        // legend
        mXYMultipleSeriesRenderer.setFitLegend(true);

        // show axes
        mXYMultipleSeriesRenderer.setShowAxes(true);

        // legend
        mXYMultipleSeriesRenderer.setShowLegend(false);

        // horizontal pan only, no zoom
        mXYMultipleSeriesRenderer.setPanEnabled(true, false);
        // With zoom disabled on both axes, the visible window is fixed by the subclass range, and
        // only horizontal panning moves it.
        mXYMultipleSeriesRenderer.setZoomEnabled(false, false);

        // click chart item enable
        mXYMultipleSeriesRenderer.setClickEnabled(true);

        // select chart item buffer
        mXYMultipleSeriesRenderer.setSelectableBuffer(10);

        // set point size
        mXYMultipleSeriesRenderer.setPointSize(0);

        // show zoom button
        mXYMultipleSeriesRenderer.setZoomButtonsVisible(true);
		mXYMultipleSeriesRenderer.setShowGrid(true);
        // 设置字体类型
        Typeface typeFace = Typeface.createFromAsset(
                mContext.getAssets(), "fonts/Futura.ttc");
        // The font asset must exist; Typeface.createFromAsset throws otherwise, so every chart
        // constructor depends on it.
        mXYMultipleSeriesRenderer.setTextTypeface(typeFace);

    }

}
