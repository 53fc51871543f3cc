/*
 * Holds descriptive strings, two Double limits that stay null when absent, and a list of Data
 * rows.
 */
package com.dalbevex.hydrology.Model.xsmts;

import com.dalbevex.hydrology.Base.BaseModel;

import java.util.ArrayList;

public class XsConditionModel extends BaseModel {
    public String  stdesc;
    public String  unmts_desc;
    public String  ismts;
    public Double limit_qda;
    public Double limit_qrt;

    public ArrayList<Data> data;

    /**
     * Data is a non-static inner class, so creating one needs an enclosing XsConditionModel
     * instance.
     */
    public class Data{
        public String key;
        public String value;
        public String tm;
        public String stnm;
    }
}
