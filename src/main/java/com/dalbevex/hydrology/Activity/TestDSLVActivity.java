/*
 * Shows ten rows labelled "text0" to "text9" in a DragSortListView, using a SimpleAdapter that
 * copies each row map's "text" entry into a label view. initUI runs before initData because fillUI
 * sets the adapter on the list that initUI finds.
 */
package com.dalbevex.hydrology.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.SimpleAdapter;

import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Widget.DragSortListView.DragSortListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TestDSLVActivity extends BaseActivity implements View.OnClickListener {

	DragSortListView listView;
	List<Map<String, String>> listData;
	SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_dslv);
		initTitlebar("", true);
		initUI();
		initData();
	}
	
	private void initUI() {
		listView = (DragSortListView) findViewById(R.id.DragSortListView_TestDSLVActivity_listView);
		listView.setDragEnabled(true);
	}
	
	private void initData() {
		listData = new ArrayList<>();
		// Each map holds the single key "text", which must match the from array in fillUI or the
		// label stays blank.
		for(int i = 0;i < 10;i++) {
			Map<String, String> map = new HashMap<>();
			map.put("text", "text" + i);
			listData.add(map);
		}
		fillUI();
	}

	private void fillUI() {
		// Row order on screen follows listData order.
		adapter = new SimpleAdapter(this, listData, R.layout.item_test_dslv, new String[]{"text"}, new int[]{R.id.TextView_TestDSLV_label});
		listView.setAdapter(adapter);
		listView.setDragEnabled(true);
	}

	@Override
	public void onClick(View v) {
	}
}
