/*
 * Holds a time string and a public list of DzqjyybMobel entries.
 */
package com.dalbevex.hydrology.Model.forecast;

import com.dalbevex.hydrology.Base.BaseModel;

import java.util.List;

public class DzqjyybBaseMobel extends BaseModel {
    public String tm;
    public List<DzqjyybMobel> data;
}
