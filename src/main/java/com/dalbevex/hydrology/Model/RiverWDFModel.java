/*
 * Parsed river.wdf content: a title plus a list of RvsModel rows holding HNNM and W.
 */
package com.dalbevex.hydrology.Model;

import java.util.List;

/**
 * 解析 river.wdf
 */


public class RiverWDFModel {

    public String TITLE;
    public List<RvsModel> RVS;

    public class RvsModel {
        public String HNNM;
        public String W;
    }


}
