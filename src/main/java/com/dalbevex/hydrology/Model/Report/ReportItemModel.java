/*
 * Turns an itemType code into a display label for report item selection, and tracks whether the
 * item is selected.
 */
package com.dalbevex.hydrology.Model.Report;

import com.dalbevex.hydrology.Base.BaseModel;

/*报表项目*/
public class ReportItemModel extends BaseModel {
    private String itemnm;
    public String itemType;
    /**
     * Starts unselected and is read and written directly by callers.
     */
    public boolean isSelect = false;

    /**
     * The label is recomputed and written into itemnm on every call, so a value stored in the
     * field beforehand is never returned. itemType must be non-null, because a switch on a null
     * String throws NullPointerException.
     */
    public String getItemnm() {
        // This default is what an unknown code gets, so an unrecognised code such as "XYZ" returns
        // the same label as "PPTN".
        itemnm = "降水量";
        switch (itemType) {
            case "PPTN":
                itemnm = "降水量";
                break;
            case "RIVER":
                itemnm = "河道水情";
                break;
            case "RSVR":
                itemnm = "水库水情";
                break;
            case "WAS":
                itemnm = "堰闸水情";
                break;
            case "GATE":
                itemnm = "闸门启闭";
                break;
            case "PUMP":
                itemnm = "泵站水情";
                break;
            case "SED":
                itemnm = "含沙量";
                break;
            case "TMP":
                itemnm = "气温水温";
                break;
            default:
                break;
        }

        return itemnm;
    }
}
