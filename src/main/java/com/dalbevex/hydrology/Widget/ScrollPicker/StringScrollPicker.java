/*
 * Scroll picker of texts: the selected text is drawn larger and dark, the others shrink and fade
 * toward grey with their distance from the middle.
 */
package com.dalbevex.hydrology.Widget.ScrollPicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

public class StringScrollPicker extends ScrollPickerView<CharSequence> {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public StringScrollPicker(Context context) {
        this(context, null);
    }

    public StringScrollPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void drawItem(Canvas canvas, CharSequence item, float centerY, float distance) {
        // distance is capped at 1, so every item one row or more away looks the same in size and
        // colour.
        float f = Math.min(1f, distance); // 0 = 选中, 1 = 相邻及更远
        float sp = getResources().getDisplayMetrics().scaledDensity;
        // Text is 20sp in the middle and shrinks linearly to 14sp one row away.
        paint.setTextSize((20 - 6 * f) * sp);
        // The grey channel moves linearly from 0x33 at the middle to 0x99 at distance 1.
        int grey = (int) (0x33 + (0x99 - 0x33) * f);
        paint.setColor(Color.rgb(grey, grey, grey));
        // Opacity keeps fading out to two rows: 255 at the middle, about 216 at one row and about
        // 178 at two or more.
        paint.setAlpha((int) (255 * (1 - 0.3f * Math.min(2f, distance) / 2f)));
        // Text wider than the view is cut with an ellipsis at the end.
        String text = item == null ? "" : TextUtils.ellipsize(item, new android.text.TextPaint(paint),
                getWidth(), TextUtils.TruncateAt.END).toString();
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Shifting the baseline by half of ascent plus descent centres the glyphs vertically on
        // centerY.
        canvas.drawText(text, getWidth() / 2f, centerY - (fm.ascent + fm.descent) / 2, paint);
    }
}
