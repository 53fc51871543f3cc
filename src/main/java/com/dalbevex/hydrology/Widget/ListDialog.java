/*
 * Shows a dialog docked to the right edge at full height that lists station groups as rows and
 * reports which one the user taps. setbtnForecasts inflates one row per StationGroupModel, marks
 * the row at the given position by putting selectedString before its name, and gives each row a
 * click listener. The listeners share btnForecastList with the dialog. A tap resets every row to
 * its plain name, marks the tapped row, and passes the model and its index to the
 * FilterDialogCallback.
 */
package com.dalbevex.hydrology.Widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevex.hydrology.Model.StationGroupModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Utils.DisplayUtil;

import java.util.ArrayList;

public class ListDialog extends Dialog {

    /**
     * Prefix placed before the name of the marked row. setbtnForecasts and the click listener both
     * use it, so changing it affects the first marking and later taps alike.
     */
    String selectedString = "";
    Context mContext;
    LayoutInflater inflater;
    Window win;
    View layout;
    FilterDialogCallback callback;
    LinearLayout llfilterDialogMultisourceItem;
    /**
     * Rows built by the most recent setbtnForecasts call, in list order. Index i here matches
     * index i of the station group list that each listener holds.
     */
    ArrayList<LinearLayout> btnForecastList;
    DisplayUtil displayUtil;

    public ListDialog(Context context) {
        super(context, R.style.YCDialogStyle);
        mContext = context;
        inflater = LayoutInflater.from(context);
        win = this.getWindow();
        layout = inflater.inflate(R.layout.dialog_list, null);
        displayUtil = new DisplayUtil(mContext);
        // Container for the rows; setbtnForecasts clears it and refills it on every call.
        llfilterDialogMultisourceItem = (LinearLayout) layout
                .findViewById(R.id.LinearLayout_FilterDialog_Multisource_item);

        this.setContentView(layout);
        this.setCanceledOnTouchOutside(true);
        win.setGravity(Gravity.RIGHT);
        win.setWindowAnimations(R.style.dialogWindowAnimRight);

        /* Dock the dialog to the right edge at full height */
        win.getDecorView().setPadding(0, 0, 0, 0);
        android.view.WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
        win.setAttributes(lp);

        /* Hide the soft input */
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The cast below needs the context to be an Activity. Any other Context throws
        // ClassCastException whenever an input method is active.
        if (imm.isActive()) {
            View focusView = ((Activity) mContext).getCurrentFocus();
            if (focusView != null)
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    /**
     * The dialog shows no rows until this runs. A position outside 0..size-1 leaves every row
     * unmarked. For example, three groups with position 1 mark only the second row.
     */
    public void setbtnForecasts(ArrayList<StationGroupModel> stationGroupList, int postion) {
        btnForecastList = new ArrayList<LinearLayout>();
        // Clearing first means a repeated call replaces the rows instead of appending to them. The
        // old rows and their listeners are dropped.
        llfilterDialogMultisourceItem.removeAllViews();

        for (int i = 0; i < stationGroupList.size(); i++) {

            StationGroupModel stationGroupModel = stationGroupList.get(i);
            LinearLayout toggleButton = newBtn(stationGroupModel);

            if (i == postion) {
                String name = stationGroupModel.getNAME();
                // Child 1 of the item layout must be the name TextView. newBtn and the listener
                // read the same index.
                TextView childAt = (TextView) toggleButton.getChildAt(1);
                childAt.setText(selectedString + name);

            }
            btnForecastList.add(toggleButton);
            llfilterDialogMultisourceItem.addView(toggleButton);
        }

        // Each listener gets its row index, so the callback can report the position as well as the
        // model.
        for (int i = 0; i < btnForecastList.size(); i++) {
            LinearLayout toggleButton = btnForecastList.get(i);
            toggleButton.setOnClickListener(new ToggleButtonOnClickListener(i, stationGroupList,
                    toggleButton));
        }
    }

    private LinearLayout newBtn(StationGroupModel stationGroupModel) {
        String name = stationGroupModel.getNAME();
        LinearLayout toggleButton = (LinearLayout) View.inflate(mContext,
                R.layout.item_station_comparison_dialog, null);
        TextView childAt = (TextView) toggleButton.getChildAt(1);
        childAt.setText(name);
        return toggleButton;
    }

    class ToggleButtonOnClickListener implements View.OnClickListener {

        int postion;
        ArrayList<StationGroupModel> stationGroupList;
        LinearLayout toggleButton;

        public ToggleButtonOnClickListener(int postion, ArrayList<StationGroupModel> stationGroupList, LinearLayout toggleButton) {
            this.postion = postion;
            this.stationGroupList = stationGroupList;
            this.toggleButton = toggleButton;
        }

        @Override
        public void onClick(View v) {
            // Loops over stationGroupList but reads rows from btnForecastList, so the two must
            // have the same length. They do when setbtnForecasts built both from the same list.
            for (int i = 0; i < stationGroupList.size(); i++) {
                LinearLayout toggleButton= btnForecastList.get(i);
                TextView childAt = (TextView) toggleButton.getChildAt(1);
                StationGroupModel stationGroupModel = stationGroupList.get(i);
                String name = stationGroupModel.getNAME();
                childAt.setText(name);
            }

            StationGroupModel stationGroupModel = stationGroupList.get(postion);
            String name = stationGroupModel.getNAME();

            TextView childAt = (TextView) toggleButton.getChildAt(1);
            childAt.setText(selectedString + name);

            // The dialog stays open after a tap. With no callback set, a tap only changes the
            // labels.
            if (callback != null)
                callback.onGroup(stationGroupModel, postion);

        }
    }

    public void setFilterDialogCallback(FilterDialogCallback callback) {
        this.callback = callback;
    }

    public interface FilterDialogCallback {

        void onGroup(StationGroupModel stationGroupModel, int postion);
    }
}
