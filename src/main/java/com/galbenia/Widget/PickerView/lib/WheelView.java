/*
 * A vertical wheel of text items: five rows are visible and the middle one, between two divider
 * lines, is the current item. Dragging moves the items row by row (past the ends only when the
 * wheel is cyclic); on release it settles on the nearest row. A tap above or below the middle
 * moves the tapped row to the middle. Each change of the current item is reported to the
 * OnItemSelectedListener. Every item is drawn as its text followed by the wheel's label.
 */
package com.galbenia.Widget.PickerView.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.galbenia.Widget.PickerView.adapter.ArrayWheelAdapter;

public class WheelView extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private static final int VISIBLE_ITEMS = 5;

    private ArrayWheelAdapter<?> adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private int currentItem;
    private boolean cyclic = true;
    private String label = "";

    private final Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintLine = new Paint();
    private final float itemHeight;
    private final int touchSlop;

    // 拖动中的偏移（像素），向下为正
    private float offsetY;
    private float downY, lastY;
    private boolean dragged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
        paintLine.setColor(0xFFD5D5D5);
        itemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getResources().getDisplayMetrics());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        this.adapter = adapter;
        offsetY = 0;
        int count = getItemsCount();
        if (currentItem >= count) {
            currentItem = Math.max(0, count - 1);
        }
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setLabel(String label) {
        this.label = label == null ? "" : label;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * 设置当前项：循环时越界的序号绕回，不循环时取到两端
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
        offsetY = 0;
        boolean changed = index != currentItem;
        currentItem = index;
        invalidate();
        if (changed && onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelected(index);
        }
    }

    private int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private String getItemText(int index) {
        Object item = adapter.getItem(index);
        return item == null ? "" : item + label;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxWidth = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            maxWidth = Math.max(maxWidth, paintText.measureText(getItemText(i)));
        }
        int width = (int) (maxWidth + itemHeight) + getPaddingLeft() + getPaddingRight();
        int height = (int) (itemHeight * VISIBLE_ITEMS) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paintLine);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paintLine);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        Paint.FontMetrics fm = paintText.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            float y = centerY + i * itemHeight + offsetY;
            boolean center = Math.abs(y - centerY) < itemHeight / 2;
            paintText.setColor(center ? 0xFF2A2A2A : 0xFFAFAFAF);
            canvas.drawText(getItemText(index), centerX, y + baseline, paintText);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getItemsCount() == 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragged = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getY() - downY) > touchSlop) {
                    dragged = true;
                }
                if (dragged) {
                    dragBy(event.getY() - lastY);
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    // 松手后停在最近的一项
                    setCurrentItem(currentItem - Math.round(offsetY / itemHeight));
                } else {
                    int rows = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    setCurrentItem(currentItem + rows);
                }
                offsetY = 0;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                offsetY = 0;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 拖动：每移过半行换一项，不循环时在两端停住
     */
    private void dragBy(float dy) {
        offsetY += dy;
        while (offsetY > itemHeight / 2 && (cyclic || currentItem > 0)) {
            offsetY -= itemHeight;
            setCurrentItemKeepOffset(currentItem - 1);
        }
        while (offsetY < -itemHeight / 2 && (cyclic || currentItem < getItemsCount() - 1)) {
            offsetY += itemHeight;
            setCurrentItemKeepOffset(currentItem + 1);
        }
        if (!cyclic) {
            if (currentItem == 0) {
                offsetY = Math.min(offsetY, itemHeight / 2);
            }
            if (currentItem == getItemsCount() - 1) {
                offsetY = Math.max(offsetY, -itemHeight / 2);
            }
        }
        invalidate();
    }

    private void setCurrentItemKeepOffset(int index) {
        float offset = offsetY;
        setCurrentItem(index);
        offsetY = offset;
    }
}
