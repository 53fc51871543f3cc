/*
 * A list row whose right-hand menu is revealed by a left swipe. The first child is the row body and
 * takes the row's width; any further children (for example a delete button) are laid out side by
 * side to the right of it, outside the visible area, at the body's height. A horizontal drag
 * scrolls the row by up to the menu width; on release it settles open when more than half of the
 * menu shows and closed otherwise. While open, a tap on the body closes the menu. setSwipeEnable
 * (false) closes it and ignores drags, so the row behaves like a plain one.
 */
package com.dalbevex.hydrology.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Nothing is moved inside the layout to open the menu. The whole view is scrolled horizontally,
 * with scrollX kept between 0 (closed) and menuWidth (fully open).
 */
public class SwipeMenuLayout extends ViewGroup {

    private boolean swipeEnable = true;
    /**
     * Recomputed on every measure as the summed width of the visible menu children, so it bounds
     * both dragging and settling.
     */
    private int menuWidth;
    private float downX, downY, lastX;
    private boolean dragging;
    private final int touchSlop;
    private final Scroller scroller;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new Scroller(context);
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
        if (!swipeEnable) {
            stopSettle();
            scrollTo(0, 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        View content = count > 0 ? getChildAt(0) : null;
        if (content != null) {
            // The body is measured with the parent's own specs and sets the row height. Under an
            // UNSPECIFIED width, the row takes the body's width instead of a spec size.
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            height = content.getMeasuredHeight();
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                width = content.getMeasuredWidth();
            }
        }
        menuWidth = 0;
        // Every menu child is forced to exactly the body's height, so buttons fill the row top to
        // bottom.
        int menuHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 1; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = child.getLayoutParams();
            // A fixed layout width is used as given. Wrap or match widths measure the child at its
            // natural width, since there is no row width to match.
            int ws = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(ws, menuHeightSpec);
            menuWidth += child.getMeasuredWidth();
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The body spans the row's full width, and each menu child is laid out further right,
            // past the right edge, until scrolled in.
            int w = i == 0 ? getMeasuredWidth() : child.getMeasuredWidth();
            child.layout(left, 0, left + w, getMeasuredHeight());
            left += w;
        }
        // If the menu shrank, for example because a child became GONE, the scroll is pulled back
        // so no blank space shows.
        if (getScrollX() > menuWidth) {
            scrollTo(menuWidth, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                stopSettle();
                // 菜单展开时点击内容区域：收起菜单并拦截这次点击
                return getScrollX() > 0 && ev.getX() < getWidth() - getScrollX();
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                // Only a mostly horizontal move past touch slop starts a swipe, so vertical list
                // scrolling still reaches the parent.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    startDrag(ev);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!swipeEnable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // Returning true on DOWN keeps the rest of the gesture coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag(ev);
                }
                if (dragging) {
                    // Moving the finger left raises scrollX. The result is clamped so the row
                    // never scrolls right of closed or past the full menu.
                    int x = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth, x)), 0);
                    lastX = ev.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // With menuWidth 160, a release at scrollX 81 opens the menu and one at 80
                    // closes it.
                    smoothScrollTo(getScrollX() > menuWidth / 2 ? menuWidth : 0);
                } else {
                    // A release without a drag, such as the intercepted tap on the body, always
                    // closes.
                    smoothScrollTo(0);
                }
                dragging = false;
                return true;
        }
        return true;
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        // lastX restarts at the point where dragging begins, so the distance covered inside the
        // slop is not applied as a jump.
        lastX = ev.getX();
        if (getParent() != null) {
            // Once dragging, the parent, for example a list, is asked to stop intercepting, so it
            // cannot take the gesture mid-swipe.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void smoothScrollTo(int x) {
        removeCallbacks(settle);
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
        postOnAnimation(settle);
    }

    private void stopSettle() {
        removeCallbacks(settle);
        scroller.abortAnimation();
    }

    /** 逐帧滚到展开或收起的位置 */
    private final Runnable settle = new Runnable() {
        @Override
        public void run() {
            // Each frame applies the Scroller's current x and reposts until the 200 ms scroll
            // ends. Aborting via stopSettle removes the pending frame first.
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                if (!scroller.isFinished()) {
                    postOnAnimation(this);
                }
            }
        }
    };
}
