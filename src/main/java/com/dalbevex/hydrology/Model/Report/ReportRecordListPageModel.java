/*
 * Holds a report table: titles are column headers and datas holds each row's cells.
 */
package com.dalbevex.hydrology.Model.Report;

import com.dalbevex.hydrology.Base.BaseModel;

import java.util.List;

/*报表记录列表*/
public class ReportRecordListPageModel extends BaseModel {
    public List<String> titles;
    public List<List<String>> datas;


}
