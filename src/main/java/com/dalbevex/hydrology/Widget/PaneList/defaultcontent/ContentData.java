/*
 * Holds rows of strings and returns one row by its index.
 */
package com.dalbevex.hydrology.Widget.PaneList.defaultcontent;

import java.util.ArrayList;
import java.util.List;

/**
 * Display data source
 */
public class ContentData {
    private int itemSize;

    private List<List<String>> contentDataList = new ArrayList<>();

    public List<String> getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list, which starts empty.
        return contentDataList.get(position);
    }
}
