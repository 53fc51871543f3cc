/*
 * One point of an HGLine: its x index, the date text it was read at, and either a numeric value or
 * a text (text nodes keep value 0).
 */
package com.galbenia.YcChart.MpChart;

public class LineNode {
    private int index;
    private double value;
    private String date;
    private String text;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
