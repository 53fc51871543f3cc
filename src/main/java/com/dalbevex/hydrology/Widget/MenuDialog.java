/*
 * Shows an action menu for one station, docked to the right at full height, with eight fixed slots
 * and a favorite entry. The constructor picks a label array by station type and hides every slot
 * whose label equals the hideButton sentinel. It also keeps each slot's row, icon and label in
 * three parallel lists indexed by slot. setButtonEnable and setFavorite later only restyle those
 * views. The click listeners report either a slot index or a favorite tap to the
 * MenuDialogCallback.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevex.hydrology.Model.StationModel;
import com.dalbevex.hydrology.R;

import java.util.ArrayList;
import java.util.List;

public class MenuDialog extends Dialog {
    /**
     * Sentinel label: a menu-text entry equal to this makes its slot GONE instead of showing the
     * word.
     */
    String hideButton = "hide";
    /**
     * The label arrays, the three view-id arrays and iconIDDisabled all hold eight entries and are
     * read with the same slot index. Adding or moving a slot means changing every one of them
     * together.
     */
    String riverMenuText[] = new String[]{"原始雨量", hideButton, hideButton,
            "水位流量关系线", "多站对比", "水情报送", "雨强统计", "历史同期"};
    String reservoirMenuText[] = new String[]{"原始雨量", "调度批复", "库容曲线",
            hideButton, "多站对比", "水情报送", "雨强统计", "历史同期"};
    /**
     * One array is shared by the TT, DD and DP station types.
     */
    String tideMenuText[] = new String[]{"原始雨量", hideButton, hideButton, hideButton,
            hideButton, hideButton, hideButton, hideButton};
    int llMenuID[] = new int[]{R.id.ll_menu00, R.id.ll_menu01, R.id.ll_menu02,
            R.id.ll_menu03, R.id.ll_menu04, R.id.ll_menu05, R.id.ll_menu06, R.id.ll_menu07};
    int imgIconID[] = new int[]{R.id.img_menu00, R.id.img_menu01,
            R.id.img_menu02, R.id.img_menu03, R.id.img_menu04, R.id.img_menu05,
            R.id.img_menu06, R.id.img_menu07};
    int labelID[] = new int[]{R.id.tv_label00, R.id.tv_label01, R.id.tv_label02,
            R.id.tv_label03, R.id.tv_label04, R.id.tv_label05, R.id.tv_label06, R.id.tv_label07};
    int iconIDDisabled[] = new int[]{R.drawable.dialog_yuanshiyuliang_disabled,
            R.drawable.dialog_diaodupifu_disabled, R.drawable.dialog_kurongquxian_disabled,
            R.drawable.shuiliuquxian_disabled, R.drawable.dialog_duozhanduibi_disabled,
            R.drawable.dialog_shuiqingbaosong_disabled, R.drawable.icon_yuqiangtongji, R.drawable.menu_lishitongqi_disabled};
    Context mContext;
    LayoutInflater inflater;
    MenuDialogCallback callback;
    Window win;
    View layout;
    List<LinearLayout> items;
    List<ImageView> icons;
    List<TextView> labels;
    ImageView imgMenuFavorite;


    public MenuDialog(Context context, int stationType) {
        super(context, R.style.YCDialogStyle);
        mContext = context;
        inflater = LayoutInflater.from(context);
        win = this.getWindow();
        layout = inflater.inflate(R.layout.dialog_menu, null);

		/*List<LinearLayout>、List<ImageView>、List<TextView>用于
         * 方便后面使用循环控制多个item的外观，避免if分支太多*/

        items = new ArrayList<LinearLayout>();
        icons = new ArrayList<ImageView>();
        labels = new ArrayList<TextView>();
        // Worked example: for a river or ZZ station, slots 1 and 2 read hideButton and become
        // GONE, leaving slots 0 and 3 to 7 visible. A TT, DD or DP station shows only slot 0.
        for (int i = 0; i < llMenuID.length; i++) {
            LinearLayout llMenu = (LinearLayout) layout.findViewById(llMenuID[i]);
            ImageView imgIcon = (ImageView) layout.findViewById(imgIconID[i]);
            TextView label = (TextView) layout.findViewById(labelID[i]);
            String text = "";

            // A stationType that matches none of these branches leaves text empty, so all eight
            // slots stay visible with blank labels.
            if (stationType == StationModel.STATION_TYPE_RIVER || stationType == StationModel.STATION_TYPE_ZZ) {
                text = riverMenuText[i];
            } else if (stationType == StationModel.STATION_TYPE_RESERVOIR) {
                text = reservoirMenuText[i];
            } else if (stationType == StationModel.STATION_TYPE_TT) {
                text = tideMenuText[i];
            } else if (stationType == StationModel.STATION_TYPE_DD) {
                text = tideMenuText[i];
            } else if (stationType == StationModel.STATION_TYPE_DP) {
                text = tideMenuText[i];
            }
            label.setText(text);
            if (text.equals(hideButton))
                llMenu.setVisibility(View.GONE);
            // Hidden slots are still added, so list positions stay equal to slot indices for
            // setButtonEnable.
            items.add(llMenu);
            icons.add(imgIcon);
            labels.add(label);
            // The tag sent to the callback is the slot index 0..7, whichever slots are visible.
            llMenu.setOnClickListener(new LlMenuClickListener(i));
        }
        /* 收藏 */
        LinearLayout llMenuFavorite = (LinearLayout) layout.findViewById(R.id.ll_menuFavorite);
        imgMenuFavorite = (ImageView) layout.findViewById(R.id.img_menuFavorite);
        TextView view = (TextView) layout.findViewById(R.id.tv_labelFavorite);
        llMenuFavorite.setOnClickListener(new LlFavoriteClickListener());

        setContentView(layout);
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
        // The cast below needs the context to be an Activity when an input method is active.
        if (imm.isActive()) {
            View focusView = ((Activity) mContext).getCurrentFocus();
            if (focusView != null)
                imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }


    }

    /**
     * @param flag 是否是收藏站
     */
    public void setFavorite(boolean flag) {
        // Only the icon background changes. The dialog stores no favorite state, so the caller
        // must call this again when the state changes after onMenuFavoriteClick.
        if (flag) {
            imgMenuFavorite.setBackgroundResource(R.drawable.dialog_zhandianshouchang);

        } else {
            imgMenuFavorite.setBackgroundResource(R.drawable.dialog_zhandianshouchang_disabled);

        }
    }

    /**
     * Entry i applies to slot i. An array longer than eight makes items.get throw
     * IndexOutOfBoundsException. A shorter array leaves the remaining slots as they are.
     */
    public void setButtonEnable(boolean[] buttonEnable) {
        LinearLayout layout;
        TextView label;
        ImageView imgIcon;

        for (int i = 0; i < buttonEnable.length; i++) {
            layout = items.get(i);
            label = labels.get(i);
            imgIcon = icons.get(i);
            // A false entry greys the label and swaps in the disabled icon. True entries are not
            // restyled back, and the click listener stays attached, so the slot still calls
            // onMenuDialogClick when tapped.
            if (!buttonEnable[i]) {
                label.setTextColor(mContext.getResources().getColor(
                        R.color.text_gray));
                imgIcon.setBackgroundResource(iconIDDisabled[i]);
            }
        }
    }

    public void setMenuDialogCallback(MenuDialogCallback callback) {
        this.callback = callback;
    }

    public interface MenuDialogCallback {
        void onMenuDialogClick(int tag);

        void onMenuFavoriteClick();
    }

    class LlMenuClickListener implements View.OnClickListener {
        int tag;

        public LlMenuClickListener(int tag) {
            this.tag = tag;
        }

        /**
         * The callback field is read at click time, so a callback set after construction still
         * receives taps.
         */
        public void onClick(View arg0) {
            if (callback != null)
                callback.onMenuDialogClick(tag);
        }
    }

    class LlFavoriteClickListener implements View.OnClickListener {

        public void onClick(View arg0) {
            if (callback != null)
                callback.onMenuFavoriteClick();
        }
    }

}
