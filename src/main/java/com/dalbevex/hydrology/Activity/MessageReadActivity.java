/*
 * Displays one message's title, send time and content, with an optional bottom button that leads
 * to another screen and a font size the user can change and that is kept across visits. On each
 * resume it reads the MessageModel from the Intent and reports a notification click to the push
 * library when the Intent's action extra is "click". It then sets up the bottom bar from the
 * model's action code, shows the passed model, and requests the full message from MessageManager
 * to replace it. The chosen font size is saved through SimpleStorageUtil and reapplied each time
 * the content is filled.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevex.hydrology.HydrologyApplication;
import com.dalbevex.hydrology.Manager.MessageManager;
import com.dalbevex.hydrology.Model.MessageModel;
import com.dalbevex.hydrology.R;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.SimpleStorageUtil;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.YCActionSheet;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 消息查看页面，显示单条消息的内容。
 */
public class MessageReadActivity extends BaseActivity implements View.OnClickListener {

	/** 展示消息内容的控件 */
	TextView tvTitle;
	TextView tvTime;
	TextView tvContent;
	LinearLayout llBottomBar;
	Button btnBottomBar;
	
	/** 用户点击执行的动作 */
	String action= "";
	
	/** 页面数据，从MessageActivity传入 */
	MessageModel messageModel;
	MessageManager messageManager;
	
