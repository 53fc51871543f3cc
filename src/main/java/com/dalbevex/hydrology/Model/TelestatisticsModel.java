/*
 * Carries statisticsNum and total as strings and tcid as a nullable Integer, with plain getters
 * and setters.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class TelestatisticsModel extends BaseModel implements Serializable{
	
	/**
	 * Kept as text; nothing here parses or checks it as a number.
	 */
	private String statisticsNum;
	
	private Integer tcid;
	
	private String total;

	public String getStatisticsNum() {
		return statisticsNum;
	}

	public void setStatisticsNum(String statisticsNum) {
		this.statisticsNum = statisticsNum;
	}

	public Integer getTcid() {
		return tcid;
	}

	public void setTcid(Integer tcid) {
		this.tcid = tcid;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}
	
}
