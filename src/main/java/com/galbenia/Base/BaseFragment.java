/*
 * Base fragment that inflates its layout once in onCreate from the id that subclasses return from
 * setContentView, then returns that same view from onCreateView. The title bar helpers search the
 * fragment's own layout, while findViewById searches the host activity. Resources are cached only
 * in onActivityCreated, so helpers that read res must run after it. Any progress dialog is
 * dismissed on pause.
 */
package com.galbenia.Base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbevex.hydrology.R;

/**
 * Fragment 的基类
 */

abstract public class BaseFragment extends Fragment {

	/**
	 * Inflated once in onCreate and kept for the fragment's life, so every onCreateView call
	 * returns this same view.
	 */
	protected View layout;

	/**
	 * Resources object.
	 */
	protected Resources res;

	protected Toast toast;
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取布局
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The activity's ViewPager_Fragment_container is passed only to supply layout params;
		// attachToRoot false leaves attaching to the fragment system.
		layout = inflater.inflate(setContentView(), (ViewGroup) getActivity()
				.findViewById(R.id.ViewPager_Fragment_container), false);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// res is assigned only here, so initTitlebar with a null title must run after
		// onActivityCreated, or res.getString throws NullPointerException.
		res = getActivity().getResources();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The reused layout may still sit in the parent from an earlier onCreateView, and a view
		// that already has a parent cannot be added again. removeView takes only this layout out
		// of that parent.
		ViewGroup p = (ViewGroup) layout.getParent();
		if (p != null) {
			p.removeView(layout);
		}
		return layout;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Hides any progress when the fragment leaves the foreground, and clears the field so the
		// next progressShow builds a new dialog.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * 重载该方法
	 * 
	 * @return layout.xml ID
	 */
	protected abstract int setContentView();

	/**
	 * 根据ID在所属Activity中找到控件
	 * 
	 * @param id
	 *            控件ID
	 * @return 找到的控件
	 */
	protected View findViewById(int id) {
		// Searches the host activity's whole view tree, not this fragment's layout; throws
		// NullPointerException while the fragment is detached and getActivity() is null.
		return getActivity().findViewById(id);
	}

	/**
	 * 初始化可设置的窗口标题栏
	 * 
	 * @param title
	 *            窗口标题
	 */
	protected void initTitlebar(String title) {
		// Unlike the activity versions, this looks inside the fragment's own layout, and the back
		// button is always hidden with no click handler.
		rlTitlebarLayout = (RelativeLayout) layout
				.findViewById(R.id.RelativeLayout_titlebar_layout);
		tvTitlebarTitle = (TextView) layout
				.findViewById(R.id.TextView_titlebar_title);
		btnTitlebarBack = (Button) layout
				.findViewById(R.id.Button_titlebar_back_arrow);
		btnTitlebarLeft = (Button) layout
				.findViewById(R.id.Button_titlebar_leftBtn);
		btnTitlebarRight = (Button) layout
				.findViewById(R.id.Button_titlebar_rightBtn);

		//窗口标题
		tvTitlebarTitle.setText(title == null ? res
				.getString(com.bin.david.form.R.string.app_name) : title);
		//返回按钮
		btnTitlebarBack.setVisibility(View.GONE);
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
		// Needs initTitlebar first, since btnTitlebarLeft is assigned only there; null text shows
		// empty, and a null listener keeps the old one.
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
		// Same as the left button: initTitlebar must run first, and a null listener leaves any
		// earlier listener in place.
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
		// Also skips when the fragment is detached, because the Toast needs the activity as its
		// context.
		if (!TextUtils.isEmpty(msgStr) && getActivity() != null) {
			if (toast == null) {
				toast = Toast.makeText(getActivity(), msgStr, Toast.LENGTH_SHORT);
			} else {
				toast.setText(msgStr);
			}
			toast.show();
		}
	}

	public void makeToast(int Rid) {
		// Resolves the resource through the fragment's own getString and then follows the String
		// path.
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
		// The cancelable flag is fixed when the dialog is built and ignored on later calls while
		// it is held.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setCancelable(cancelable);
			progressDialog.setCanceledOnTouchOutside(cancelable);
		}
		// Unlike the activity versions, there is no default text for null and no finishing check
		// before show.
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	public void progressHide() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 监听点击物理返回键事件
	 * 
	 * @return 是否消费
	 */
	public boolean onBackPressed() {
		// Returns false so the back press counts as not consumed; subclasses override this and
		// return true when they handle it.
		return false;
	}

	/**
	 * 隐藏键盘
	 */
	public void keyboardHide() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Hides any soft keyboard open on the host activity's window, using its decor view
			// token.
			imm.hideSoftInputFromWindow(getActivity().getWindow()
					.getDecorView().getWindowToken(), 0);
		}
	}

	/**
	 * 显示键盘
	 */
	public void keyboardShow() {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Shows the keyboard for the focused view, which leaves an open keyboard open; with no
			// focused view, toggleSoftInput is used instead.
			View focus = getActivity().getCurrentFocus();
			if (focus != null) {
				imm.showSoftInput(focus, 0);
			} else {
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
}
