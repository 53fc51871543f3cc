/*
 * Page dots for a ViewPager: one circle per page of the pager's adapter, in a centred row, the
 * current page's circle filled and the others outlined. The page count is read from the adapter at
 * each draw and measure; binding the pager again, as after a new adapter, re-reads its current page
 * and measures the row anew. Tapping left or right of the filled circle moves the pager one page
 * that way.
 */
package com.galbenia.Widget.PhotoView.ViewPagerIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The dot radius is 3 dp converted to pixels; at density 2 it is 6 px. Both measuring and
     * drawing space the dots at 4 radii each, so that spacing is 24 px.
     */
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(0xFF2F89D8);
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setStrokeWidth(density);
        paintStroke.setColor(0xFFAAAAAA);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Binding the same pager again skips the listener swap, so the indicator is never
        // registered twice. The current item is still read again and the row is re-measured,
        // because the adapter, and with it the count, may have changed.
        if (viewPager != view) {
            if (viewPager != null) {
                viewPager.removeOnPageChangeListener(this);
            }
            viewPager = view;
            viewPager.addOnPageChangeListener(this);
        }
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(item);
        // The page is stored here as well as being left to onPageSelected, so the filled dot
        // follows a call made from this view or from a tap.
        currentPage = item;
        invalidate();
    }

    private int getCount() {
        // With no pager or no adapter the count is 0. Drawing then shows nothing, touches are not
        // consumed, and the measured size is only the paddings plus the height.
        return viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Each dot takes 4 radii: its own diameter plus one diameter of gap. For example, 5 pages
        // at radius 6 px with no padding measure 120 px wide and 24 px high, and resolveSize then
        // fits these to the parent's specs.
        int width = (int) (count * radius * 4 + getPaddingLeft() + getPaddingRight());
        int height = (int) (radius * 4 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        float step = radius * 4;
        // This is the centre of the first dot. The row of step × count is centred on the full
        // width, and the horizontal paddings are ignored. With a width of 400, 5 dots and a step
        // of 24, the value is (400 − 120) / 2 + 12 = 152, so the centres fall at 152, 176, 200,
        // 224 and 248.
        float left = (getWidth() - step * count) / 2f + step / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + i * step;
            // Only the dot whose index equals currentPage is filled. If currentPage lies outside
            // 0..count−1, every dot is drawn outlined.
            canvas.drawCircle(cx, cy, radius, i == currentPage ? paintFill : paintStroke);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = getCount();
        if (count == 0) {
            return false;
        }
        // Only ACTION_UP moves the pager, but true is returned for every action so that this view
        // keeps receiving the gesture through to its up event.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float step = radius * 4;
            // This is the same formula as in onDraw, giving the filled dot's centre. With that
            // centre at 176 and radius 6, an up event at x < 170 goes back one page and x > 182
            // goes forward one. Taps on the dot itself, and moves past either end, do nothing.
            float current = (getWidth() - step * count) / 2f + step / 2 + currentPage * step;
            if (event.getX() < current - radius && currentPage > 0) {
                setCurrentItem(currentPage - 1);
            } else if (event.getX() > current + radius && currentPage < count - 1) {
                setCurrentItem(currentPage + 1);
            }
        }
        return true;
    }
}
