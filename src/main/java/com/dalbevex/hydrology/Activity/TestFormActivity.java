/*
 * Builds a 30-row by 10-column grid of strings, with a header row first and a name in the first
 * column of each row, and hands it to a Form widget. The activity registers itself as the form's
 * callback in initUI, before the data is set, and answers column title clicks, row clicks and
 * pull-to-refresh with short toasts.
 */
package com.dalbevex.hydrology.Activity;

import android.os.Bundle;
import android.widget.Toast;

import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Widget.Form.Form;

import java.util.ArrayList;

public class TestFormActivity extends BaseActivity implements Form.FormCallback {

	Form form;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_form);
		initUI();
		initData();
	}
	
	private void initUI() {
		form = (Form) findViewById(R.id.Form_TestFormActivity_testForm);
		form.setFormCallback(this);
	}
	
	private void initData() {
		int columnNum = 10;
		int rowNum = 30;
		ArrayList<ArrayList<String>> dataAll = new ArrayList<ArrayList<String>>();
		ArrayList<String> dataZeroRow = new ArrayList<String>();
		for (int i = 0; i < columnNum; i++) {
			// Column 0 of the header row gets its own label; the other header cells are numbered 1
			// to 9.
			if (i == 0) {
				dataZeroRow.add("站名");
			} else {
				dataZeroRow.add("数值" + i);
			}
		}
		dataAll.add(dataZeroRow);
		// Starts at 1 because the header row is already in dataAll, so the total row count is
		// rowNum, 30.
		for (int i = 1; i < rowNum; i++) {
			ArrayList<String> dataOtherRow = new ArrayList<String>();
			for (int j = 0; j < columnNum; j++) {
				if (j == 0) {
					dataOtherRow.add("名字" + i);
				} else {
					// String concatenation, not addition: row 3, column 4 gives "34", and row 12,
					// column 5 gives "125".
					dataOtherRow.add("" + i + j);
				}
			}
			dataAll.add(dataOtherRow);
		}
		form.setData(dataAll);
	}
	
	@Override
	public void onFormColumnTitleClick(Form form, int position) {
		// position is shown exactly as the form passes it, with no offset applied.
		Toast.makeText(this, "第" + position + "列", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onFormRowClick(Form form, int position) {
		Toast.makeText(this, "第" + position + "行", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onFormPullToRefresh(Form form) {
		Toast.makeText(this, "下拉刷新", Toast.LENGTH_SHORT).show();
		
	}
}
