/*
 * Base activity that locks the screen to portrait, caches the application and resources, and
 * reports the app start to PushAgent when it is created. The title bar helpers find their views by
 * fixed ids in the content view, so setContentView must run before initTitlebar, and the left and
 * right button setters need initTitlebar to have run first. Toasts and the progress dialog are
 * each kept in one reused field. The keyboard helpers work on this activity's window.
 */
package com.galbenia.Base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
public class BaseActivity extends Activity {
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
	 * One Toast is reused across calls, so a new message changes the existing toast instead of
	 * creating another.
	 */
	protected Toast toast;
	/**
	 * Created lazily by progressShow and set back to null by progressHide, so null means no dialog
	 * is held.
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
		// The cast needs HydrologyApplication to be the application class, or it throws
		// ClassCastException.
		app = (HydrologyApplication) getApplication();
		res = getResources();
		mActivity = this;
		// 友盟 在activity中显式调用 PushAgent.getInstance(this).onAppStart();
		PushAgent.getInstance(this).onAppStart();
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
		// findViewById searches the current content view, so a layout with these ids must already
		// be set; a missing title view stays null and the setText below throws.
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
				// Gives RESULT_CANCELED to any caller that started this activity for a result,
				// then closes it.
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
		// Works only after initTitlebar, which is the only place btnTitlebarLeft is assigned. Null
		// text shows an empty label, and a null listener keeps whatever listener was set before.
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
		// Same rules as the left button: initTitlebar must run first, null text becomes empty, and
		// a null listener leaves the old one in place.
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
		// Null or empty messages are ignored without showing anything.
		if (!TextUtils.isEmpty(msgStr)) {
			// The first call builds the Toast and later calls only replace its text, so "A" then
			// "B" reuse the same toast object.
			if (toast == null) {
				toast = Toast.makeText(this, msgStr, Toast.LENGTH_SHORT);
			} else {
				toast.setText(msgStr);
			}
			toast.show();
		}
	}

	public void makeToast(int Rid) {
		// Resolves the string resource and then takes the String path; an unknown id makes
		// getString throw Resources.NotFoundException.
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
		// The cancelable flag is applied only when the dialog is built, so while one is held,
		// later calls keep the first call's flag.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(cancelable);
			progressDialog.setCanceledOnTouchOutside(cancelable);
		}
		// A null message falls back to the built-in loading text.
		progressDialog.setMessage(msg == null ? "正在加载中" : msg);
		// Skips showing once the activity is finishing, so no dialog window is attached to a
		// closing activity.
		if (!isFinishing()) {
			progressDialog.show();
		}
	}

	public void progressHide() {
		// Dismisses the dialog and drops it, so the next progressShow builds a new one that takes
		// its own cancelable flag.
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

	/**
	 * 隐藏键盘
	 */
	public void keyboardHide() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Uses the decor view's window token to hide a soft keyboard open on this window; flag
			// 0 sets no conditions.
			imm.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), 0);
		}
	}

	/**
	 * 显示键盘
	 */
	public void keyboardShow() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Shows the keyboard for the focused view, which leaves an open keyboard open; with no
			// focused view, toggleSoftInput is used instead.
			View focus = getCurrentFocus();
			if (focus != null) {
				imm.showSoftInput(focus, 0);
			} else {
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

}
