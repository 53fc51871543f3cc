/*
 * Public-field holder describing one horizontal limit line (warning level and the like): its key,
 * label, value, colour, the axis type it belongs to (HGLineDesc.PROCESS_INE_Z / PROCESS_INE_Q) and
 * whether it is hidden. A value of 0 draws no line.
 */
package com.galbenia.YcChart.Model;

public class LimitLineDesc {
    public String dataKey;
    public String lable;
    public Double data;
    public int color;
    public int LineType;
    public boolean isHidden;
}
