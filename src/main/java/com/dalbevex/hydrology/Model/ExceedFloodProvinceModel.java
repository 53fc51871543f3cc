/*
 * Pairs a province name with its count, both kept as strings as received.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

public class ExceedFloodProvinceModel extends BaseModel {
    public String province;
    public String count;
}
