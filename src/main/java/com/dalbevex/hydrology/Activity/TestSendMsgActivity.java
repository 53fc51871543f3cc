/*
 * Provides title and message inputs and a titlebar right button. Tapping the button reads both
 * fields and shows a prompt, through makeToast, for the first field left empty. The activity
 * passes itself as the listener when it creates the button in initUI.
 */
package com.dalbevex.hydrology.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dalbevex.hydrology.Manager.MessageManager;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.YCTool;

public class TestSendMsgActivity extends BaseActivity implements View.OnClickListener {

	EditText etTitle;
	EditText etMsg;
	
	MessageManager manager;
	
	String strTitle;
	String strMsg;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_send_msg);
		manager = new MessageManager();
		initTitlebar("测试推送", true);
		initUI();
		initData();
	}
	
	private void initUI() {
		setTitlebarRightButton("发送", this);
		etTitle = (EditText) findViewById(R.id.EditText_TestSendMsgActivity_title);
		etMsg = (EditText) findViewById(R.id.EditText_TestSendMsgActivity_msg);
	}
	
	private void initData() {
		fillUI();
	}

	private void fillUI() {
		
	}

	@Override
	public void onClick(View v) {
		// Compares by identity with the inherited btnTitlebarRight, so only that button triggers
		// send.
		if (v == btnTitlebarRight) {
			send();
		}
	}
	
	private void send() {
		// The title is checked before the message, and each empty check returns at once, so a tap
		// shows at most one prompt.
		strTitle = etTitle.getText().toString();
		if (YCTool.isStringNull(strTitle)) {
			makeToast("请输入标题");
			return;
		}
		strMsg = etMsg.getText().toString();
		if (YCTool.isStringNull(strMsg)) {
			makeToast("请输入消息内容");
			return;
		}
	}
}