	/** 字体大小调节 */
	float fontSize = 15;
	/**
	 * Created on the first call to loadFontSize and reused by saveFontSize.
	 */
	SimpleStorageUtil sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_read);

		// 初始化功能模块
		messageManager = new MessageManager();
		
		initTitlebar("消息查看", true);

		initUI();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		

		// 在启动Activity时，由MessageActivity传过来的Intent中，获取消息内容，并显示在控件上。
		Intent intent = getIntent();
		// Read in onResume rather than onCreate, so each resume starts again from the Intent's
		// model and discards the one fetched earlier.
		messageModel = (MessageModel) intent.getSerializableExtra("MessageModel");		
		
		String fromNotification = intent.getStringExtra("action");
		// Only an Intent whose action extra is "click" carries a push message JSON to report; a
		// parse or tracking failure is printed and the page still loads.
		if (!YCTool.isStringNull(fromNotification) && fromNotification.equals("click")) {
			String messageJSONString = intent.getStringExtra("MessageJSONString");
			UMessage msg;
			try {
				msg = new UMessage(new JSONObject(messageJSONString));
				YCDebug.Print("消息的点击统计");
				UTrack.getInstance(HydrologyApplication.getInstance().getApplicationContext()).trackMsgClick(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		 action = messageModel.getAction();
		// An action of "0" or an empty action hides the bar. Any other value shows it, but only
		// "1" and "2" set the button text.
		if ( !YCTool.isStringNull(action) && !action.equals("0")) { 
			// 动作类型（0：无，1：超警，2：分析成果）
			llBottomBar.setVisibility(View.VISIBLE);
			if ( action.equals("1")) {
				btnBottomBar.setText("前往超警查询");
			}
			else if( action.equals("2")){
				btnBottomBar.setText("前往分析成果");
			}
		}
		else{
			llBottomBar.setVisibility(View.GONE);
		}
		
		initData();
	}
	
	private void initUI() {
		setTitlebarRightButton("字体设置", this);
		
		// TextView
		tvTitle = (TextView) findViewById(R.id.TextView_MessageReadActivity_title);
		tvTime = (TextView) findViewById(R.id.TextView_MessageReadActivity_time);
		tvContent = (TextView) findViewById(R.id.TextView_MessageReadActivity_content);
		// Bottom button
		llBottomBar = (LinearLayout) findViewById(R.id.LinearLayout_MessageReadActivity_bottomBar);
		btnBottomBar = (Button) findViewById(R.id.Button_MessageReadActivity_bottomBar);
		btnBottomBar.setOnClickListener(this);
	}
	
	private void initData() {
		// 请求单条消息详情
		messageManager.requestOneMessage(messageModel.getMsgid(), new ViewCallBack() {
			
			@Override
			public void onSuccess() {
				// The manager stores the fetched message in its messageModel field; the callback
				// copies it over the Intent's model before filling again.
				messageModel = messageManager.messageModel;
				fillUI();
			}
			
			@Override
			public void onFailure(String errorMsg) {
				makeToast(errorMsg);
			}
		});
		
		// Fills at once from the Intent's model so content shows while the request is pending; the
		// success callback fills again with the fetched data.
		fillUI();
	}
	
	private void fillUI() {
		if (messageModel == null) {
			makeToast("数据请求失败，请稍后再试。");
			return;
		}
		
		String title = messageModel.getTitle();
		// A null or empty field is shown as empty text rather than keeping the previous value.
		if (YCTool.isStringNull(title)) {
			title = "";
		}
		tvTitle.setText(title);
		
		String time = messageModel.getSendTime();
		if (YCTool.isStringNull(time)) {
			time = "";
		}
		tvTime.setText(time);
		
		String content = messageModel.getContent();
		if (YCTool.isStringNull(content)) {
			content = "";
		}
		tvContent.setText(content);
		
		// Reapplies the saved size on every fill, so the second fill after the request keeps the
		// user's choice.
		loadFontSize();
	}

	@Override
	public void onClick(View v) {
		if (v == btnBottomBar) {
			// Only codes "1" and "2" open a screen; any other code makes the button do nothing.
			if (!YCTool.isStringNull(action)) {
				// 动作类型（0：无，1：超警，2：分析成果）
				if ( action.equals("1")) {
					Intent intent = new Intent(this, AboveWarningActivity.class);
					startActivity(intent);
				}
				else if( action.equals("2")){
					Intent intent = new Intent(this, ConsultActivity.class);
					intent.putExtra("mode", 0);
					startActivity(intent);
				}
			}
			
		}
		else if(v == btnTitlebarRight){
			setFontSize();
		}
	}
	
	/**
	 * 调整字体大小
	 */
	private void setFontSize() {
		YCActionSheet actionSheet = new YCActionSheet(this);
		ArrayList<String> actionSheetText = new ArrayList<String>();
		actionSheetText.add("标准字体");
		actionSheetText.add("大字体");
		actionSheetText.add("特大字体");
		actionSheet.addItems(actionSheetText);
		actionSheet.setYCActionSheetCallBack(new YCActionSheet.YCActionSheetCallBack() {
			// 选择字体大小
			@Override
			public void onYCActionSheetItemClick(YCActionSheet actionSheet, int index) {
				// Indices 0, 1 and 2 map to 15, 25 and 45 sp. Any other index keeps the current
				// size but still applies and saves it.
				if (index == 0) {
					fontSize = 15;
				}
				else if (index == 1) {
					fontSize = 25;
				}
				else if (index == 2) {
					fontSize = 45;
				}
				tvContent.setTextSize(fontSize);
				saveFontSize();
				
			}
		});
		actionSheet.show();
	}
	
	/**
	 * 读取字体大小设置的本地暂存数据，用以赋值fontSize
	 */
	private void loadFontSize(){
		if (sp == null) {
			sp = new SimpleStorageUtil();
		}
		
		// With nothing saved yet, fontSize keeps its current value, which is 15 on first open.
		Float fz = (Float) sp.load("fontSize");
		if (fz != null) {
			fontSize = fz; 
		}
		tvContent.setTextSize(fontSize);
	}
	
	/**
	 * 保存字体设置的数据到本地暂存文件中
	 */
	private void saveFontSize(){
		// Boxed as Float so that the cast in loadFontSize matches the stored object.
		Float fz = new Float(fontSize);
		sp.save("fontSize", fz);
	}

}
