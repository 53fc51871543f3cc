/*
 * Bundles station code strings, their StationBaseModel objects and a lookup map as public fields;
 * nothing here keeps the three consistent.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.util.List;
import java.util.Map;

public class SurroundingStationGroupModel extends BaseModel {
    public List<String> surroundingStationsList;
    public List<StationBaseModel> surroundingStationModel;
    // 所有stcd 到station 的映射
    public Map<String, StationBaseModel> stationBaseModelMap;

}
