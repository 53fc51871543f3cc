/*
 * Shows a list of TagModel tags as rounded labels in rows that wrap to the view's width. Tags are
 * collected with add and removed with clearAllTags; drawTags rebuilds the labels from the list, so
 * it is called once after a batch of changes. A selected tag is drawn filled, an unselected one
 * outlined. Tapping a label reports the tag and its position to the OnTagSelectListener; the
 * listener decides what changes (for example flipping the selection) and calls drawTags again.
 */
package com.dalbevex.hydrology.Widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalbevex.hydrology.Model.TagModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The tag list and the child views are kept apart: child i matches tags.get(i) only right after
 * drawTags.
 */
public class TagCloudLinkView extends ViewGroup {

    public interface OnTagSelectListener {
        void onTagSelected(TagModel tag, int position);
    }

    private static final int TAG_COLOR = Color.parseColor("#3F88D8");

    /**
     * getTags returns this live list. Changes made through it, or through add, show only after
     * drawTags rebuilds the views.
     */
    private final List<TagModel> tags = new ArrayList<TagModel>();
    private OnTagSelectListener selectListener;
    private final int spacing;
    private final float density;

    public TagCloudLinkView(Context context) {
        this(context, null);
    }

    public TagCloudLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        spacing = dp(6);
    }

    public void add(TagModel tag) {
        tags.add(tag);
    }

    public List<TagModel> getTags() {
        return tags;
    }

    /** 清空标签（含已显示的标签） */
    public void clearAllTags() {
        tags.clear();
        removeAllViews();
    }

    public void setOnTagSelectListener(OnTagSelectListener listener) {
        this.selectListener = listener;
    }

    /** 按当前标签列表重新生成标签视图 */
    public void drawTags() {
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            final TagModel tag = tags.get(i);
            // The position captured here is the tag's index at the time drawTags ran. It stays in
            // the click listener until the next rebuild.
            final int position = i;
            TextView tv = new TextView(getContext());
            tv.setText(tag.getTagText());
            tv.setTextSize(13);
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(dp(10), dp(4), dp(10), dp(4));
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(12));
            bg.setStroke(dp(1), TAG_COLOR);
            bg.setColor(tag.isSelected() ? TAG_COLOR : Color.WHITE);
            tv.setBackgroundDrawable(bg);
            tv.setTextColor(tag.isSelected() ? Color.WHITE : TAG_COLOR);
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectListener != null) {
                        selectListener.onTagSelected(tag, position);
                    }
                }
            });
            addView(tv, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // Child views were replaced, so a new measure and layout are requested.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an unspecified width there is no wrap limit, and all tags go on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec);
        int avail = maxWidth - getPaddingLeft() - getPaddingRight();
        int x = 0, rowHeight = 0, height = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each tag is measured at most one row wide, so a long tag wraps its text instead of
            // overflowing the row.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, avail), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth();
            // A tag moves to a new row only if it does not fit and the row already holds
            // something. With avail 300 and spacing 6, tags of 120, 120 and 80 give x = 252 before
            // the third, and 332 > 300 wraps it. An oversized first tag stays on its own row.
            if (x > 0 && x + w > avail) {
                height += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            x += w + spacing;
            // widest drops the spacing added after the last tag of the row.
            widest = Math.max(widest, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        // An exact width is used as given. Otherwise the view shrinks to its widest row plus
        // padding, within the limit.
        int width = widthMode == MeasureSpec.EXACTLY ? maxWidth
                : Math.min(maxWidth, widest + getPaddingLeft() + getPaddingRight());
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Here avail is the right content edge as a coordinate and x starts at the left padding.
        // The wrap test therefore matches the one in onMeasure, so layout rows follow the measured
        // height.
        int avail = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > avail) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    private int dp(float v) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel.
        return (int) (v * density + 0.5f);
    }
}
