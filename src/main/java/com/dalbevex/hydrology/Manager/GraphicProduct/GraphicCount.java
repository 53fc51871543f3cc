/*
 * How many images a product has on one day of a month; day is yyyyMMdd text, which the calendar
 * parses to mark the days that have graphics and BaseSort orders as text.
 */
package com.dalbevex.hydrology.Manager.GraphicProduct;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class GraphicCount extends BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
    /** 日期 yyyyMMdd */
    private String day;
    /** 当天图片数 */
    private Integer count;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
