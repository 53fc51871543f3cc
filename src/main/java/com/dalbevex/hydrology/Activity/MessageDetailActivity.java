/*
 * Shows one message's web page in a WebView, marks the message read on the server, and offers to
 * share the page link. onCreate reads the url, title, content, msgid and MessageModel from the
 * launching Intent, calls updateMsgStatus, then sets up the view and loads the url. After each
 * page finishes loading, injected script wires every image to the openImage bridge, which opens
 * GalleryActivity at the tapped image. Back first steps through the WebView history; leaving the
 * screen sets result 981 or 982 depending on isReadHtml.
 */
package com.dalbevex.hydrology.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;

import com.dalbevex.hydrology.Manager.MessageManager;
import com.dalbevex.hydrology.Model.MessageModel;
import com.dalbevex.hydrology.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.ArrayList;

/**
 * 消息详情页面
 */
public class MessageDetailActivity extends BaseActivity {

	MessageManager messageManager;
	
	android.webkit.WebView wWebView;
	
	private String url;
	private String title;
	private String content;
	private int msgid;
	/**
	 * Defaults to "-1" and takes the model's isopen only when that is non-empty; only the value
	 * "0" lets a successful status update set isReadHtml.
	 */
	String isopen="-1";
	MessageModel data;

	/**
	 * Set asynchronously by updateMsgStatus, and read only when the user leaves through toBack.
	 */
	boolean isReadHtml=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		messageManager = new MessageManager();

		initTitlebar("水情消息",true);
		Intent intent = getIntent();

		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
		// A missing msgid arrives as 0 and is still sent to updateMsgStatus.
		msgid = intent.getIntExtra("msgid",0);
		data = (MessageModel)intent.getSerializableExtra("data");
		if(!TextUtils.isEmpty(data.isopen)){
			isopen = data.isopen;
		}

		if (!TextUtils.isEmpty(title)) {
			// Replaces the default title only when the Intent supplied one.
			initTitlebar(title, true);
		}
		//数据初始化

		updateMsgStatus(msgid);

		initUI();
		
		//webView使用

		initWebUI();
		
		//顶部标题栏左侧按钮的事件
		btnTitlebarBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				toBack();
			}
		});
		
	}
	
	private void initUI(){
		wWebView = (android.webkit.WebView) findViewById(R.id.wv_news_content);
		//初始化标题栏及其部件

		setTitlebarRightButton("分享", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openShare();
			}
		});
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebUI() {
		wWebView.getSettings().setDomStorageEnabled(true);
		wWebView.getSettings().setJavaScriptEnabled(true);
		wWebView.setHorizontalScrollBarEnabled(false);
		wWebView.setVerticalScrollBarEnabled(false);
		// Exposes this activity to page script under the name the injected code calls in
		// onPageFinished, so the two names must match. Only methods annotated with
		// @JavascriptInterface, here openImage, can be called.
		wWebView.addJavascriptInterface(this, "newsdetailactivity");


		wWebView .setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(android.webkit.WebView view, String url,
													 Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				YCDebug.println("NewsDetailActivity.java 118");
			}

			// Runs after every finished load, including pages reached through links, so the images
			// on each page get wired. The script joins all image sources with commas, trims the
			// trailing comma and gives each image its index; for example, three images give
			// "a,b,c", and tapping the second calls openImage with index 1.
			@Override
			public void onPageFinished(android.webkit.WebView view, String url) {
				// 为页面中的图片添加点击事件，点击时传入全部图片地址及当前图片序号
				view.loadUrl("javascript:(function(){ var url = \"\";"
						+ "var objs = document.getElementsByTagName(\"img\");   for (var i = 0; i < objs.length; i++) {"
						+ "            url += objs[i].src + \",\";"
						+ "        }        if (url.length > 0) {"
						+ "            url = url.substr(0, url.length - 1);"
						+ "        }"
						+ "for(var i=0; i<objs.length; i++) "
						+ " { objs[i].index = i;   "
						+ " objs[i].onclick=function()     "
						+ " {          newsdetailactivity.openImage(url,this.index);      }"
						+ "  }"
						+ "})" + "()");
			}
			@Override
			public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
				// Loading the link in the same WebView and returning true keeps navigation inside
				// this activity, which builds the history that toBack steps through.
				view.loadUrl(url);
				return true;
			}
		});
		wWebView.loadUrl(url);
	}

	private void toBack(){
		// Back steps through the WebView history before the activity closes, so the result is set
		// only on the final exit.
		if (wWebView.canGoBack()) {
			wWebView.goBack();
		} else {
			//有修改才返回981  没有修改返回982
			if(isReadHtml){
				setResult(981);
			}else {
				setResult(982);
			}
			finish();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			toBack();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	private void updateMsgStatus(Integer msgid) {
		// The callback records only success; a failure leaves isReadHtml false, so leaving the
		// screen then sets 982.
		messageManager.updateMsgStatus(msgid, new ViewCallBack() {
			
			@Override
			public void onSuccess() {
				if("0".equals(isopen)){
					isReadHtml = true;
				}
			}
			
			@Override
			public void onFailure(String errorMsg) {
				// 获取失败，不做操作
			}
		});
		
	}

	// js通信接口
	@JavascriptInterface
	public void openImage(String imageUrl, int index) {
		// Empty pieces from the comma split are dropped before the list goes to the gallery; index
		// is passed on unchanged.
		String[] urlArray = imageUrl.split(",");
		ArrayList<String> URLs = new ArrayList<String>();
		for (int i = 0; i < urlArray.length; i++) {
			if (!urlArray[i].isEmpty()) {
				URLs.add(urlArray[i]);
			}
		}
		Intent intent = new Intent(this, GalleryActivity.class);
		intent.putExtra("curIndex", index);
		intent.putExtra("urls", URLs);
		startActivity(intent);
	}


	/**
	 * Reports success and errors as toasts and ignores start and cancel. An error without a
	 * Throwable shows nothing.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onStart(SHARE_MEDIA platform) {
		}
		@Override
		public void onResult(SHARE_MEDIA platform) {
			makeToast("分享成功");
		}
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			if(t != null){
				makeToast("分享失败:"+ t.getMessage());
			}
		}
		@Override
		public void onCancel(SHARE_MEDIA platform) {
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the share library receives the result when the share target's screen
		// returns.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	//选择分享渠道
	private void openShare(){
		// The share card uses the page url, title and content from the launching Intent, with the
		// app icon as thumbnail; the share panel lists only the two targets set below.
		UMWeb shareWeb = new UMWeb(url);//链接
		shareWeb.setTitle(title);//标题
		shareWeb.setDescription(content);//描述
		shareWeb.setThumb(new UMImage(this, R.drawable.ic_launcher));
		ShareAction shareAction= new ShareAction(MessageDetailActivity.this)
				.withText(content)
				.withMedia(shareWeb)
				.setDisplayList(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.WEIXIN_CIRCLE)
				.setCallback(umShareListener);
		shareAction.open();

	}
}
