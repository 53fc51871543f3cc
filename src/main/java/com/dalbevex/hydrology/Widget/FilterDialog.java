/*
 * Builds a filter dialog that docks to the right at full height, where ten toggle buttons choose
 * which data series to show for a station. Each toggle's label comes from one of four label
 * tables, picked by station type. Each toggle reports its index and new state through
 * FilterDialogCallback as it changes, and the OK button sends a list of all states. The two
 * density buttons report 0 or 1. setbtnForecasts fills a column of forecast-source buttons that
 * report the chosen source. A toggle's tag, its label-table index and the position passed to the
 * callback are the same 0–9 index, so allItemId and every label table must stay aligned in length
 * and order.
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
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalbevex.hydrology.Model.ForecastModel;
import com.dalbevex.hydrology.Model.StationModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Utils.DisplayUtil;

import java.util.ArrayList;

/**
 * The dialog is itself the listener for the ten filter toggles and the two density buttons, so
 * onCheckedChanged and onClick tell senders apart by tag and by view id.
 */
public class FilterDialog extends Dialog implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    Context mContext;
	LayoutInflater inflater;
    Window win;
    View layout;
    DisplayUtil displayUtil;
    /**
     * btn10 and btn11 are the data-density pair; setbtnBackground always marks exactly one of them
     * and unmarks the other.
     */
    Button btnLeft, btnRight, btn10, btn11;
    LinearLayout llForecastLayout,llfilterDialogMultisourceItem;
    /**
     * Filled in allItems order when OK is pressed and handed to onFilterDialogOKPressed, so entry
     * i is the state of the toggle tagged i.
     */
    ArrayList<Boolean> isToggleButtonChecked;
    /**
     * Holds the forecast-source views in the same order as the forecasts list given to
     * setbtnForecasts; the click listeners index both lists by the same position.
     */
    ArrayList<TextView> btnForecastList;
    /** 站类型 */
    int stationType = StationModel.STATION_TYPE_RIVER;

    /** 回调 */
    FilterDialogCallback callback;
    
    /**
     * Prefix that marks a label as selected. setButtonEnable strips it with replaceAll, which
     * reads it as a regular expression, but it holds no special characters, so it is removed
     * literally.
     */
    String selectedString = "√ ";

	/** 隐藏按钮显示的字符 */
	String hideButton = "hide";

    /** 河流水库按钮显示字符 */
    String[] riverFilterText = { "水位", "流量", "实测流量", "警戒水位", "保证水位", hideButton, "历史最高水位", "历史最低水位", "水位预报", "流量预报" };
    /**
     * Every label table has ten entries, one per allItemId index. An entry equal to hideButton
     * makes the constructor hide that toggle, so tide stations show only index 0 and sluice
     * stations show only indexes 0–2.
     */
    String[] reservoirFilterText = { "水位", "入库流量", "出库流量", "汛限水位", "坝顶高程", "设计洪水位", "历史最高水位", "校核洪水位", "水位预报", "流量预报" };
	/** 涨落潮按钮显示字符 */
	String[] tideFilterText = { "水位", hideButton, hideButton, hideButton, hideButton, hideButton,
				hideButton, hideButton, hideButton, hideButton };
	/** 闸上下按钮显示字符 */
	String[] sluiceDamFilterText = { "闸上水位", "闸下水位", "过闸流量", hideButton, hideButton, hideButton,
				hideButton, hideButton, hideButton, hideButton };

    /** 按钮对应的 ID */
    int[] allItemId = {
            R.id.ToggleButton_FilterDialog_00,
            R.id.ToggleButton_FilterDialog_01,
            R.id.ToggleButton_FilterDialog_02,
            R.id.ToggleButton_FilterDialog_03,
            R.id.ToggleButton_FilterDialog_04,
            R.id.ToggleButton_FilterDialog_05,
            R.id.ToggleButton_FilterDialog_06,
            R.id.ToggleButton_FilterDialog_07,
            R.id.ToggleButton_FilterDialog_08,
            R.id.ToggleButton_FilterDialog_09 };

    /** 所有按钮 */
    ArrayList<ToggleButton> allItems;

    /**
     * Inflates the layout, wires the buttons, then labels and pre-checks every toggle before
     * setContentView. Because the change listener is attached before setChecked, each initial
     * check already runs onCheckedChanged and adds the selected prefix. No callback can be set
     * yet, so nothing is reported during construction.
     */
    public FilterDialog(Context context, int stationType) {
        super(context, R.style.YCDialogStyle);
        mContext = context;

        inflater = LayoutInflater.from(context);
        win = this.getWindow();

        layout = inflater.inflate(R.layout.dialog_filter, null);
        displayUtil = new DisplayUtil(mContext);

        btnLeft = (Button) layout.findViewById(R.id.Button_Dialog_left);
        // Left button closes without reporting any state.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterDialog.this.dismiss();
            }
        });
        btnRight = (Button) layout.findViewById(R.id.Button_Dialog_right);
        
        TextView tvTitle2 = (TextView) layout.findViewById(R.id.tv_title2);
        View viewDivide2 = layout.findViewById(R.id.view_divide2);
        
        btn10 = (Button) layout.findViewById(R.id.ToggleButton_FilterDialog_10);
        btn11 = (Button) layout.findViewById(R.id.ToggleButton_FilterDialog_11);
        LinearLayout llDataDensity = (LinearLayout) layout.findViewById(R.id.LinearLayout_FilterDialog_dataDensity);
        btn10.setOnClickListener(this);
        btn11.setOnClickListener(this);
        llDataDensity.setVisibility(View.VISIBLE);
        llfilterDialogMultisourceItem = (LinearLayout) layout.findViewById(R.id.LinearLayout_FilterDialog_Multisource_item);
        // For STATION_TYPE_DD and STATION_TYPE_TT, the first titled section and the multi-source
        // section are removed from the layout; the density row stays visible for every type.
        if (stationType == StationModel.STATION_TYPE_DD || stationType == StationModel.STATION_TYPE_TT) {
			layout.findViewById(R.id.tv_title1).setVisibility(View.GONE);
			layout.findViewById(R.id.ll_content1).setVisibility(View.GONE);
			layout.findViewById(R.id.LinearLayout_FilterDialog_Multisource).setVisibility(View.GONE);
		}
        isToggleButtonChecked = new ArrayList<>();
        // OK reads the toggle states only when a callback is set, and it dismisses the dialog
        // either way.
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    isToggleButtonChecked = new ArrayList<>();
                    for (ToggleButton toggleButton : allItems) {
                        isToggleButtonChecked.add(toggleButton.isChecked());
                    }
                    callback.onFilterDialogOKPressed(isToggleButtonChecked);
                }
                FilterDialog.this.dismiss();
            }
        });
        // The field must be set before the loop below, because setChecked fires onCheckedChanged,
        // which picks its label table from this field rather than from the constructor parameter.
        this.stationType = stationType;
        llForecastLayout = (LinearLayout) layout.findViewById(R.id.LinearLayout_FilterDialog_forecastLayout);
        if (stationType == StationModel.STATION_TYPE_TT || stationType == StationModel.STATION_TYPE_DD) {
			tvTitle2.setVisibility(View.GONE);
			viewDivide2.setVisibility(View.GONE);
			llForecastLayout.setVisibility(View.GONE);
		}
        allItems = new ArrayList<ToggleButton>();
        for (int i = 0; i < allItemId.length; i++) {
            ToggleButton toggleButton = (ToggleButton) layout.findViewById(allItemId[i]);
            // The tag i is the index into the label tables and the position reported to the
            // callback.
            toggleButton.setTag(i);
            allItems.add(toggleButton);

            String text = "";
            // STATION_TYPE_ZZ shares the river labels. Any other type leaves text empty, so its
            // toggles show no label and none are hidden.
            if (stationType == StationModel.STATION_TYPE_RIVER || stationType == StationModel.STATION_TYPE_ZZ) {
                text = riverFilterText[i];
            } else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
                text = reservoirFilterText[i];
            } else if (stationType == StationModel.STATION_TYPE_TT) {
                text = tideFilterText[i];
            } else if (stationType == StationModel.STATION_TYPE_DD) {
                text = sluiceDamFilterText[i];
                // 设置闸的颜色
                if (i == 1) {
                    toggleButton.setBackgroundResource(R.drawable.tgbtn_orange_selector);
                    toggleButton.setTextColor(mContext.getResources().getColor(R.color.orange));
                } else if (i == 2) {
                    toggleButton.setBackgroundResource(R.drawable.tgbtn_blue_selector);
                    toggleButton.setTextColor(mContext.getResources().getColor(R.color.text_blue));
                }
            }

            
            toggleButton.setText(text);
            if (text.equals(hideButton)) {
				toggleButton.setVisibility(View.GONE);
			}
			toggleButton.setOnCheckedChangeListener(this);
            // Indexes 0, 1, 2, 8 and 9 start checked. For a river station, for example, the first
            // three series and both forecast toggles are selected. A toggle set to false is
            // already unchecked, so its listener does not fire and its label stays as set above.
            if (i < 3 || i == 8 || i == 9) {
                toggleButton.setChecked(true);
            } else {
                toggleButton.setChecked(false);
            }
        }

        setContentView(layout);
        setCanceledOnTouchOutside(true);

        // Docks the window to the right edge with no decor padding, content width and full screen
        // height.
        win.setGravity(Gravity.RIGHT);
        win.setWindowAnimations(R.style.dialogWindowAnimRight);
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT; // 设置宽度
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;// 设置高度
        win.setAttributes(lp);
        
        // Hides the soft keyboard if a view in the host has focus. The cast means the dialog must
        // be built with an Activity context.
        InputMethodManager imm = ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
        if (imm.isActive()) {
            View inputView = ((Activity) mContext).getCurrentFocus();
            if (inputView != null) {
                imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
            }
        }
    }

    /**
     * 设置按钮是否可点
     */
    public void setButtonEnable(boolean[] enables) {
        // Applies enables from index 0. An array longer than allItems makes get throw
        // IndexOutOfBoundsException; a shorter one leaves the later toggles untouched.
        for (int i = 0; i < enables.length; i++) {
            ToggleButton item = allItems.get(i);
            item.setEnabled(enables[i]);

            // A disabled toggle turns gray, loses its prefix and gets the plain background, but
            // its checked state is unchanged, so OK still reports it.
            if (!enables[i]) {
                item.setTextColor(mContext.getResources().getColor(R.color.text_gray));
                String itemText = item.getText().toString();
                itemText = itemText.replaceAll(selectedString, "");
                item.setText(itemText);
                item.setBackgroundResource(R.drawable.tgbtn_normal);
            } else {
                // Re-enabling rebuilds the label, colour and background only for indexes 8 and 9,
                // adding the prefix if the toggle is checked. Other indexes only get
                // setEnabled(true) and keep their current colour and label.
                if (i == 8) {
                    item.setText((item.isChecked() ? selectedString : "") + "水位预报");
                    item.setTextColor(mContext.getResources().getColor(R.color.text_red));
                    item.setBackgroundResource(R.drawable.tgbtn_red_selector);
                } else if (i == 9) {
                    item.setText((item.isChecked() ? selectedString : "") + "流量预报");
                    item.setTextColor(mContext.getResources().getColor(R.color.text_blue));
                    item.setBackgroundResource(R.drawable.tgbtn_blue_selector);
                }
            }
        }
    }

    public void setFilterDialogCallback(FilterDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag was set in the constructor. The label is rebuilt from the table instead of
        // edited, so the prefix never doubles: checking river index 1 gives the prefix plus
        // riverFilterText[1], and unchecking gives the bare table text.
        int tag = (Integer) buttonView.getTag();
        String text = "";

        if (stationType == StationModel.STATION_TYPE_RIVER || stationType == StationModel.STATION_TYPE_ZZ) {
            text = riverFilterText[tag];
        } else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
            text = reservoirFilterText[tag];
        } else if (stationType == StationModel.STATION_TYPE_TT) {
            text = tideFilterText[tag];
        } else if (stationType == StationModel.STATION_TYPE_DD) {
            text = sluiceDamFilterText[tag];
        }

        if (isChecked) {
            buttonView.setText(selectedString + text);
        } else {
            buttonView.setText(text);
        }

        // The callback gets the same 0–9 index used for the label tables.
        if (callback != null) {
            callback.onFilterDialogCheckedChanged(tag, isChecked);
        }
    }
    @Override
    public void onClick(View v) {
        // Each density button marks itself first, then reports 0 for standard or 1 for high
        // density.
        switch (v.getId()) {
            case R.id.ToggleButton_FilterDialog_10:
                setbtnBackground(0);
                if (callback != null) {
                    callback.onDataDensity(0);
                }
                break;
            case R.id.ToggleButton_FilterDialog_11:
                setbtnBackground(1);
                if (callback != null) {
                    callback.onDataDensity(1);
                }
                break;
        }
    }
    /**
     * Tag 0 marks standard density; any other value marks high density.
     */
    public void setbtnBackground(int tag) {
        if (tag == 0) {
            btn10.setText(selectedString + "标准密度");
            btn11.setText("高密度");
            btn10.setBackgroundResource(R.drawable.tgbtn_red_s);
            btn11.setBackgroundResource(R.drawable.tgbtn_normal);
        } else {
            btn10.setText("标准密度");
            btn11.setText(selectedString + "高密度");
            btn11.setBackgroundResource(R.drawable.tgbtn_blue_s);
            btn10.setBackgroundResource(R.drawable.tgbtn_normal);
        }
    }
    /**
     * Rebuilds the forecast-source buttons. It clears the container and starts a new list, makes
     * one TextView per forecast, and marks the one at postion as selected. An out-of-range postion
     * leaves all of them unmarked. Listeners are attached after every view exists, each holding
     * its own index.
     */
    public void setbtnForecasts(ArrayList<ForecastModel> forecasts, int postion) {
        btnForecastList = new ArrayList<TextView>();
        //添加前先清空上次所有
        llfilterDialogMultisourceItem.removeAllViews();
        // An empty list leaves the container empty and btnForecastList empty.
        for (int i = 0; i < forecasts.size(); i++) {
            ForecastModel forecast = forecasts.get(i);
            TextView newbtn = newBtn(forecast);
            if (i == postion) {
                String unitname = forecast.getUnitname();
                newbtn.setBackgroundResource(R.drawable.tgbtn_blue_s);
                newbtn.setText(selectedString + unitname);
            }
            btnForecastList.add(newbtn);
            llfilterDialogMultisourceItem.addView(newbtn);
        }
        for (int i = 0; i < btnForecastList.size(); i++) {
            TextView tbtn = btnForecastList.get(i);
            tbtn.setOnClickListener(new ToggleButtonOnClickListener(i, forecasts, tbtn));
        }
    }
    /**
     * Resets only the backgrounds; labels keep any selected prefix. Before setbtnForecasts has
     * run, or after an empty list, it does nothing.
     */
    public void setBtnForecastsDefault() {
        if (btnForecastList != null && btnForecastList.size() > 0) {
            for (int i = 0; i < btnForecastList.size(); i++) {
                TextView textView = btnForecastList.get(i);
                textView.setBackgroundResource(R.drawable.tgbtn_normal);
            }
        }
    }
    /**
     * Single-select click handler for a forecast-source button; the index it holds selects both
     * the model and the view.
     */
    class ToggleButtonOnClickListener implements View.OnClickListener {
        int postion;
        TextView toggleButton;
        ArrayList<ForecastModel> forecasts;

        public ToggleButtonOnClickListener(int postion, ArrayList<ForecastModel> forecasts, TextView toggleButton) {
            this.postion = postion;
            this.forecasts = forecasts;
            this.toggleButton = toggleButton;
        }

        @Override
        public void onClick(View view) {
            // First clears every button back to its bare unit name and plain background; this
            // relies on btnForecastList and forecasts having the same length, which
            // setbtnForecasts ensures.
            for (int i = 0; i < forecasts.size(); i++) {
                TextView tb = btnForecastList.get(i);
                ForecastModel forecastModel = forecasts.get(i);
                String unitname = forecastModel.getUnitname();
                tb.setText(unitname);
                tb.setBackgroundResource(R.drawable.tgbtn_normal);
            }

            // Then marks only the clicked button and reports its model and index.
            ForecastModel forecastModel = forecasts.get(postion);
            String unitname = forecastModel.getUnitname();
            toggleButton.setBackgroundResource(R.drawable.tgbtn_blue_s);
            toggleButton.setText(selectedString + unitname);
            if (callback != null) {
                callback.onForecasts(forecastModel,postion);
            }
        }
    }
    /**
     * Makes a full-width button (-1 is MATCH_PARENT), 25 dp tall with a 5 dp bottom margin,
     * labelled with the forecast's unit name.
     */
    private TextView newBtn(ForecastModel forecastModel) {
        forecastModel.getFymdh();
        String unitname = forecastModel.getUnitname();
        TextView toggleButton = new TextView(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, displayUtil.dip2px(25));
        layoutParams.setMargins(0, 0, 0, displayUtil.dip2px(5));
        toggleButton.setLayoutParams(layoutParams);
        toggleButton.setBackgroundResource(R.drawable.tgbtn_blue_selector);
        toggleButton.setTextSize(12);
        toggleButton.setTextColor(mContext.getResources().getColor(R.color.text_blue));
        toggleButton.setText(unitname);
        toggleButton.setGravity(Gravity.CENTER);
        return toggleButton;
    }
    /**
     * Positions passed here match the toggle tags 0–9, and onDataDensity receives 0 or 1.
     */
    public interface FilterDialogCallback {
        @Deprecated
        void onFilterDialogOKPressed(ArrayList<Boolean> isToggleButtonChecked);

        void onFilterDialogCheckedChanged(int position, boolean isChecked);

        /**
         * 数据密度的回调
         *
         * @param tag
         */
        void onDataDensity(int tag);
        void onForecasts(ForecastModel forecast, int postion);
    }
}
