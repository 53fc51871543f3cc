// Stand-in for SmartTable's ICellBackgroundFormat (the library is not served here): paints the
// background of a content cell before its content.
package com.bin.david.form.data.format.bg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public interface ICellBackgroundFormat<T> {
    void drawBackground(Canvas canvas, Rect rect, T t, Paint paint);
}
