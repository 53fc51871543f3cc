/*
 * Pairs one hnnm value with a list of sts strings.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.util.List;

public class StoreDischargeModel extends BaseModel{

    public String hnnm;
    public List<String> sts;

}
