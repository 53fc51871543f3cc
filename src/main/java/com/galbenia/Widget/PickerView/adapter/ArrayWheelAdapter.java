/*
 * Holds the items of one WheelView as a list; the wheel asks it for the count and for the item at
 * an index, and shows each item by its toString().
 */
package com.galbenia.Widget.PickerView.adapter;

import java.util.List;

public class ArrayWheelAdapter<T> {

    private final List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    public T getItem(int index) {
        return index >= 0 && index < getItemsCount() ? items.get(index) : null;
    }
}
