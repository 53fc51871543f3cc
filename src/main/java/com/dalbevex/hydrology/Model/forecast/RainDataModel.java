/*
 * Five public string fields with no logic, used as list elements by DzqjyybMobel.
 */
package com.dalbevex.hydrology.Model.forecast;

import com.dalbevex.hydrology.Base.BaseModel;

public class RainDataModel extends BaseModel {

    public String fw;
    public String rn;
    public String qxz;
    public String qxz_ys;
    public String bgcolor;
}
