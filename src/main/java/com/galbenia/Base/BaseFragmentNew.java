/*
 * Gives support-library fragments a common base with a title bar, a reusable toast, a wait dialog
 * and keyboard helpers. onCreateView inflates the layout whose id the subclass returns from
 * setContentView, stores it in view, then calls initUI. Every title bar method depends on view,
 * and the two button setters also need initTitlebar to have run first so that the button fields
 * are set. The progress dialog is created lazily by progressShow and cleared by progressHide,
 * which onDestroy also calls.
 */
package com.galbenia.Base;

import android.app.ProgressDialog;
import android.content.Context;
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

abstract public class BaseFragmentNew extends Fragment {
	// 每个界面的不能缺少的两个对象
	protected View				view;
	/**
	 * Null whenever no wait dialog exists. progressShow creates it and progressHide sets it back
	 * to null.
	 */
	protected ProgressDialog	progressDialog;	//默认的等待对话框
	/**
	 * One Toast is reused, so a quick run of messages replaces the shown text instead of queueing
	 * several toasts.
	 */
	protected Toast				toast;
	//头部Titlebar
	protected RelativeLayout rlTitlebarLayout;
	/**
	 * These stay null until initTitlebar looks them up in view.
	 */
	protected TextView tvTitlebarTitle;
	protected Button btnTitlebarBack;
	protected Button btnTitlebarLeft;
	protected Button btnTitlebarRight;
	
	/**
	 * Called from onCreateView once view is inflated, so subclasses can call view.findViewById and
	 * initTitlebar here.
	 */
	abstract protected void initUI();
	/**
	 * Must return the layout resource id to inflate.
	 */
	abstract protected int setContentView();
	
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
//		容器activity直接在onCreateView中返回Fragment的view就好了
		view = inflater.inflate(this.setContentView(), null);
		// view is assigned before initUI so that initUI can search it. The same view is returned
		// as the fragment's root.
		initUI();
		return view;
	}
	/**
	 * 头部
	 * 
	 */
	protected void initTitlebar(String centerText) {
		// The inflated layout must contain these title bar ids. If one is missing, findViewById
		// returns null and the setText or setVisibility below throws.
		rlTitlebarLayout = (RelativeLayout) view.findViewById(R.id.RelativeLayout_titlebar_layout);
		tvTitlebarTitle = (TextView) view.findViewById(R.id.TextView_titlebar_title);
		btnTitlebarBack = (Button) view.findViewById(R.id.Button_titlebar_back_arrow);
		btnTitlebarLeft = (Button) view.findViewById(R.id.Button_titlebar_leftBtn);
		btnTitlebarRight = (Button) view.findViewById(R.id.Button_titlebar_rightBtn);
		
		//初始化titlebar
		tvTitlebarTitle.setText(centerText == null ? "长江水文" : centerText);
		// The back arrow starts hidden. The left and right buttons keep whatever visibility the
		// layout gives them until their setters are called.
		btnTitlebarBack.setVisibility(View.GONE);
	}
	protected void setTitlebarLeftButton(String btnTitle, View.OnClickListener clickListener){
		// A null title shows as empty text. The listener is only replaced when it is non-null, so
		// passing null keeps any earlier listener.
		btnTitlebarLeft.setText(btnTitle==null?"":btnTitle);
		btnTitlebarLeft.setVisibility(View.VISIBLE);
		if(clickListener!=null){
			btnTitlebarLeft.setOnClickListener(clickListener);
		}
	}
	protected void setTitlebarRightButton(String btnTitle, View.OnClickListener clickListener){
		btnTitlebarRight.setText(btnTitle==null?"":btnTitle);
		btnTitlebarRight.setVisibility(View.VISIBLE);
		if(clickListener!=null){
			btnTitlebarRight.setOnClickListener(clickListener);
		}
	}
	/**
	 * 提示条
	 * 
	 * @param msgStr
	 *                提示条的内容
	 */
	public void makeToast(String msgStr) {
		// Null or empty messages show nothing.
		if (TextUtils.isEmpty(msgStr)) {
			return;
		}
		if (toast == null) {
			toast = Toast.makeText(getActivity(), msgStr, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msgStr);
		}
		toast.show();
	}
	/**
	 * 提示条
	 * @param Rid 资源Id
	 */
	public void makeToast(int Rid) {
		// Resolves the string resource and goes through the same empty check and toast reuse.
		this.makeToast(getString(Rid));
	}
	/**
	 * dialog形式的等待提示显示接口
	 * @param msg
	 * @param isCancelable
	 */
	public void progressShow(String msg, boolean isCancelable) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(getActivity());
			// The cancel settings are applied only when the dialog is created. While a dialog
			// exists, a later call updates only the message and keeps the first isCancelable
			// value.
			progressDialog.setCancelable(isCancelable);
			progressDialog.setCanceledOnTouchOutside(isCancelable);
		}
		progressDialog.setMessage(msg);
		progressDialog.show();
	}
	/**
	 * dialog形式的等待提示隐藏接口
	 */
	public void progressHide() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes the next progressShow build a new dialog with fresh cancel
			// settings.
			progressDialog = null;
		}
	}

	@Override
	public void onDestroy() {
		// The dialog is dismissed before the fragment is destroyed so it does not stay on screen
		// without its fragment.
		progressHide();
		super.onDestroy();
	}
	/**
	 * 实时窗口检测系统Back键事件，每个Fragment需实现此方法进行控制
	 */
	public boolean onBackPressed() {
		// 默认系统的Back键，只退出父窗口。
		return false;
	}
	/**
	 * 输入法键盘隐藏接口
	 */
	public void keyboardHide() {
		// Uses the decor view's window token, so the keyboard hides whichever view holds focus.
		// The fragment must be attached, because getActivity() is dereferenced.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
		}
	}
	/**
	 * 输入法键盘显示接口
	 */
	public void keyboardShow() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// If a view has focus, the keyboard is shown for it. Otherwise the keyboard is
			// toggled, with HIDE_NOT_ALWAYS as the hide flag.
			View focusView = getActivity().getCurrentFocus();
			if (focusView != null) {
				imm.showSoftInput(focusView, 0);
			} else {
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}
