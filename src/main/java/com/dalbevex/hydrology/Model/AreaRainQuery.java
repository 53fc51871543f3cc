/*
 * Bundles the rain query parameters in public fields with no accessors. Nothing is checked here,
 * so callers must fill the fields that match the chosen type and tag.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class AreaRainQuery extends BaseModel implements Serializable{
    /** 0-日/月， 1-年 */
    public String type;
    /** 为1-时间  为2-区域   为3-周期 ，url_area_rain */
    public String tag;
    public String day;
    public String month;
    /** 以区域选择的时间范围 */
    public String startTime;
    /** 以区域选择的时间范围 */
    public String endTime;
}
