/*
 * Loads reservoir curve records for the station code passed in the intent, then draws them as a
 * single line chart and lists them in a ListView. The chart's mark callbacks and the list share
 * stationDetailManager.reservoirWModels by index: moving the mark to index n shows that record's
 * RZ and W in the header text views and highlights row n. initUI runs before initData because the
 * request needs stationCode, and fillUI runs only from the success callback.
 */
package com.dalbevex.hydrology.Activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbevex.hydrology.Adapter.WChartAdapter;
import com.dalbevex.hydrology.Base.BaseData;
import com.dalbevex.hydrology.Manager.StationDetailManager;
import com.dalbevex.hydrology.Model.StationDetail.ReservoirWModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Utils.WChartUtil;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;

public class WChartActivity extends BaseActivity {

	WChartUtil wChartUtil;
	
	LinearLayout llChartContainer;
	ListView lvData;

	GraphicalView gv;

	Resources res;	
	
	public StationDetailManager manager;
	StationDetailManager stationDetailManager;
	
	String stationCode;
	List<Map<String, Object>> dataForList;
	WChartAdapter adapter;
	
	TextView tvRZ;
	TextView tvW;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_w_chart);
		// res supplies the line colour in fillUI.
		res = mActivity.getResources();
		stationDetailManager = new StationDetailManager();
		initTitlebar("库容曲线", true);
		initUI();
		initData();
	}

	private void initUI() {
		tvRZ = (TextView) findViewById(R.id.TextView_WChartFragment_RZ);
		tvW = (TextView) findViewById(R.id.TextView_WChartFragment_W);
		llChartContainer = (LinearLayout) findViewById(R.id.LinearLayout_WChartFragment_chartContainer);
		lvData = (ListView) findViewById(R.id.ListView_WChartFragment_data);
		manager = new StationDetailManager();
		// Missing "stationCode" extra leaves this null, and it is passed unchanged to the request.
		stationCode = getIntent().getStringExtra("stationCode");
	}
	
	private void initData() {
		// Both callbacks hide the progress indicator, so it is dismissed on failure as well as on
		// success.
		progressShow("加载中", true);
		stationDetailManager.getReservoirW(stationCode, new ViewCallBack() {
			
			@Override
			public void onSuccess() {
				progressHide();
				fillUI();
			}
			
			@Override
			public void onFailure(String errorMsg) {
				progressHide();
				makeToast(errorMsg);
			}
		});
	}

	private void fillUI() {
		//曲线
		llChartContainer.removeAllViews();
		// With a null or empty list, nothing is drawn and no adapter is set; the mark callback is
		// registered only inside this branch, so adapter is never null when it fires.
		if(null!=stationDetailManager.reservoirWModels&&stationDetailManager.reservoirWModels.size()>0){

			wChartUtil = new WChartUtil(mActivity, 1);
			wChartUtil.addSingleLine(0, "",  res.getColor(R.color.theme_blue), stationDetailManager.reservoirWModels);
			gv = wChartUtil.getMultiLineChart("","","");
			gv.setOnClickListener(onChartClick);
			// The mark callback is attached only after the data exists, so it always indexes a
			// filled list.
			gv.setGraphicalViewCallback(markCallback);
			llChartContainer.addView(gv);
			
			//列表
			dataForList = new ArrayList<>();
			// Row i of the list is built from model i, which keeps list rows aligned with chart
			// positions for setSelection in the mark callback.
			for(int i = 0;i < stationDetailManager.reservoirWModels.size();i++) {
				ReservoirWModel element = stationDetailManager.reservoirWModels.get(i);
				Map<String, Object> map = new HashMap<>();
				// Concatenating with "" turns the values into strings, so a null field appears as
				// "null".
				map.put("PTNO", "" + element.getPTNO());
				map.put("MSTM", "" + element.getMSTM());
				// RZ and W go through the same BaseData formatters as the header text views, so
				// the list and the header show values in the same form.
				map.put("RZ", BaseData.getZ(element.getRZ()));
				map.put("W", BaseData.getW(element.getW()));
				dataForList.add(map);
			}
			adapter = new WChartAdapter(mActivity, dataForList, R.layout.item_wchartfragment, new String[]{"PTNO","MSTM","RZ","W"}, new int[]{R.id.TextView_WChartFragmentItem_PTNO, R.id.TextView_WChartFragmentItem_MSTM, R.id.TextView_WChartFragmentItem_RZ, R.id.TextView_WChartFragmentItem_W});
			lvData.setAdapter(adapter);
		
		}
	}

	GraphicalView.GraphicalViewCallback markCallback = new GraphicalView.GraphicalViewCallback() {
		@Override
		public void onXYChartMarkMove(int position) {
			
			// position indexes the same list that built both the chart line and the adapter rows.
			ReservoirWModel data = stationDetailManager.reservoirWModels.get(position);
			String strRZ = "-";
			String strW = "-";
			// A null element leaves "-" in both header fields.
			if(null!=data){
				strRZ = BaseData.getZ(data.getRZ());
				strW = BaseData.getW(data.getW());
			}
			tvRZ.setText(strRZ);
			tvW.setText(strW);
			// setSelection scrolls the row into view, setSelectItem marks it, and
			// notifyDataSetInvalidated makes the list redraw with the new mark.
			lvData.setSelection(position);
			adapter.setSelectItem(position);
			adapter.notifyDataSetInvalidated();
		}

		@Override
		public void onXYChartMarkUp(int position) {
			lvData.setSelection(position);
			adapter.setSelectItem(position);
			adapter.notifyDataSetInvalidated();
		}
	};

	View.OnClickListener onChartClick = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			GraphicalView gv = (GraphicalView) view;
			// Taps that do not land on a point give no selection and are skipped.
			SeriesSelection seriesSelection = gv.getCurrentSeriesAndPoint();
			if (seriesSelection != null) {
				int seriesIndex = seriesSelection.getSeriesIndex();
				int xIndex = (int) seriesSelection.getXValue();
				double yValue = seriesSelection.getValue();
			}
		}
	};
}
