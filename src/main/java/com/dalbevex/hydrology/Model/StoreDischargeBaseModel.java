/*
 * Holds two public lists of StoreDischargeModel groups, sy and zxy.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.util.List;

public class StoreDischargeBaseModel extends BaseModel {

    public List<StoreDischargeModel> sy;
    public List<StoreDischargeModel> zxy;

}
