/*
 * Registration screen with a department field, a department picker button and a submit button; for
 * now, tapping the submit and picker buttons only shows toasts. The title bar is set up through
 * initTitlebar before the views are bound.
 */
package com.dalbevex.hydrology.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{

	EditText etDepartment;
	
	Button btnDepartment;
	
	//辅助第一个焦点
	View vFirstFocus;
	
	Button btnSubmit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initTitlebar("注册", true);
		
		initUI();
		initData();
	}
	
	private void initUI(){

		vFirstFocus = (View) findViewById(R.id.View_RegisterActivity_focus);
		// Focus is requested both normally and from touch so the placeholder view holds it in
		// touch mode too, keeping the department field from taking it when the screen opens.
		vFirstFocus.requestFocus();
		vFirstFocus.requestFocusFromTouch();
		
		etDepartment = (EditText) findViewById(R.id.EditText_RegisterActivity_department);
		
		btnDepartment = (Button) findViewById(R.id.Button_RegisterActivity_department);
		btnDepartment.setOnClickListener(this);
		
		btnSubmit = (Button) findViewById(R.id.Button_RegisterActivity_submit);
		btnSubmit.setOnClickListener(this);
	}
	
	private void initData(){
		fillUI();
	}
	
	private void fillUI(){
		
	}

	@Override
	public void onClick(View v) {
		// The title-bar right button and the submit button share one branch.
		if (v == btnTitlebarRight || v == btnSubmit) {
			
			makeToast("提交注册");
			
		} else if (v == btnDepartment){
			
			makeToast("选择部门");
		}
	}
}
