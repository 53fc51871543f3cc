/*
 * Fills a chart helper with 67 x-axis labels and two randomly generated series, then places the
 * resulting GraphicalView in a container and toasts the series index, x index and value of a
 * tapped point. onCreate creates multiLineChartUtil before initUI and initData, and initUI runs
 * before initData, because initData feeds the helper and adds the view to the container that
 * initUI looks up.
 */
package com.dalbevex.hydrology.Activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Utils.MultiLineChartUtil;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.DisplayUtil;

import java.util.ArrayList;
import java.util.Random;

import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;

public class TestChartActivity extends BaseActivity {

	LinearLayout llChartContainer;
	DisplayUtil displayUtil;
	MultiLineChartUtil multiLineChartUtil;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_chart);
		displayUtil = new DisplayUtil(this);
		multiLineChartUtil = new MultiLineChartUtil(this, 2, 1);
		initUI();
		initData();
	}

	private void initUI() {
		llChartContainer = (LinearLayout) findViewById(R.id.LinearLayout_TestChartActivity_chartContainer);
	}
	
	private void initData() {
		// One count sizes the labels and both series, so all three lists have the same length; the
		// labels run "0" to "66".
		int dataCount = 67;
		// Seeding with the current time gives different sample values on each launch.
		Random random = new Random(System.currentTimeMillis());
		//X轴数据
		ArrayList<String> xTtielLabel = new ArrayList<String>();
		for(int i = 0;i < dataCount;i++) {
			xTtielLabel.add(i + "");
		}
		multiLineChartUtil.addXAxisLabel(xTtielLabel);
		//第一条线的数据
		ArrayList<Double> dataSet1 = new ArrayList<>();
		for(int i = 0;i < dataCount;i++) {
			// nextInt(499) yields 0 to 498 and nextDouble adds a fraction in [0,1), so values lie
			// in [0,499); for example 120 + 0.37 gives 120.37.
			dataSet1.add(random.nextInt(499) + random.nextDouble());
		}
		multiLineChartUtil.addSingleLine(0, 0, "站点名字1", Color.RED, dataSet1);
		//第二条线的数据
		ArrayList<Double> dataSet2 = new ArrayList<>();
		for(int i = 0;i < dataCount;i++) {
			// Whole numbers from 499 to 997, so every point of the second line sits above every
			// point of the first.
			dataSet2.add(new Double(random.nextInt(499) + 499));
		}
		multiLineChartUtil.addSingleLine(1, 1, "站点名字2", Color.GREEN, dataSet2);
		//显示第一个图表
		GraphicalView gv = multiLineChartUtil.getMultiLineChart("图表测试标题", "时间", "水位");
		// The listener is attached before the view is added, so the first tap on the chart is
		// already handled.
		gv.setOnClickListener(onChartClick);
		llChartContainer.addView(gv);
	}
	
	View.OnClickListener onChartClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			GraphicalView gv = (GraphicalView) view;
			// Taps that do not resolve to a point give no selection, and the null check ignores
			// them.
			SeriesSelection seriesSelection = gv.getCurrentSeriesAndPoint();
			if (seriesSelection != null) {
				int seriesIndex = seriesSelection.getSeriesIndex();
				// The x value is truncated to an int for the message, so 12.0 is shown as 12.
				int xIndex = (int) seriesSelection.getXValue();
				double yValue = seriesSelection.getValue();
				Toast.makeText(TestChartActivity.this, "第" + seriesIndex + "条线，第" + xIndex + "个点，值：" + yValue, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
