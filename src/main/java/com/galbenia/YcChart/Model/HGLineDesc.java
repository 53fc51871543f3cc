/*
 * Public-field holder describing one chart line: station code, data key, type, colour, enabled,
 * forecast, hidden and circle flags, and a width that defaults to 1.
 */
package com.galbenia.YcChart.Model;

public class HGLineDesc {
    public String STCD;
    public String dataKey;
    public int lineType;
    public int color;
    public boolean isEnabled;
    public boolean isForecast;
    public boolean isHidden;
    public boolean isDrawCircle=false;
    public float lineWidth=1f;
    public static int PROCESS_INE_Z=1;
    public static int PROCESS_INE_Q=2;

}
