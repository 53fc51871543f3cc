/*
 * Public-field holder for an accessible station's stcd, stnm, sttp and chtype strings.
 */
package com.dalbevex.hydrology.Model.Report;

import com.dalbevex.hydrology.Base.BaseModel;

/*查询有权限的站点*/
public class ReportAuthStModel extends BaseModel {
    public String stcd;
    public String stnm;
    public String sttp;
    public String chtype;
}
