/*
 * Paged result whose page number, size and total arrive as strings, with xslist holding the rows.
 */
package com.dalbevex.hydrology.Model.xsmts;

import com.dalbevex.hydrology.Base.BaseModel;

import java.util.ArrayList;

public class XsmtsSortModel extends BaseModel {
    public String pagenumber;
    public String pagesize;
    public String total;

    public ArrayList<XSModel> xslist;
    /**
     * XSModel is a non-static inner class, so each instance keeps a reference to its
     * XsmtsSortModel.
     */
    public class XSModel{
        public String xsid;
        public String stcd;
        public String xsnm;
        public String rvnm;
        public String addvnm;
    }
}
