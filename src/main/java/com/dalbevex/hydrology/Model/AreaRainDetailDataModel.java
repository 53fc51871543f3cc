/*
 * Serializable bean for one station behind an area rainfall figure: code, name, basin (HNNM),
 * river and the rainfall amount DRP for the chosen period.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class AreaRainDetailDataModel extends BaseModel implements Serializable {
	private String STCD;//站码
	private String STNM;//站名
	private String HNNM;//水系
	private String RVNM;//河流
	private Double DRP;//降雨量

	public String getSTCD() {
		return STCD;
	}

	public void setSTCD(String sTCD) {
		STCD = sTCD;
	}

	public String getSTNM() {
		return STNM;
	}

	public void setSTNM(String sTNM) {
		STNM = sTNM;
	}

	public String getHNNM() {
		return HNNM;
	}

	public void setHNNM(String hNNM) {
		HNNM = hNNM;
	}

	public String getRVNM() {
		return RVNM;
	}

	public void setRVNM(String rVNM) {
		RVNM = rVNM;
	}

	public Double getDRP() {
		return DRP;
	}

	public void setDRP(Double dRP) {
		DRP = dRP;
	}
}
