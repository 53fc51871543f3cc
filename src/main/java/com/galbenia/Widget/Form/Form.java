/*
 * A table of text cells built from rows of strings: the first row is the column titles and stays
 * on top while the other rows scroll up and down; the whole table scrolls sideways when it is wider
 * than the view. Each column is as wide as its longest text. Tapping a title reports its column
 * index, tapping a row reports its row index in the data (the first row under the titles is 1),
 * and pulling the rows down past the top and letting go reports a pull-to-refresh, all to the
 * FormCallback.
 */
package com.galbenia.Widget.Form;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class Form extends LinearLayout {

    public interface FormCallback {
        void onFormColumnTitleClick(Form form, int position);

        void onFormRowClick(Form form, int position);

        void onFormPullToRefresh(Form form);
    }

    /**
     * One size serves both the rendered cells and the width measurement, so measured text fits its
     * cell.
     */
    private static final float TEXT_SIZE_SP = 14;

    private FormCallback formCallback;
    /**
     * Pull-to-refresh hint placed above the table and outside both scroll views; it shows only
     * during a pull.
     */
    private final TextView tvRefreshHint;
    private final LinearLayout llHeader;
    private final LinearLayout llRows;
    private final float density;

    public Form(Context context) {
        this(context, null);
    }

    public Form(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        density = getResources().getDisplayMetrics().density;

        tvRefreshHint = new TextView(context);
        tvRefreshHint.setGravity(Gravity.CENTER);
        tvRefreshHint.setPadding(0, dp(6), 0, dp(6));
        tvRefreshHint.setVisibility(GONE);
        addView(tvRefreshHint, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        HorizontalScrollView hsv = new HorizontalScrollView(context);
        // Zero height with weight 1, so the table takes all the height left below the hint.
        addView(hsv, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout table = new LinearLayout(context);
        table.setOrientation(VERTICAL);
        // Wrap-content width lets the table grow wider than the view, which is what makes sideways
        // scrolling possible.
        hsv.addView(table, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        llHeader = new LinearLayout(context);
        llHeader.setBackgroundColor(0xFFCCCCCC);
        // The header sits outside the vertical scroll, so it stays put while rows scroll, yet
        // inside the horizontal one, so it moves sideways with them.
        table.addView(llHeader);
        PullScrollView scrollView = new PullScrollView(context);
        table.addView(scrollView, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1));
        llRows = new LinearLayout(context);
        llRows.setOrientation(VERTICAL);
        // The gray shows through each cell's 1 px right and bottom margins as grid lines.
        llRows.setBackgroundColor(0xFFCCCCCC);
        scrollView.addView(llRows);
    }

    public void setFormCallback(FormCallback formCallback) {
        this.formCallback = formCallback;
    }

    /**
     * 第0行为列标题，其余为数据行
     */
    public void setData(ArrayList<ArrayList<String>> data) {
        llHeader.removeAllViews();
        // Both containers are cleared first, so null or empty data leaves an empty table.
        llRows.removeAllViews();
        if (data == null || data.isEmpty()) {
            return;
        }
        int[] widths = columnWidths(data);
        for (int row = 0; row < data.size(); row++) {
            // Row 0 fills the fixed header; every other row gets its own container.
            LinearLayout llRow = row == 0 ? llHeader : new LinearLayout(getContext());
            ArrayList<String> cells = data.get(row);
            for (int col = 0; col < widths.length; col++) {
                // Short or null rows are padded with empty cells, so every row has as many cells
                // as the longest row.
                TextView cell = createCell(cells != null && col < cells.size() ? cells.get(col) : "", row == 0);
                LayoutParams lp = new LayoutParams(widths[col], dp(36));
                lp.setMargins(0, 0, 1, 1);
                llRow.addView(cell, lp);
                if (row == 0) {
                    final int column = col;
                    cell.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (formCallback != null) {
                                formCallback.onFormColumnTitleClick(Form.this, column);
                            }
                        }
                    });
                }
            }
            if (row > 0) {
                final int position = row;
                // Cells here have no click listener, so a tap on any cell reaches this row
                // listener.
                llRow.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (formCallback != null) {
                            formCallback.onFormRowClick(Form.this, position);
                        }
                    }
                });
                // Only data rows go into the scrolling container; the header is already in place.
                llRows.addView(llRow);
            }
        }
    }

    private TextView createCell(String text, boolean title) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        cell.setGravity(Gravity.CENTER);
        cell.setSingleLine(true);
        cell.setTextColor(0xFF333333);
        cell.setBackgroundColor(title ? 0xFFE8F1FB : 0xFFFFFFFF);
        if (title) {
            cell.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return cell;
    }

    private int[] columnWidths(ArrayList<ArrayList<String>> data) {
        int columns = 0;
        for (ArrayList<String> row : data) {
            // The column count is that of the longest row; null rows count as empty.
            columns = Math.max(columns, row == null ? 0 : row.size());
        }
        Paint paint = new Paint();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, getResources().getDisplayMetrics()));
        // Every text is measured bold, so title cells and plain cells share widths that fit the
        // bold titles.
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        int[] widths = new int[columns];
        for (ArrayList<String> row : data) {
            for (int col = 0; row != null && col < row.size(); col++) {
                String text = row.get(col) == null ? "" : row.get(col);
                // Width is the text plus 20 dp, at least 56 dp, taking the widest over all rows:
                // at density 2 a 100 px text needs 140 px, which is over the 112 px floor.
                widths[col] = Math.max(widths[col], Math.max(dp(56), (int) paint.measureText(text) + dp(20)));
            }
        }
        return widths;
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: dp(1) at density 1.5 gives 2.
        return (int) (value * density + 0.5f);
    }

    /**
     * 数据行的纵向滚动；在顶部继续下拉超过阈值松手即为下拉刷新
     */
    private class PullScrollView extends ScrollView {
        private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        private float downY;
        /**
         * atTop records whether the gesture began with the rows scrolled to the top; pulling tells
         * whether the hint is showing for the current gesture.
         */
        private boolean atTop, pulling;

        PullScrollView(Context context) {
            super(context);
        }

        /**
         * Works in dispatchTouchEvent because rows are clickable and may take the events before
         * this view's own onTouchEvent sees them.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // 用屏幕坐标：提示行出现后本视图下移，不影响下拉距离
            float dy = ev.getRawY() - downY;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = ev.getRawY();
                    // A pull counts only if the scroll was already at the top when the finger went
                    // down.
                    atTop = getScrollY() == 0;
                    pulling = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Still at the top and dragged down past the slop: the hint shows, and its
                    // text switches once the pull passes 60 dp.
                    if (atTop && getScrollY() == 0 && dy > touchSlop) {
                        pulling = true;
                        tvRefreshHint.setText(dy > dp(60) ? "释放立即刷新" : "下拉刷新");
                        tvRefreshHint.setVisibility(VISIBLE);
                    } else if (pulling) {
                        // Scrolling away or moving back up hides the hint and ends this pull.
                        pulling = false;
                        tvRefreshHint.setVisibility(GONE);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Only a lift past 60 dp refreshes, never a cancel: at density 2, a press at
                    // raw y 300 and a lift at 450 give 150 > 120 px.
                    boolean refresh = pulling && dy > dp(60) && ev.getActionMasked() == MotionEvent.ACTION_UP;
                    pulling = false;
                    tvRefreshHint.setVisibility(GONE);
                    if (refresh && formCallback != null) {
                        formCallback.onFormPullToRefresh(Form.this);
                    }
                    break;
            }
            // Events always go on to ScrollView, so scrolling and row taps keep working during and
            // after a pull.
            return super.dispatchTouchEvent(ev);
        }
    }
}
