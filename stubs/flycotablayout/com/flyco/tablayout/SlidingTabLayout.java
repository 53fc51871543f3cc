// Stand-in for FlycoTabLayout's SlidingTabLayout (the library is not served here): a scrolling
// strip of text tabs bound to a ViewPager. setViewPager builds one tab per page from the adapter's
// page titles (again on each call); tapping a tab shows its page, and a page change selects its
// tab, colours it and scrolls it into view, with a line under the selected tab.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingTabLayout extends HorizontalScrollView {
    private static final int SELECTED = Color.rgb(0x1E, 0x88, 0xE5), UNSELECTED = Color.DKGRAY;
    private final LinearLayout strip;
    private final Paint indicator = new Paint();
    private final float density;
    private ViewPager pager;
    private int current;

    /**
     * Only onPageSelected is handled, so the underline jumps straight to the new tab;
     * FlycoTabLayout also follows onPageScrolled and slides its indicator while the page is
     * dragged.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            select(position);
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    /**
     * In this stub the attrs only reach HorizontalScrollView, and colours and sizes are fixed; the
     * library reads its tl_ attributes (indicator colour, selected and unselected text colours,
     * tab padding and so on) from them.
     */
    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        setMinimumHeight((int) (44 * density));
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator.setColor(SELECTED);
    }

    public void setViewPager(ViewPager viewPager) {
        if (viewPager == null || viewPager.getAdapter() == null)
            throw new IllegalStateException("ViewPager or ViewPager adapter can not be NULL !");
        if (pager != null)
            pager.removeOnPageChangeListener(pageListener);
        pager = viewPager;
        pager.addOnPageChangeListener(pageListener);
        strip.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int pad = (int) (14 * density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int page = i;
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title == null ? "" : title);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, 0, pad, 0);
            tab.setMinHeight((int) (44 * density));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pager != null)
                        pager.setCurrentItem(page);
                }
            });
            strip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        select(pager.getCurrentItem());
    }

    private void select(int position) {
        current = position;
        for (int i = 0; i < strip.getChildCount(); i++)
            ((TextView) strip.getChildAt(i)).setTextColor(i == position ? SELECTED : UNSELECTED);
        final View tab = strip.getChildAt(position);
        if (tab != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
                }
            });
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View tab = strip.getChildAt(current);
        if (tab != null) {
            float h = 2 * density;
            canvas.drawRect(tab.getLeft(), getHeight() - h, tab.getRight(), getHeight(), indicator);
        }
    }
}
