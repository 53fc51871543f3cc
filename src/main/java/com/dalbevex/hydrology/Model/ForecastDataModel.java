/*
 * Carries one forecast together with its data: fymdh and unitname identify it, and forecastdata
 * holds its series as StationDetailRiverZQModel entries. Unlike most models here, it does not
 * extend BaseModel.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Model.StationDetail.StationDetailRiverZQModel;

import java.util.ArrayList;

public class ForecastDataModel {
	private String fymdh;
	
	private String unitname;
	
	/**
	 * Null until setForecastdata runs. The getter returns the stored list itself, so changes made
	 * by callers show up here.
	 */
	private ArrayList<StationDetailRiverZQModel> forecastdata;

	public ArrayList<StationDetailRiverZQModel> getForecastdata() {
		return forecastdata;
	}

	public void setForecastdata(ArrayList<StationDetailRiverZQModel> forecastdata) {
		this.forecastdata = forecastdata;
	}

	public String getFymdh() {
		return fymdh;
	}

	public void setFymdh(String fymdh) {
		this.fymdh = fymdh;
	}

	public String getUnitname() {
		return unitname;
	}

	public void setUnitname(String unitname) {
		this.unitname = unitname;
	}

}
