/*
 * Host of a panel table: a header row fixed on top, a fixed left column and a content list that
 * scrolls both ways. The layout itself stays plain; setAdapter hands it to the
 * AbstractPanelListAdapter, which builds the header, the left column and the content area inside
 * it (taking over the content ListView given to the adapter).
 */
package com.dalbevex.hydrology.Widget.PaneList;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PanelListLayout extends LinearLayout {

    private AbstractPanelListAdapter adapter;

    public PanelListLayout(Context context) {
        this(context, null);
    }

    public PanelListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(AbstractPanelListAdapter adapter) {
        this.adapter = adapter;
        adapter.initAdapter();
    }
}
