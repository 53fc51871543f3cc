/*
 * Three public strings plus a RainDataModel list and one LjylModel, all null until assigned.
 */
package com.dalbevex.hydrology.Model.forecast;

import com.dalbevex.hydrology.Base.BaseModel;

import java.util.List;

public class DzqjyybMobel extends BaseModel {
    public String rgnm;
    public String rgcdt;
    public String no;
    public List<RainDataModel> datas;
    public LjylModel ljyl;


}
