/*
 * Shows a list dialog docked to the right at full height. Each row shows a province name and a
 * count from an ExceedFloodProvinceModel. setbtnForecasts rebuilds the rows from a list, and
 * tapping a row reports that model and its index through FilterDialogCallback.onGroup and then
 * closes the dialog. Rows can only be filled after construction. A callback must be set for taps
 * to do anything, because dismiss runs only when a callback exists.
 */
package com.dalbevex.hydrology.Widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevex.hydrology.Model.ExceedFloodProvinceModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

public class FloodManagerDialog extends Dialog  {
    Context mContext;
	LayoutInflater inflater;
    Window win;
    View layout;
    DisplayUtil displayUtil;
    LinearLayout llfilterDialogMultisourceItem;
    ArrayList<LinearLayout> btnForecastList;
    /** 回调 */
    FilterDialogCallback callback;
    
    String selectedString = "";

	/**
	 * Inflates the list layout, then docks the window right at full height and hides the soft
	 * keyboard; the cast to Activity requires an Activity context.
	 */
	public FloodManagerDialog(Context context) {
        super(context, R.style.YCDialogStyle);
        mContext = context;

        inflater = LayoutInflater.from(context);
        win = this.getWindow();

        layout = inflater.inflate(R.layout.dialog_list, null);
        displayUtil = new DisplayUtil(mContext);
        llfilterDialogMultisourceItem = (LinearLayout) layout.findViewById(R.id.LinearLayout_FilterDialog_Multisource_item);

        setContentView(layout);
        setCanceledOnTouchOutside(true);

        win.setGravity(Gravity.RIGHT);
        win.setWindowAnimations(R.style.dialogWindowAnimRight);
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT; // 设置宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;// 设置高度
        win.setAttributes(lp);
        
        InputMethodManager imm = ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
        if (imm.isActive()) {
            View inputView = ((Activity) mContext).getCurrentFocus();
            if (inputView != null) {
                imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
            }
        }
    }
    /**
     * Clears the container and the row list, then adds one row per model so that row i matches
     * list index i; an empty list leaves the dialog blank.
     */
    public void setbtnForecasts(List<ExceedFloodProvinceModel> exceedFloodProvincelist) {
        btnForecastList = new ArrayList<LinearLayout>();
        //添加前先清空上次所有
        llfilterDialogMultisourceItem.removeAllViews();
        for (int i = 0; i < exceedFloodProvincelist.size(); i++) {
        	ExceedFloodProvinceModel exceedFloodProvince = exceedFloodProvincelist.get(i);
            LinearLayout newbtn = newBtn(exceedFloodProvince);
            btnForecastList.add(newbtn);
            llfilterDialogMultisourceItem.addView(newbtn);
        }
        // Listeners are attached after all rows exist, and each keeps the same list and its own
        // index.
        for (int i = 0; i < btnForecastList.size(); i++) {
            LinearLayout tbtn = btnForecastList.get(i);
            tbtn.setOnClickListener(new ToggleButtonOnClickListener(i, exceedFloodProvincelist, tbtn));
        }
    }
    class ToggleButtonOnClickListener implements View.OnClickListener {
        int postion;
        LinearLayout toggleButton;
        List<ExceedFloodProvinceModel> exceedFloodProvincelist;

        public ToggleButtonOnClickListener(int postion, List<ExceedFloodProvinceModel> exceedFloodProvincelist, LinearLayout toggleButton) {
            this.postion = postion;
            this.exceedFloodProvincelist = exceedFloodProvincelist;
            this.toggleButton = toggleButton;
        }

        @Override
        public void onClick(View view) {
            // With no callback set, a tap does nothing and the dialog stays open.
            ExceedFloodProvinceModel exceedFloodProvinceModel = exceedFloodProvincelist.get(postion);
            if (callback != null) {
            	callback.onGroup(exceedFloodProvinceModel,postion);
            	dismiss();
            }
        }
    }
    /**
     * The row layout's first child shows the province and tv_count shows the count; the first
     * child must be a TextView or the cast fails.
     */
    private LinearLayout newBtn(ExceedFloodProvinceModel exceedFloodProvince) {
        String province = exceedFloodProvince.province;
        String count = exceedFloodProvince.count;
        LinearLayout inflate = (LinearLayout) View.inflate(mContext, R.layout.item_station_flood_manager_dialog, null);
        TextView child0 = (TextView) inflate.getChildAt(0);
        TextView child1 = (TextView) inflate.findViewById(R.id.tv_count);
        child0.setText(province);
        child1.setText(count);
        return inflate;
    }
    public void setFilterDialogCallback(FilterDialogCallback callback) {
    	this.callback = callback;
    }

    /**
     * Receives the tapped province model and its index in the list passed to setbtnForecasts.
     */
    public interface FilterDialogCallback {
        void onGroup(ExceedFloodProvinceModel province, int postion);
    }
}
