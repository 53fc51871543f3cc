/*
 * Base of a vertical scroll picker: shows the items of a list in five slots, the middle slot
 * holding the selected item between two divider lines. Dragging moves the list; on release it
 * settles on the nearest item (a quick flick carries it further), and a tap above or below the
 * middle moves the tapped item to the middle. When it settles, the OnSelectedListener gets the
 * selected position. setSelectedPosition jumps without notifying. setDisallowInterceptTouch(true)
 * keeps a scrolling parent from taking the drag. Subclasses draw one item at a given centre line.
 */
package com.dalbevex.hydrology.Widget.ScrollPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * The list position lives in a single float, pos, measured in items. Drawing reads it, dragging
 * moves it directly, and the settle runnable drives it through the Scroller until it lands on a
 * whole item.
 */
public abstract class ScrollPickerView<T> extends View {

    public interface OnSelectedListener {
        void onSelected(ScrollPickerView scrollPickerView, int position);
    }

    /**
     * itemHeight divides the view height by this, so exactly five item rows fill the view whatever
     * height the parent gives.
     */
    private static final int VISIBLE_COUNT = 5;
    /**
     * Scroller works in ints, so pos is multiplied by 1000 to keep three decimals of an item while
     * animating.
     */
    private static final float UNIT = 1000f; // Scroller 以千分之一项为单位

    private final List<T> data = new ArrayList<T>();
    /** 当前滚动位置（单位：项），整数即停在该项 */
    private float pos;
    private OnSelectedListener listener;
    private boolean disallowInterceptTouch;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private float downY, lastY;
    private boolean dragging;
    private final int touchSlop;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;

    public ScrollPickerView(Context context) {
        this(context, null);
    }

    public ScrollPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(density);
    }

    public void setData(List<? extends T> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        stopSettle();
        // The old position is rounded and clamped into the new list. For an empty list, min gives
        // -1 and max lifts it to 0, so pos never goes negative.
        pos = Math.max(0, Math.min(Math.round(pos), data.size() - 1));
        invalidate();
    }

    public void setSelectedPosition(int position) {
        stopSettle();
        // Clamping happens here rather than by the caller. stopSettle ran first, so a pending
        // settle cannot later overwrite this jump or fire the listener.
        pos = Math.max(0, Math.min(position, data.size() - 1));
        invalidate();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    public void setDisallowInterceptTouch(boolean disallowInterceptTouch) {
        this.disallowInterceptTouch = disallowInterceptTouch;
    }

    /** 在以 centerY 为中线的位置画一项；distance 为该项离选中位置的距离（单位：项） */
    protected abstract void drawItem(Canvas canvas, T item, float centerY, float distance);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a constraint the picker asks for 5 rows of 40dp by 160dp. resolveSize lets an
        // exact or at-most parent spec override that.
        int h = resolveSize((int) (VISIBLE_COUNT * 40 * density), heightMeasureSpec);
        int w = resolveSize((int) (160 * density), widthMeasureSpec);
        setMeasuredDimension(w, h);
    }

    private float itemHeight() {
        // The floor of 1 keeps the divisions by item height finite before the first layout, when
        // getHeight() is still 0.
        return Math.max(1f, getHeight() / (float) VISIBLE_COUNT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemH = itemHeight();
        float center = getHeight() / 2f;
        canvas.drawLine(0, center - itemH / 2, getWidth(), center - itemH / 2, linePaint);
        canvas.drawLine(0, center + itemH / 2, getWidth(), center + itemH / 2, linePaint);
        // One extra item beyond the visible five on each side is drawn, so partly visible rows at
        // the edges appear while scrolling. For example, pos 3.4 gives first 3-2-1 = 0 and last
        // 4+2+1 = 7, clamped to the list end.
        int first = Math.max(0, (int) Math.floor(pos) - VISIBLE_COUNT / 2 - 1);
        int last = Math.min(data.size() - 1, (int) Math.ceil(pos) + VISIBLE_COUNT / 2 + 1);
        for (int k = first; k <= last; k++) {
            // Item k is offset from the centre by (k - pos) rows. With pos 2.5, item 3 sits half a
            // row below the middle at distance 0.5.
            drawItem(canvas, data.get(k), center + (k - pos) * itemH, Math.abs(k - pos));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            // With no data the touch is not consumed, so it passes on to the views behind.
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        float itemH = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (disallowInterceptTouch && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                stopSettle();
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    float max = data.size() - 1;
                    // Moving the finger down one row height lowers pos by 1 and brings earlier
                    // items into the middle. The drag may overshoot either end by 0.3 of a row,
                    // and settleTo clamps that back.
                    pos = Math.max(-0.3f, Math.min(max + 0.3f, pos - (event.getY() - lastY) / itemH));
                    invalidate();
                }
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float target;
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    // The fling projects the release velocity (px/s) over 0.15 s. For example,
                    // -2000 px/s with 100 px rows moves the target 3 items forward from pos before
                    // rounding.
                    target = Math.round(pos - velocityTracker.getYVelocity() * 0.15f / itemH);
                } else if (event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    target = Math.round(pos);
                } else {
                    // 点击：把点中的项移到中间
                    target = Math.round(pos + (event.getY() - getHeight() / 2f) / itemH);
                }
                settleTo((int) target);
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                break;
        }
        return true;
    }

    private void settleTo(int target) {
        // Targets outside the list, from overscroll, a flick or a tap past the ends, are pulled
        // back to the first or last item.
        target = Math.max(0, Math.min(target, data.size() - 1));
        removeCallbacks(settle);
        // The animation runs from the current fractional pos to the target, over 250 ms.
        scroller.startScroll(0, (int) (pos * UNIT), 0, (int) ((target - pos) * UNIT), 250);
        postOnAnimation(settle);
    }

    private void stopSettle() {
        removeCallbacks(settle);
        scroller.forceFinished(true);
    }

    /** 逐帧滚到目标项，停下后通知选中项 */
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            // Each frame copies the Scroller's value into pos and reposts itself until the scroll
            // finishes.
            if (scroller.computeScrollOffset() && !scroller.isFinished()) {
                pos = scroller.getCurrY() / UNIT;
                invalidate();
                postOnAnimation(this);
                return;
            }
            // The final value is rounded so float error cannot leave pos between items. The
            // listener fires only here, after a settle ends; a settle cancelled by stopSettle
            // never reaches this point.
            pos = Math.round(scroller.getFinalY() / UNIT);
            invalidate();
            if (listener != null && !data.isEmpty()) {
                listener.onSelected(ScrollPickerView.this, (int) pos);
            }
        }
    };
}
