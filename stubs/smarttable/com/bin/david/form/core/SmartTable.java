// Stand-in for SmartTable's SmartTable view (the library is not served here): keeps its TableData and
// TableConfig and draws a plain grid - optional table title, A-B-C column sequence and 1-2-3 row
// sequence, the column titles (groups spanning their children) on the title background, then one row
// per data object with each cell read from the column's field by name, painted with the cell
// background format and drawn by the column's IDrawFormat or as centred text. Dragging scrolls the
// table; fixed columns stay in place sideways and the titles stay in place vertically.
package com.bin.david.form.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.column.Column;
import com.bin.david.form.data.format.draw.IDrawFormat;
import com.bin.david.form.data.style.FontStyle;
import com.bin.david.form.data.table.TableData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class SmartTable<T> extends View {
    private final TableConfig config = new TableConfig();
    private TableData<T> tableData;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Column> leaves = new ArrayList<>();
    private final Map<Column, Integer> widths = new IdentityHashMap<>();
    private final Map<Column, Integer> lefts = new IdentityHashMap<>();
    private final Rect rect = new Rect();
    private final int padding;
    private int depth, rowHeight, sequenceWidth, contentWidth, contentHeight, offsetX, offsetY;
    private float lastX, lastY;

    public SmartTable(Context context) {
        this(context, null);
    }

    public SmartTable(Context context, AttributeSet attrs) {
        super(context, attrs);
        padding = (int) (6 * context.getResources().getDisplayMetrics().density);
    }

    public TableConfig getConfig() {
        return config;
    }

    public void setTableData(TableData<T> tableData) {
        this.tableData = tableData;
        offsetX = 0;
        offsetY = 0;
        measureTable();
        requestLayout();
        invalidate();
    }

    private List<T> rows() {
        return tableData == null || tableData.getData() == null ? Collections.<T>emptyList() : tableData.getData();
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private int textWidth(String text) {
        return (int) Math.ceil(paint.measureText(text == null ? "" : text)) + 2 * padding;
    }

    private void measureTable() {
        leaves.clear();
        widths.clear();
        lefts.clear();
        depth = 0;
        paint.setTextSize(FontStyle.getDefaultTextSize());
        rowHeight = (int) Math.ceil(paint.getFontSpacing()) + 2 * padding;
        if (tableData == null || tableData.getColumns() == null) {
            contentWidth = contentHeight = 0;
            return;
        }
        for (Column c : tableData.getColumns()) depth = Math.max(depth, measure(c, 1));
        sequenceWidth = config.isShowYSequence() ? textWidth(String.valueOf(rows().size())) : 0;
        int x = sequenceWidth;
        for (Column c : tableData.getColumns()) x = place(c, x);
        contentWidth = x;
        contentHeight = (headerRows() + rows().size()) * rowHeight;
    }

    /** Works out the widths under c and returns the depth of its title rows. */
    @SuppressWarnings("unchecked")
    private int measure(Column c, int level) {
        int title = textWidth(c.getColumnName());
        List<Column> children = c.getChildren();
        if (children.isEmpty()) {
            leaves.add(c);
            int width = title;
            IDrawFormat format = c.getDrawFormat();
            for (int r = 0; r < rows().size(); r++) {
                if (format != null) {
                    width = Math.max(width, format.measureWidth(c, r, config));
                    rowHeight = Math.max(rowHeight, format.measureHeight(c, r, config));
                } else {
                    width = Math.max(width, textWidth(text(c.getData(rows().get(r)))));
                }
            }
            widths.put(c, width);
            return level;
        }
        int d = level, sum = 0;
        for (Column child : children) {
            d = Math.max(d, measure(child, level + 1));
            sum += widths.get(child);
        }
        if (title > sum) grow(children.get(children.size() - 1), title - sum);
        widths.put(c, Math.max(title, sum));
        return d;
    }

    private void grow(Column c, int extra) {
        widths.put(c, widths.get(c) + extra);
        List<Column> children = c.getChildren();
        if (!children.isEmpty()) grow(children.get(children.size() - 1), extra);
    }

    private int place(Column c, int x) {
        lefts.put(c, x);
        int childX = x;
        for (Object child : c.getChildren()) childX = place((Column) child, childX);
        return x + widths.get(c);
    }

    private int headerRows() {
        return (config.isShowTableTitle() ? 1 : 0) + (config.isShowXSequence() ? 1 : 0) + depth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(contentWidth, widthMeasureSpec), resolveSize(contentHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tableData == null || tableData.getColumns() == null) return;
        paint.setTextSize(FontStyle.getDefaultTextSize());
        int bodyTop = headerRows() * rowHeight;
        canvas.save();
        canvas.clipRect(0, bodyTop, getWidth(), getHeight());
        drawBody(canvas, false, bodyTop);
        drawBody(canvas, true, bodyTop);
        canvas.restore();
        int top = 0;
        if (config.isShowTableTitle()) {
            rect.set(0, 0, Math.max(getWidth(), contentWidth), rowHeight);
            drawCell(canvas, rect, tableData.getTableName());
            top += rowHeight;
        }
        if (config.isShowXSequence()) {
            for (int i = 0; i < leaves.size(); i++) {
                Column c = leaves.get(i);
                rect.set(lefts.get(c), top, lefts.get(c) + widths.get(c), top + rowHeight);
                if (!c.isFixed()) rect.offset(-offsetX, 0);
                drawCell(canvas, rect, sequenceLetters(i));
            }
            top += rowHeight;
        }
        for (int pass = 0; pass < 2; pass++)
            for (Column c : tableData.getColumns())
                if (c.isFixed() == (pass == 1)) drawTitle(canvas, c, top, 0, c.isFixed() ? 0 : offsetX);
        if (sequenceWidth > 0) {
            rect.set(0, 0, sequenceWidth, bodyTop);
            drawCell(canvas, rect, "");
        }
    }

    private static String sequenceLetters(int index) {
        String s = "";
        for (int i = index + 1; i > 0; i = (i - 1) / 26) s = (char) ('A' + (i - 1) % 26) + s;
        return s;
    }

    private void drawTitle(Canvas canvas, Column c, int top, int level, int shift) {
        int y = top + level * rowHeight;
        int bottom = c.getChildren().isEmpty() ? top + depth * rowHeight : y + rowHeight;
        rect.set(lefts.get(c) - shift, y, lefts.get(c) + widths.get(c) - shift, bottom);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRect(rect, paint);
        if (config.getColumnTitleBackground() != null) config.getColumnTitleBackground().drawBackground(canvas, rect, paint);
        drawText(canvas, rect, c.getColumnName());
        for (Object child : c.getChildren()) drawTitle(canvas, (Column) child, top, level + 1, shift);
    }

    @SuppressWarnings("unchecked")
    private void drawBody(Canvas canvas, boolean fixed, int bodyTop) {
        List<T> rows = rows();
        int first = Math.max(0, offsetY / rowHeight);
        for (int r = first; r < rows.size(); r++) {
            int y = bodyTop + r * rowHeight - offsetY;
            if (y > getHeight()) break;
            for (int col = 0; col < leaves.size(); col++) {
                Column c = leaves.get(col);
                if (c.isFixed() != fixed) continue;
                int x = lefts.get(c) - (fixed ? 0 : offsetX);
                rect.set(x, y, x + widths.get(c), y + rowHeight);
                Object value = c.getData(rows.get(r));
                CellInfo cellInfo = new CellInfo(c, value, text(value), col, r);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.WHITE);
                canvas.drawRect(rect, paint);
                if (config.getContentCellBackgroundFormat() != null)
                    config.getContentCellBackgroundFormat().drawBackground(canvas, rect, cellInfo, paint);
                if (c.getDrawFormat() != null) {
                    c.getDrawFormat().draw(canvas, new Rect(rect), cellInfo, config);
                    drawText(canvas, rect, null);
                } else {
                    drawText(canvas, rect, cellInfo.value);
                }
            }
            if (sequenceWidth > 0 && fixed) {
                rect.set(0, y, sequenceWidth, y + rowHeight);
                drawCell(canvas, rect, String.valueOf(r + 1));
            }
        }
    }

    private void drawCell(Canvas canvas, Rect r, String text) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(245, 245, 245));
        canvas.drawRect(r, paint);
        drawText(canvas, r, text);
    }

    /** Centred text (none when null) and the cell's grey border. */
    private void drawText(Canvas canvas, Rect r, String text) {
        if (text != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(text, r.centerX(), r.centerY() - (fm.ascent + fm.descent) / 2, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(r, paint);
    }

    /**
     * Each move scrolls by the finger's travel since the previous event, kept between zero and the
     * content size beyond the view. This stub does nothing more on touch: there is no fling after
     * the finger lifts and no pinch zoom. SmartTable's own view flings the table on and, when zoom
     * is enabled, scales it with a pinch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            offsetX = clamp(offsetX + (int) (lastX - event.getX()), contentWidth - getWidth());
            offsetY = clamp(offsetY + (int) (lastY - event.getY()), contentHeight - getHeight());
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, Math.max(0, max)));
    }
}
