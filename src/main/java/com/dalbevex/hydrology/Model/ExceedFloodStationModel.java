/*
 * Wraps a list of exceed-flood station records together with the total reported alongside them,
 * which is kept as a string.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.util.ArrayList;

public class ExceedFloodStationModel extends BaseModel {
    public String total;
    public ArrayList<ExceedFloodStationDataModel> data;
}
