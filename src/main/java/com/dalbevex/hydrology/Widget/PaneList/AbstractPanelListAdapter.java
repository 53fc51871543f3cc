/*
 * Builds a panel table inside a PanelListLayout. The top row holds the left titles (setTitle) and,
 * in a horizontal scroller, one label per content column (setRowDataList). Below, inside a
 * SwipeRefreshLayout, the left column list (setColumnDataList: one list of texts per row, one
 * text per title) sits beside a horizontal scroller holding the content ListView. The content
 * rows come from getContentAdapter, or, when it returns null, from setContentDataList (one list
 * of texts per row; only as many cells as there are column widths are shown). Column widths
 * (setItemWidthList), row height (setItemHeight) and title height (setTitleHeight) are in dp;
 * the left column is as wide as its longest text. The header and content scroll sideways together,
 * the left column and the content scroll vertically together. Taps on the left column go to the
 * LeftOnItemClickListener; the content ListView keeps its own item click listener. Set everything
 * before PanelListLayout.setAdapter, which calls initAdapter.
 */
package com.dalbevex.hydrology.Widget.PaneList;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPanelListAdapter {

    public interface LeftOnItemClickListener {
        void onItemClick(int position);
    }

    private static final int LINE_COLOR = Color.parseColor("#DDDDDD");
    private static final int HEADER_COLOR = Color.parseColor("#EEF4FB");
    private static final float TEXT_SP = 13;

    private final Context context;
    private final PanelListLayout pl_root;
    private final ListView lv_content;
    private ListView lv_column;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SyncScrollView hsvHeader, hsvContent;

    private int initPosition = 0;
    private boolean swipeRefreshEnabled = true;
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener;
    private LeftOnItemClickListener leftOnItemClickListener;
    private List<String> rowDataList = new ArrayList<String>();
    private List<String> title = new ArrayList<String>();
    private List<List<String>> columnDataList = new ArrayList<List<String>>();
    private List<List<String>> contentDataList = new ArrayList<List<String>>();
    private List<Integer> itemWidthList = new ArrayList<Integer>();
    private int titleHeight = 40;
    private int itemHeight = 40;

    /**
     * The Context is used to create every view and to read display metrics, and pl_root is cleared
     * and rebuilt on each initAdapter. lv_content is moved out of whatever parent it has into the
     * horizontal content scroller.
     */
    public AbstractPanelListAdapter(Context context, PanelListLayout pl_root, ListView lv_content) {
        this.context = context;
        this.pl_root = pl_root;
        this.lv_content = lv_content;
    }

    /** 内容区的 Adapter；返回 null 时使用 setContentDataList 的数据 */
    protected abstract BaseAdapter getContentAdapter();

    /**
     * Read only at the end of initAdapter, where both lists jump to this row. A value set after
     * the table is built waits for the next initAdapter.
     */
    public void setInitPosition(int initPosition) {
        this.initPosition = initPosition;
    }

    /**
     * Kept in a field so that initAdapter can apply it to the SwipeRefreshLayout it creates.
     * Before the first build there is no layout yet, so nothing else happens.
     */
    public void setSwipeRefreshEnabled(boolean enabled) {
        this.swipeRefreshEnabled = enabled;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(enabled);
        }
    }

    public void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        this.onRefreshListener = listener;
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(listener);
        }
    }

    /**
     * Returns null until initAdapter has run, and a different instance after each rebuild.
     */
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public void setRowDataList(List<String> rowDataList) {
        this.rowDataList = rowDataList != null ? rowDataList : new ArrayList<String>();
    }

    public void setTitle(List<String> title) {
        this.title = title != null ? title : new ArrayList<String>();
    }

    public void setTitleHeight(int titleHeight) {
        this.titleHeight = titleHeight;
    }

    public void setColumnDataList(List<List<String>> columnDataList) {
        this.columnDataList = columnDataList != null ? columnDataList : new ArrayList<List<String>>();
    }

    public void setContentDataList(List<List<String>> contentDataList) {
        this.contentDataList = contentDataList != null ? contentDataList : new ArrayList<List<String>>();
    }

    public void setItemWidthList(List<Integer> itemWidthList) {
        this.itemWidthList = itemWidthList != null ? itemWidthList : new ArrayList<Integer>();
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setLeftOnItemClickListener(LeftOnItemClickListener listener) {
        this.leftOnItemClickListener = listener;
    }

    /** 由 PanelListLayout.setAdapter 调用：在 pl_root 中搭建表头、左列和内容区 */
    void initAdapter() {
        // Removing all views lets a second initAdapter rebuild the table instead of stacking a new
        // one under the old. lv_content must leave its old parent first, because adding a view
        // that still has a parent throws IllegalStateException.
        pl_root.removeAllViews();
        if (lv_content.getParent() != null) {
            ((ViewGroup) lv_content.getParent()).removeView(lv_content);
        }
        // 列宽
        int leftCount = title.size();
        for (List<String> row : columnDataList) {
            leftCount = Math.max(leftCount, row == null ? 0 : row.size());
        }
        final int[] leftWidths = new int[leftCount];
        Paint paint = new Paint();
        // The paint uses the same 13sp size the cells are drawn with, converted to pixels, so
        // measured widths match the drawn text.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SP,
                context.getResources().getDisplayMetrics()));
        int leftTotal = 0;
        for (int j = 0; j < leftCount; j++) {
            float w = j < title.size() ? paint.measureText(String.valueOf(title.get(j))) : 0;
            for (List<String> row : columnDataList) {
                if (row != null && j < row.size()) {
                    w = Math.max(w, paint.measureText(String.valueOf(row.get(j))));
                }
            }
            // Each left column is as wide as its widest text, title included, plus dp(16) padding,
            // and never narrower than dp(60). At density 2, a longest text of 90px gives
            // 90+32=122, which beats 120.
            leftWidths[j] = Math.max(dp(60), (int) w + dp(16));
            leftTotal += leftWidths[j];
        }
        // With no width list, there is one 70dp column per header label. With a width list, its
        // size fixes the column count, and header labels or content cells past that count are not
        // shown.
        int count = itemWidthList.isEmpty() ? rowDataList.size() : itemWidthList.size();
        final int[] contentWidths = new int[count];
        int contentTotal = 0;
        for (int i = 0; i < count; i++) {
            contentWidths[i] = dp(i < itemWidthList.size() ? itemWidthList.get(i) : 70);
            contentTotal += contentWidths[i];
        }

        // 表头
        LinearLayout header = new LinearLayout(context);
        // The left titles use leftWidths, the same widths as the left column, so they line up with
        // its cells.
        header.addView(makeRow(title, leftWidths, dp(titleHeight), true));
        hsvHeader = new SyncScrollView(context);
        hsvHeader.addView(makeRow(rowDataList, contentWidths, dp(titleHeight), true));
        // Width 0 with weight 1 makes the header scroller fill the width beside the fixed titles.
        // The body's content scroller is given the same params, so both viewports are equally wide
        // and scroll in step.
        header.addView(hsvHeader, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        pl_root.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // 左列 + 内容
        LinearLayout body = new LinearLayout(context);
        lv_column = new ListView(context);
        lv_column.setDivider(null);
        lv_column.setDividerHeight(0);
        lv_column.setVerticalScrollBarEnabled(false);
        // The left column always uses CellAdapter. A list position equals the index into
        // columnDataList, and that index is what the left click listener receives.
        lv_column.setAdapter(new CellAdapter(columnDataList, leftWidths));
        lv_column.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (leftOnItemClickListener != null) {
                    leftOnItemClickListener.onItemClick(position);
                }
            }
        });
        body.addView(lv_column, new LinearLayout.LayoutParams(leftTotal, ViewGroup.LayoutParams.MATCH_PARENT));
        hsvContent = new SyncScrollView(context);
        lv_content.setDivider(null);
        lv_content.setDividerHeight(0);
        // getContentAdapter is called once per build. The vertical sync pairs rows by position and
        // pixel offset, so a custom adapter's rows must be dp(itemHeight) tall to stay aligned
        // with the left column.
        BaseAdapter contentAdapter = getContentAdapter();
        lv_content.setAdapter(contentAdapter != null ? contentAdapter : new CellAdapter(contentDataList, contentWidths));
        // Giving lv_content the full width of all columns is what lets the HorizontalScrollView
        // scroll across them.
        hsvContent.addView(lv_content, new ViewGroup.LayoutParams(contentTotal, ViewGroup.LayoutParams.MATCH_PARENT));
        body.addView(hsvContent, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // Each scroller drives the other. The echo stops because scrolling a view to the position
        // it already has does not fire onScrollChanged again.
        hsvHeader.partner = hsvContent;
        hsvContent.partner = hsvHeader;

        swipeRefreshLayout = new SwipeRefreshLayout(context) {
            @Override
            public boolean canChildScrollUp() {
                return ViewCompat.canScrollVertically(lv_content, -1)
                        || (lv_column != null && ViewCompat.canScrollVertically(lv_column, -1));
            }
        };
        swipeRefreshLayout.setEnabled(swipeRefreshEnabled);
        if (onRefreshListener != null) {
            swipeRefreshLayout.setOnRefreshListener(onRefreshListener);
        }
        swipeRefreshLayout.addView(body, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        pl_root.addView(swipeRefreshLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // 左列与内容同步上下滚动
        lv_column.setOnScrollListener(new SyncListener(lv_content));
        // Listeners are set both ways, so either list can lead the scroll. The early return in
        // SyncListener.onScroll keeps them from re-triggering each other without end.
        lv_content.setOnScrollListener(new SyncListener(lv_column));
        lv_column.setSelection(initPosition);
        lv_content.setSelection(initPosition);
    }

    /**
     * Builds exactly widths.length cells: extra texts are ignored and missing ones are left blank.
     */
    private LinearLayout makeRow(List<String> texts, int[] widths, int height, boolean header) {
        LinearLayout row = new LinearLayout(context);
        row.setBackgroundColor(LINE_COLOR);
        for (int i = 0; i < widths.length; i++) {
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TEXT_SP);
            tv.setTextColor(Color.DKGRAY);
            tv.setSingleLine(true);
            tv.setBackgroundColor(header ? HEADER_COLOR : Color.WHITE);
            // Each cell is one pixel narrower and shorter than its slot, and the margin fills that
            // pixel. The LINE_COLOR row background shows through as grid lines while the row keeps
            // the full width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(widths[i] - 1, height - 1);
            lp.setMargins(0, 0, 1, 1);
            row.addView(tv, lp);
        }
        fillRow(row, texts);
        return row;
    }

    /**
     * Refills an existing row by index. CellAdapter uses it to reuse recycled rows without
     * rebuilding their TextViews.
     */
    private static void fillRow(LinearLayout row, List<String> texts) {
        for (int i = 0; i < row.getChildCount(); i++) {
            String s = texts != null && i < texts.size() ? texts.get(i) : null;
            ((TextView) row.getChildAt(i)).setText(s == null ? "" : s);
        }
    }

    private int dp(float v) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 40dp at density
        // 1.5 is 60.0 + 0.5, which becomes 60.
        return (int) (v * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 按行文字列表显示的默认 Adapter */
    private class CellAdapter extends BaseAdapter {
        final List<List<String>> rows;
        final int[] widths;

        CellAdapter(List<List<String>> rows, int[] widths) {
            this.rows = rows;
            this.widths = widths;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is refilled only when it has as many cells as this adapter's column
            // count. Otherwise a new row is built at dp(itemHeight).
            if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == widths.length) {
                fillRow((LinearLayout) convertView, rows.get(position));
                return convertView;
            }
            return makeRow(rows.get(position), widths, dp(itemHeight), false);
        }
    }

    /** 滚动时让另一个列表停在同一行、同一偏移 */
    private static class SyncListener implements AbsListView.OnScrollListener {
        final ListView other;

        SyncListener(ListView other) {
            this.other = other;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            View c = view.getChildAt(0);
            // c is the topmost visible row. The sync is skipped when the other list has fewer rows
            // than the first visible index, because there would be no matching row to move to.
            if (c == null || firstVisibleItem >= other.getCount()) {
                return;
            }
            View o = other.getChildAt(0);
            // If the other list already shows the same first row at the same offset, it is left
            // alone. Without this check, each listener's update would bounce back from the other.
            if (o != null && other.getFirstVisiblePosition() == firstVisibleItem && o.getTop() == c.getTop()) {
                return;
            }
            // c.getTop() is usually zero or negative. For example, -15 puts the other list's same
            // row 15px above its top edge, so both lists show the same slice.
            other.setSelectionFromTop(firstVisibleItem, c.getTop());
        }
    }

    /** 横向滚动时带动表头/内容的另一个 */
    private static class SyncScrollView extends HorizontalScrollView {
        SyncScrollView partner;

        SyncScrollView(Context context) {
            super(context);
            setHorizontalScrollBarEnabled(false);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (partner != null) {
                // Only the horizontal offset is copied; the vertical offset is always 0 for the
                // partner.
                partner.scrollTo(l, 0);
            }
        }
    }
}
