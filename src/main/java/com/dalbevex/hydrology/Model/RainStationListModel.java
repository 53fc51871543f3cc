/*
 * Serializable bean for one rainfall station in a flood-page rainfall list: code, name, basin
 * (hnnm), river and the rainfall dp over the chosen window. Lists are sorted by dp, largest first.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class RainStationListModel extends BaseModel implements Serializable {
	private String stcd;//站码
	private String stnm;//站名
	private String hnnm;//水系
	private String rvnm;//河流
	private Double dp;//降雨量

	public String getStcd() {
		return stcd;
	}

	public void setStcd(String stcd) {
		this.stcd = stcd;
	}

	public String getStnm() {
		return stnm;
	}

	public void setStnm(String stnm) {
		this.stnm = stnm;
	}

	public String getHnnm() {
		return hnnm;
	}

	public void setHnnm(String hnnm) {
		this.hnnm = hnnm;
	}

	public String getRvnm() {
		return rvnm;
	}

	public void setRvnm(String rvnm) {
		this.rvnm = rvnm;
	}

	public Double getDp() {
		return dp;
	}

	public void setDp(Double dp) {
		this.dp = dp;
	}
}
