/*
 * Serializable bean for one raw rainfall record of a station: time TM and the amount DRP that
 * fell in the interval ending then.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class OriginalRainfallModel extends BaseModel implements Serializable {
	private String STCD;//站码
	private String TM;//时间
	private Double DRP;//时段降水量

	public String getSTCD() {
		return STCD;
	}

	public void setSTCD(String sTCD) {
		STCD = sTCD;
	}

	public String getTM() {
		return TM;
	}

	public void setTM(String tM) {
		TM = tM;
	}

	public Double getDRP() {
		return DRP;
	}

	public void setDRP(Double dRP) {
		DRP = dRP;
	}
}
