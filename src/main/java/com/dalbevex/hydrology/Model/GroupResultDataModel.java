/*
 * Groups the data for one time point, given both as TM and as tmLong, with one MultiZQModel per
 * key in dataMap.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Manager.MultiStationCompare.MultiZQModel;

import java.util.HashMap;

public class GroupResultDataModel {
    public Long tmLong;

    public String TM;

    /** 数据(对象)，以模板编号唯一 */
    public HashMap<String, MultiZQModel> dataMap;
}
