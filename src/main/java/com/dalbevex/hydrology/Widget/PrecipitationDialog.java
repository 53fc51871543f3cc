/*
 * Shows a right-docked dialog for picking one of five rainfall periods and reports the choice as
 * an index to a PrecipitationDialogCallback. Each toggle carries its index as a tag and uses this
 * dialog as its checked-change listener. That listener keeps a single toggle marked by unchecking
 * the previous one through curCheckedIndex. Checking a toggle reports its index and dismisses at
 * once. The right button reports the first checked toggle, and the left button only dismisses.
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

public class PrecipitationDialog extends Dialog implements
        CompoundButton.OnCheckedChangeListener {

    /**
     * Prefix added to a toggle's text while it is checked and removed when it is unchecked.
     */
    String selectedString = "√ ";
    String[] itemText = {"1小时", "3小时", "6小时", "12小时", "24小时"};
    /**
     * Parallel to itemText: toggle i gets text itemText[i] and tag i, so both arrays must keep the
     * same length.
     */
    int[] allItemId = {
            R.id.ToggleButton_PrecipitationDialog_00,
            R.id.ToggleButton_PrecipitationDialog_01,
            R.id.ToggleButton_PrecipitationDialog_02,
            R.id.ToggleButton_PrecipitationDialog_03,
            R.id.ToggleButton_PrecipitationDialog_04
    };
    Context mContext;
    LayoutInflater inflater;
    Window win;
    View layout;
    Button btnLeft, btnRight;
    /**
     * Index of the toggle checked last, or -1 before any has been checked. The dialog object keeps
     * this value across dismiss and show.
     */
    int curCheckedIndex;
    ArrayList<ToggleButton> allItems;
    PrecipitationDialogCallback callback;

    public PrecipitationDialog(Context context) {
        super(context, R.style.YCDialogStyle);
        mContext = context;
        inflater = LayoutInflater.from(context);
        win = this.getWindow();
        layout = inflater.inflate(R.layout.dialog_precipitation, null);

        btnLeft = (Button) layout.findViewById(R.id.Button_Dialog_left);
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                PrecipitationDialog.this.dismiss();
            }
        });
        btnRight = (Button) layout.findViewById(R.id.Button_Dialog_right);
        curCheckedIndex = -1;// Indicate no item been selected
        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // Takes the checked state from the toggles themselves, not from
                    // curCheckedIndex, and picks the lowest checked index.
                    int tempIndex = -1;
                    for (ToggleButton element : allItems) {
                        if (element.isChecked()) {
                            tempIndex = (Integer) element.getTag();
                            break;
                        }
                    }
                    // With nothing checked, the toast shows and the dialog stays open. With no
                    // callback set, the button dismisses without any check.
                    if (tempIndex == -1) {
                        Toast.makeText(mContext, "请选择一个时段", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    callback.onPrecipitationDialogOKPressed(tempIndex);
                }
                PrecipitationDialog.this.dismiss();
            }
        });

        /* multiple items only need to set function one time */
        allItems = new ArrayList<ToggleButton>();
        for (int i = 0; i < allItemId.length; i++) {
            ToggleButton element = (ToggleButton) layout
                    .findViewById(allItemId[i]);
            element.setText(itemText[i]);
            // This Integer tag is what onCheckedChanged and the right button cast back to get the
            // index.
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
        // The cast relies on the Integer tag set in the constructor; this listener is registered
        // only on those toggles.
        int tag = (Integer) buttonView.getTag();
        String text = itemText[tag];

        if (isChecked) {
			/* Set "√" before item text */
            buttonView.setText(selectedString + text);
            /* Uncheck the currently select item */
            if (curCheckedIndex >= 0 && curCheckedIndex != tag) {
                // setChecked(false) on the previous toggle re-enters this method with isChecked
                // false, which restores its plain text before curCheckedIndex moves. Example: with
                // index 0 checked, checking index 2 puts the prefix on 2, unchecks 0, and restores
                // 0's text. It then sets curCheckedIndex to 2, reports 2 and dismisses.
                allItems.get(curCheckedIndex).setChecked(!isChecked);
            }
            /* Refresh */
            curCheckedIndex = tag;
            if (callback != null)
                callback.onPrecipitationDialogOKPressed(curCheckedIndex);
            this.dismiss();
        } else {/* unchecked */
            buttonView.setText(text);
        }
    }

    public interface PrecipitationDialogCallback {
        void onPrecipitationDialogOKPressed(int index);
    }
}
