/*
 * Lists one available forecast by fymdh and unitname, without its data series. active is a public
 * boxed Integer and stays null unless set.
 */
package com.dalbevex.hydrology.Model;

public class ForecastModel {
	private String fymdh;
	private String unitname;
	
	public Integer active;
	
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
