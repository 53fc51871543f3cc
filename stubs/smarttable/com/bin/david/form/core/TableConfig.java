// Stand-in for SmartTable's TableConfig (the library is not served here): the backgrounds of the
// column titles and content cells, whether the A-B-C column sequence, the 1-2-3 row sequence and the
// table title are shown, and the paint handed to draw formats.
package com.bin.david.form.core;

import android.graphics.Paint;

import com.bin.david.form.data.CellInfo;
import com.bin.david.form.data.format.bg.BaseBackgroundFormat;
import com.bin.david.form.data.format.bg.ICellBackgroundFormat;

public class TableConfig {
    private BaseBackgroundFormat columnTitleBackground;
    private ICellBackgroundFormat<CellInfo> contentCellBackgroundFormat;
    private boolean showXSequence = true;
    private boolean showYSequence = true;
    private boolean showTableTitle = true;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setColumnTitleBackground(BaseBackgroundFormat background) {
        this.columnTitleBackground = background;
    }

    public BaseBackgroundFormat getColumnTitleBackground() {
        return columnTitleBackground;
    }

    public void setContentCellBackgroundFormat(ICellBackgroundFormat<CellInfo> format) {
        this.contentCellBackgroundFormat = format;
    }

    public ICellBackgroundFormat<CellInfo> getContentCellBackgroundFormat() {
        return contentCellBackgroundFormat;
    }

    public void setShowXSequence(boolean show) {
        this.showXSequence = show;
    }

    public boolean isShowXSequence() {
        return showXSequence;
    }

    public void setShowYSequence(boolean show) {
        this.showYSequence = show;
    }

    public boolean isShowYSequence() {
        return showYSequence;
    }

    public void setShowTableTitle(boolean show) {
        this.showTableTitle = show;
    }

    public boolean isShowTableTitle() {
        return showTableTitle;
    }

    public Paint getPaint() {
        return paint;
    }
}
