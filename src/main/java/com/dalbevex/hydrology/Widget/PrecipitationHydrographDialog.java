/*
 * Shows a right-docked dialog for picking one of seven rainfall intervals for a hydrograph,
 * reported to its own nested callback as an index from 0 to 6. The seven toggles are tagged with
 * their index and share this dialog as their checked-change listener. curCheckedIndex lets the
 * listener clear the previous choice when a new one is checked. A check reports at once and
 * dismisses. The right button instead scans for a checked toggle, and the left button only closes.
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.dalbevex.hydrology.R;

import java.util.ArrayList;

public class PrecipitationHydrographDialog extends Dialog implements
        CompoundButton.OnCheckedChangeListener {

    String selectedString = "√ ";
    /**
     * Seven labels used by index. The toggle ids below must stay in the same order and count, and
     * the layout must contain all seven ids.
     */
    String[] itemText = new String[]{"1小时", "3小时", "6小时", "12小时", "日", "旬", "月"};
    int[] allItemId = new int[]{
            R.id.ToggleButton_PrecipitationDialog_00,
            R.id.ToggleButton_PrecipitationDialog_01,
            R.id.ToggleButton_PrecipitationDialog_02,
            R.id.ToggleButton_PrecipitationDialog_03,
            R.id.ToggleButton_PrecipitationDialog_04,
            R.id.ToggleButton_PrecipitationDialog_05,
            R.id.ToggleButton_PrecipitationDialog_06
    };
    Context mContext;
    LayoutInflater inflater;
    Window win;
    View layout;
    Button btnLeft, btnRight;
    /**
     * -1 until the first check. The dialog instance keeps it, so a dialog that is shown again
     * still knows its last choice.
     */
    int curCheckedIndex;
    ArrayList<ToggleButton> allItems;
    PrecipitationDialogCallback callback;

    public PrecipitationHydrographDialog(Context context) {
        super(context, R.style.YCDialogStyle);
        mContext = context;
        inflater = LayoutInflater.from(context);
        win = this.getWindow();
        layout = inflater.inflate(R.layout.dialog_precipitation_hydrograph, null);

        btnLeft = (Button) layout.findViewById(R.id.Button_Dialog_left);
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                PrecipitationHydrographDialog.this.dismiss();
            }
        });
        btnRight = (Button) layout.findViewById(R.id.Button_Dialog_right);
        curCheckedIndex = -1;// Indicate no item been selected
        // Confirm path: needs a checked toggle only when a callback is set. Otherwise it simply
        // dismisses.
        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    int tempIndex = -1;
                    for (ToggleButton element : allItems) {
                        if (element.isChecked()) {
                            tempIndex = (Integer) element.getTag();
                            break;
                        }
                    }
                    // Returning here keeps the dialog open so the user can still pick a period
                    // after the toast.
                    if (tempIndex == -1) {
                        Toast.makeText(mContext, "请选择一个时段", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    callback.onPrecipitationDialogOKPressed(tempIndex);
                }
                PrecipitationHydrographDialog.this.dismiss();
            }
        });

        /* multiple items only need to set function one time */
        allItems = new ArrayList<ToggleButton>();
        for (int i = 0; i < allItemId.length; i++) {
            ToggleButton element = (ToggleButton) layout
                    .findViewById(allItemId[i]);
            element.setText(itemText[i]);
            // Tag i is the index later reported to the callback. For example, the toggle labelled
            // itemText[4] reports 4.
            element.setTag(i);
            element.setOnCheckedChangeListener(this);
            allItems.add(element);
        }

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
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            View focusView = ((Activity) mContext).getCurrentFocus();
            if (focusView != null)
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

    public void setPrecipitationDialogCallback(
            PrecipitationDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads the index back from the Integer tag set in the constructor.
        int tag = (Integer) buttonView.getTag();
        String text = itemText[tag];

        if (isChecked) {
			/* Set "√" before item text */
            buttonView.setText(selectedString + text);
            /* Uncheck the currently select item */
            if (curCheckedIndex >= 0 && curCheckedIndex != tag) {
                // Unchecking the old toggle triggers this method again with isChecked false, which
                // removes its prefix. Only after that does curCheckedIndex point to the new tag.
                allItems.get(curCheckedIndex).setChecked(!isChecked);
            }
            /* Refresh */
            curCheckedIndex = tag;
            if (callback != null)
                callback.onPrecipitationDialogOKPressed(curCheckedIndex);
            // Selection is final on the first check: the callback runs and the dialog closes
            // without waiting for the right button.
            this.dismiss();
        } else {/* unchecked */
            buttonView.setText(text);
        }
    }

    /**
     * 降水量弹框选择时间段后的回调
     */
    public interface PrecipitationDialogCallback {
        /**
         * A nested type separate from PrecipitationDialog.PrecipitationDialogCallback despite the
         * same name. Callers must implement this one to register with this dialog.
         */
        void onPrecipitationDialogOKPressed(int index);
    }
}
