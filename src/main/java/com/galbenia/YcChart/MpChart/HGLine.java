/*
 * Holds the points of one station curve in a list of LineNode, in the order they were added. Each
 * node carries an x index, so a map from index to list position gives direct lookup by index.
 * Numeric values also update a running maximum and minimum, each with its date. YCLineChart reads
 * the nodes, colour, type and flags to build one data set per line.
 */
package com.galbenia.YcChart.MpChart;

import java.util.ArrayList;
import java.util.HashMap;

public class HGLine {
    /// <summary>
    /// 线的类型：水位（Z）/流量（Q）等
    /// </summary>
    public static int LINE_TYPE_WPTN =0;
    public static int LINE_TYPE_Z =1;
    public static int LINE_TYPE_Q =2;
    public static int LINE_TYPE_INQ =3;
    public static int LINE_TYPE_OTQ =4;

    private String STCD;
    private String title;
    private int lineType;
    private boolean isDrawCircle;
    private boolean isForecast;
    private boolean isHidden;
    /**
     * Nodes in insertion order; positions in this list are what indexDict stores.
     */
    private ArrayList<LineNode> values;
    /**
     * Starts at -Float.MAX_VALUE, so a line with no numeric values reports that and a null
     * valueMaxTM.
     */
    private double valueMax;
    private String valueMaxTM;
    private double valueMin;
    private String valueMinTM;
    private float lineWidth;
    private int lineColor;
    /**
     * Maps a node's x index to its position in values.
     */
    private HashMap<Integer,Integer> indexDict;

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * Title, colour, width and circle drawing are left at their defaults until set.
     */
    public HGLine(String stcd, int lineType){
        this.STCD=stcd;
        this.lineType=lineType;
        this.isHidden=false;
        this.isForecast=false;
        this.valueMax=-Float.MAX_VALUE;
        this.valueMin=Float.MAX_VALUE;
        this.values=new ArrayList<LineNode>();
        indexDict=new HashMap<Integer, Integer>();
    }

    /**
     * The node's list position is recorded before the add, so values.size() is the position it
     * will occupy. If the same index is added twice, the map points at the later node, while the
     * earlier one stays in the list.
     */
    public void addValue(double value,String date,int index){
        LineNode in=new LineNode();
        in.setValue(value);
        in.setIndex(index);
        in.setDate(date);
        addIndex(index,values.size());
        values.add(in);
        // A strict comparison means ties keep the date of the first occurrence; values 3, 5, 5
        // give max 5 at the first 5's date.
        if (value>valueMax){
            valueMax=value;
            valueMaxTM=date;
        }
        if (value<valueMin){
            valueMin=value;
            valueMinTM=date;
        }
    }

    /**
     * Text nodes take a position and an index like numeric ones but never change the max or min.
     */
    public void addText(String str,String data,int index){
        LineNode ln=new LineNode();
        ln.setText(str);
        ln.setIndex(index);
        ln.setDate(data);
        addIndex(index,values.size());
        values.add(ln);
    }

    public  void addIndex(int valueIndex,int location){
        indexDict.put(valueIndex,location);
    }

    public Integer getLocationOfIndex(int valueIndex){
        return indexDict.get(valueIndex);
    }

    /**
     * Returns null when the index was never added, or when its stored position lies beyond the
     * current list size.
     */
    public LineNode getLineNodeWithIndex(int valueIndex){
        LineNode li=null;
        Integer be = getLocationOfIndex(valueIndex);
        if (be != null && be < values.size()){
            li=values.get(be);
        }
        return li;
    }

    public boolean isDrawCircle() {
        return isDrawCircle;
    }

    public void setDrawCircle(boolean drawCircle) {
        isDrawCircle = drawCircle;
    }

    public String getSTCD() {
        return STCD;
    }

    public void setSTCD(String STCD) {
        this.STCD = STCD;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLineType() {
        return lineType;
    }

    public void setLineType(int lineType) {
        this.lineType = lineType;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public boolean isForecast() {
        return isForecast;
    }

    public void setForecast(boolean forecast) {
        isForecast = forecast;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public ArrayList<LineNode> getValues() {
        return values;
    }

    public void setValues(ArrayList<LineNode> values) {
        this.values = values;
    }

    public double getValueMax() {
        return valueMax;
    }

    public void setValueMax(double valueMax) {
        this.valueMax = valueMax;
    }

    public String getValueMaxTM() {
        return valueMaxTM;
    }

    public void setValueMaxTM(String valueMaxTM) {
        this.valueMaxTM = valueMaxTM;
    }

    public double getValueMin() {
        return valueMin;
    }

    public void setValueMin(double valueMin) {
        this.valueMin = valueMin;
    }

    public String getValueMinTM() {
        return valueMinTM;
    }

    public void setValueMinTM(String valueMinTM) {
        this.valueMinTM = valueMinTM;
    }
}
