/*
 * Base fragment activity that locks the screen to portrait, caches the application and resources,
 * and reports the app start to PushAgent when created, as BaseActivity does. It saves no instance
 * state. Title bar views come from the content view, so setContentView must come before
 * initTitlebar, and the button setters need initTitlebar first. A single Toast and a lazily built
 * progress dialog are reused across calls.
 */
package com.galbenia.Base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbevex.hydrology.HydrologyApplication;
import com.dalbevex.hydrology.R;
import com.umeng.message.PushAgent;

/**
 * Activity基类
 */
public class BaseFragmentActivity extends FragmentActivity {
	/**
	 * the Activity object.
	 */
	protected Activity mActivity;

	/**
	 * the App object.
	 */
	protected HydrologyApplication app;

	/**
	 * Resources object.
	 */
	protected Resources res;

	/**
	 * One Toast is reused, so each new message replaces the text of the same toast object.
	 */
	protected Toast toast;
	/**
	 * Null until progressShow builds it; progressHide sets it back to null.
	 */
	protected ProgressDialog progressDialog;

	/**
	 * 上边的布局
	 */
	protected RelativeLayout rlTitlebarLayout;

	/**
	 * 上边布局标题的TextView
	 */
	protected TextView tvTitlebarTitle;

	/**
	 * 上边布局的返回按钮
	 */
	protected Button btnTitlebarBack;

	/**
	 * 上边布局的左侧按钮
	 */
	protected Button btnTitlebarLeft;

	/**
	 * 上边布局的右侧按钮
	 */
	protected Button btnTitlebarRight;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 禁止屏幕旋转
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The cast throws ClassCastException unless HydrologyApplication is the application class.
		app = (HydrologyApplication) getApplication();
		res = getResources();
		mActivity = this;
		// 友盟 在activity中显式调用 PushAgent.getInstance(this).onAppStart();
		PushAgent.getInstance(this).onAppStart();
	}
	
	/**
	 * The empty body skips super, so neither the view hierarchy nor the fragment manager's state
	 * is written to outState, and none of it is restored when the activity is recreated.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// intentionally does not save instance state
	}

	/**
	 * 初始化可设置的窗口标题栏
	 * 
	 * @param title
	 *            窗口标题
	 * @param isShowBackButton
	 *            是否需要返回按钮
	 */
	protected void initTitlebar(String title, boolean isShowBackButton) {
		// Looks up the title views in the current content view; a missing title view stays null
		// and the setText below throws.
		rlTitlebarLayout = (RelativeLayout) findViewById(R.id.RelativeLayout_titlebar_layout);
		tvTitlebarTitle = (TextView) findViewById(R.id.TextView_titlebar_title);
		btnTitlebarBack = (Button) findViewById(R.id.Button_titlebar_back_arrow);
		btnTitlebarLeft = (Button) findViewById(R.id.Button_titlebar_leftBtn);
		btnTitlebarRight = (Button) findViewById(R.id.Button_titlebar_rightBtn);

		//窗口标题
		tvTitlebarTitle
				.setText(title == null ? res.getString(com.bin.david.form.R.string.app_name)
						: title);
		//返回按钮
		btnTitlebarBack.setVisibility(isShowBackButton ? View.VISIBLE
				: View.GONE);
		//返回按钮点击事件
		btnTitlebarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gives RESULT_CANCELED to a caller waiting on a result, then closes the activity.
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});

	}

	/**
	 * 设置左侧按钮
	 * 
	 * @param text
	 *            左侧按钮显示文字
	 * @param listener
	 *            左侧按钮点击事件
	 */
	protected void setTitlebarLeftButton(String text, View.OnClickListener listener) {
		// Needs initTitlebar to have assigned btnTitlebarLeft; null text shows empty, and a null
		// listener keeps the previous one.
		btnTitlebarLeft.setText(text == null ? "" : text);
		btnTitlebarLeft.setVisibility(View.VISIBLE);
		if (listener != null) {
			btnTitlebarLeft.setOnClickListener(listener);
		}
	}

	/**
	 * 设置右侧按钮
	 * 
	 * @param text
	 *            右侧按钮显示文字
	 * @param listener
	 *            右侧按钮点击事件
	 */
	protected void setTitlebarRightButton(String text, View.OnClickListener listener) {
		// Same rules as the left button, applied to btnTitlebarRight.
		btnTitlebarRight.setText(text == null ? "" : text);
		btnTitlebarRight.setVisibility(View.VISIBLE);
		if (listener != null) {
			btnTitlebarRight.setOnClickListener(listener);
		}
	}

	/**
	 * 吐出 Toast
	 */
	public void makeToast(String msgStr) {
		// Null or empty messages are ignored.
		if (!TextUtils.isEmpty(msgStr)) {
			// The first call builds the Toast; later calls only set new text on it.
			if (toast == null) {
				toast = Toast.makeText(this, msgStr, Toast.LENGTH_SHORT);
			} else {
				toast.setText(msgStr);
			}
			toast.show();
		}
	}

	public void makeToast(int Rid) {
		// An unknown resource id makes getString throw Resources.NotFoundException.
		makeToast(this.getString(Rid));
	}

	/**
	 * 进度框显示
	 * 
	 * @param msg
	 *            提示信息
	 * @param cancelable
	 *            是否可以消失
	 */
	public void progressShow(String msg, boolean cancelable) {
		// The cancelable flag is applied only when the dialog is built and kept for as long as it
		// is held.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(cancelable);
			progressDialog.setCanceledOnTouchOutside(cancelable);
		}
		// A null message falls back to the built-in loading text; unlike BaseActivity, the dialog
		// is shown even while finishing.
		progressDialog.setMessage(msg == null ? "正在加载中" : msg);
		progressDialog.show();
	}

	public void progressHide() {
		// Dropping the dialog after dismissing it makes the next progressShow build a new one with
		// a new cancelable flag.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		progressHide();
		super.onDestroy();
	}
	
}
