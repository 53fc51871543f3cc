/*
 * Answers which forecasts exist. defaultForecast carries one forecast with its full series, while
 * forecasts lists entries by fymdh and unitname only, so no other entry's series is held here.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.util.ArrayList;

public class ForecastsAvaliableModel extends BaseModel{
	private ForecastDataModel defaultForecast;
	private ArrayList<ForecastModel> forecasts;
	
	public ForecastDataModel getDefaultForecast() {
		return defaultForecast;
	}
	public void setDefaultForecast(ForecastDataModel defaultForecast) {
		this.defaultForecast = defaultForecast;
	}
	public ArrayList<ForecastModel> getForecasts() {
		return forecasts;
	}
	public void setForecasts(ArrayList<ForecastModel> forecasts) {
		this.forecasts = forecasts;
	}
	
	
}
