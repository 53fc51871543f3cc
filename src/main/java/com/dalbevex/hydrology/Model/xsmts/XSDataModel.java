/*
 * Plain holder whose records list carries StationDetailRiverZQModel entries. Every other field is
 * a string, so tm, sttm and edtm arrive unparsed and any date handling falls to the reader.
 */
package com.dalbevex.hydrology.Model.xsmts;

import com.dalbevex.hydrology.Model.StationDetail.StationDetailRiverZQModel;

import java.util.ArrayList;

/**
 * id	id
 * stcd	测站编码
 * tm	时间
 * xsid	断面id
 * xsnm	断面名称
 * sttp	断面类型
 * sttm	上次更新时间
 * edtm	结束时间
 * records	断面记录	Array[StationDetailRiverZQModel]
 */
public class XSDataModel {
    public String id;
    public String stcd;
    public String tm;
    public String xsid;
    public String xsnm;
    public String sttp;//断面类型
    public String sttm;
    public String edtm;
    public ArrayList<StationDetailRiverZQModel> records;
}
