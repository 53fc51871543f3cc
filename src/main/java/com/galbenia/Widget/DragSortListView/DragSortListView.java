/*
 * A ListView whose rows can be dragged to a new place when drag is enabled: a long press on a row
 * picks it up, the finger carries a shaded copy of the row's slot with a line showing where it
 * will land, and lifting drops it there. A drop goes to the DropListener (from, to) when one is
 * set, which then reorders its own data and notifies its adapter; with no listener the list
 * reorders the rows it shows itself. Moving the finger before the long press scrolls as usual.
 */
package com.galbenia.Widget.DragSortListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class DragSortListView extends ListView {

    /**
     * 拖放监听：from 移到 to（均为数据位置，不含表头）
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    /**
     * Off by default, so every touch goes straight to ListView until setDragEnabled(true) is
     * called.
     */
    private boolean dragEnabled;
    private DropListener dropListener;
    /**
     * The wrapper that is actually given to ListView; it is null when no adapter is set, and
     * trackPress checks that before arming a drag.
     */
    private OrderAdapter orderAdapter;

    private final int touchSlop;
    private final Paint paintFloat = new Paint();
    private final Paint paintLine = new Paint();
    /**
     * Updated on each tracked event; while dragging, lastY places the floating band and picks the
     * target row.
     */
    private float downX, downY, lastX, lastY;
    /**
     * Data position of the pressed row with headers subtracted, or INVALID_POSITION when no drag
     * is pending.
     */
    private int dragFrom = INVALID_POSITION;
    /**
     * True only from the moment the long press fires until the finger lifts or the gesture is
     * cancelled.
     */
    private boolean dragging;

    /**
     * Posted on press and run after the long-press timeout unless cancelDrag removes it first; the
     * dragFrom check keeps it from starting a drag with no row.
     */
    private final Runnable startDrag = new Runnable() {
        @Override
        public void run() {
            if (dragFrom != INVALID_POSITION) {
                dragging = true;
                performHapticFeedback(0);
                invalidate();
            }
        }
    };

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Distance a finger may wander before the press counts as a scroll and the pending drag is
        // dropped.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paintFloat.setColor(0x403F8FE0);
        paintLine.setColor(0xFF3F8FE0);
        paintLine.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
        if (!enabled) {
            cancelDrag();
        }
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unhooks the previous wrapper so the old source adapter stops pushing changes into it.
        if (orderAdapter != null) {
            orderAdapter.release();
        }
        // Every adapter is wrapped, so rows can be shown in a changed order without touching the
        // source.
        orderAdapter = adapter == null ? null : new OrderAdapter(adapter);
        super.setAdapter(orderAdapter);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Both paths run trackPress, so one event may pass through it twice; ACTION_DOWN resets
        // state first, so a second pass only re-arms the same press.
        if (dragEnabled && trackPress(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragEnabled && trackPress(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 跟踪按下、长按起拖、拖动和松手；返回 true 表示事件归拖动处理
     */
    private boolean trackPress(MotionEvent ev) {
        lastX = ev.getX();
        lastY = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new press drops whatever an earlier gesture left pending.
                cancelDrag();
                downX = lastX;
                downY = lastY;
                int position = pointToPosition((int) lastX, (int) lastY);
                // Example: with one header, a press on list position 3 gives dragFrom 2.
                dragFrom = position == INVALID_POSITION ? INVALID_POSITION : position - getHeaderViewsCount();
                // Presses on headers, footers or empty space arm nothing.
                if (dragFrom >= 0 && orderAdapter != null && dragFrom < orderAdapter.getCount()) {
                    postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                } else {
                    dragFrom = INVALID_POSITION;
                }
                // The press is not claimed, so ListView still sees it and can scroll or click as
                // usual.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    invalidate();
                    return true;
                }
                // With a slop of 8 px, moving 10 px before the long press fires cancels the drag
                // and leaves the scroll to ListView.
                if (Math.abs(lastY - downY) > touchSlop || Math.abs(lastX - downX) > touchSlop) {
                    cancelDrag();
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // The target and source are read before cancelDrag, because cancelDrag resets
                    // dragFrom.
                    int to = targetPosition();
                    int from = dragFrom;
                    cancelDrag();
                    // ListView saw this gesture from its start; cancelling it there keeps the drop
                    // from being taken as a row click.
                    resetListTouch(ev);
                    drop(from, to);
                    return true;
                }
                cancelDrag();
                return false;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag drops nothing; the event is claimed only if a drag was on.
                boolean was = dragging;
                cancelDrag();
                return was;
        }
        // Other actions, such as extra pointers, are claimed only during a drag.
        return dragging;
    }

    private void cancelDrag() {
        // Removing the pending start keeps a lifted or moved press from turning into a drag later.
        removeCallbacks(startDrag);
        if (dragging) {
            dragging = false;
            invalidate();
        }
        dragFrom = INVALID_POSITION;
    }

    /**
     * ListView 自己也收到了按下，拖放结束后给它一个取消，免得当作点击
     */
    private void resetListTouch(MotionEvent ev) {
        // A copy of the real event with its action changed, recycled once ListView has used it.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    /**
     * 手指所在的行；在首个可见行之上取它，在末行之下取末行
     */
    private int targetPosition() {
        int count = orderAdapter.getCount();
        // The row is hit-tested at mid-width, so the finger's horizontal place does not matter.
        int position = pointToPosition(getWidth() / 2, (int) lastY);
        if (position == INVALID_POSITION) {
            View first = getChildAt(0);
            // Any miss that is not above the first child, such as a point below the last row,
            // picks the last data row.
            position = first != null && lastY < first.getTop() ? getFirstVisiblePosition() : getHeaderViewsCount() + count - 1;
        }
        // Clamped to the data range: with two headers and five rows, a finger on the first header
        // gives -1, which becomes 0.
        return Math.max(0, Math.min(count - 1, position - getHeaderViewsCount()));
    }

    private void drop(int from, int to) {
        // Dropping a row on itself changes nothing and calls no one.
        if (from < 0 || to < 0 || from == to) {
            return;
        }
        if (dropListener != null) {
            // The listener gets data positions and owns the reorder; the wrapper is left as is and
            // follows once the source adapter notifies.
            dropListener.drop(from, to);
        } else {
            // Without a listener only the shown order changes; the source data keeps its order.
            orderAdapter.move(from, to);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!dragging) {
            return;
        }
        // The child index is the adapter position minus the first visible one; rows that are off
        // screen give null.
        View from = getChildAt(dragFrom + getHeaderViewsCount() - getFirstVisiblePosition());
        // The band takes the dragged row's height, or a tenth of the list's height when that row
        // has scrolled away.
        float height = from != null ? from.getHeight() : getHeight() / 10f;
        canvas.drawRect(0, lastY - height / 2, getWidth(), lastY + height / 2, paintFloat);
        View target = getChildAt(targetPosition() + getHeaderViewsCount() - getFirstVisiblePosition());
        if (target != null) {
            // Moving down puts the line under the target row and moving up puts it over it, which
            // matches where move inserts the row.
            float y = targetPosition() > dragFrom ? target.getBottom() : target.getTop();
            canvas.drawLine(0, y, getWidth(), y, paintLine);
        }
    }

    /**
     * 按显示顺序转给原适配器；原数据变化时恢复原顺序
     */
    private static class OrderAdapter extends BaseAdapter {
        private final ListAdapter adapter;
        /**
         * Maps each shown position to a source position; it is the identity until move reorders
         * it.
         */
        private final List<Integer> order = new ArrayList<>();
        private DataSetObserver observer;

        OrderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            resetOrder();
            // Any change in the source rebuilds the identity order, so a local reorder lasts only
            // until the source notifies.
            adapter.registerDataSetObserver(observer = new DataSetObserver() {
                @Override
                public void onChanged() {
                    resetOrder();
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    resetOrder();
                    notifyDataSetInvalidated();
                }
            });
        }

        private void resetOrder() {
            order.clear();
            for (int i = 0; i < adapter.getCount(); i++) {
                order.add(i);
            }
        }

        void release() {
            adapter.unregisterDataSetObserver(observer);
        }

        void move(int from, int to) {
            // Example: order [0,1,2,3] with move(0,2) removes 0 to get [1,2,3], then inserts it at
            // 2, giving [1,2,0,3].
            order.add(to, order.remove(from));
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return order.size();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(order.get(position));
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(order.get(position));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return adapter.getView(order.get(position), convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(order.get(position));
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(order.get(position));
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }
    }
}
