/*
 * Describes one selectable region for rain queries. It pairs the region's name, id and QYQZ
 * stations with a time range SJFQ, all kept as raw strings, and each getter returns exactly what
 * its setter stored, or null if it was never set.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class AreaRainModel extends BaseModel implements Serializable {

	/**
	 * Pins the serialized form of this class.
	 */
	private static final long serialVersionUID = 6762614125698302166L;
	private String SJFQ;
	private String QYMZ;
	private String QYID;
	private String QYQZ;
	/** 时间范围 */
	public String getSJFQ() {
		return SJFQ;
	}
	public void setSJFQ(String sJFQ) {
		SJFQ = sJFQ;
	}
	/** 区域名称 */
	public String getQYMZ() {
		return QYMZ;
	}
	public void setQYMZ(String qYMZ) {
		QYMZ = qYMZ;
	}
	/** 区域编号 */
	public String getQYID() {
		return QYID;
	}
	public void setQYID(String qYID) {
		QYID = qYID;
	}
	/** 区域区站 */
	public String getQYQZ() {
		return QYQZ;
	}
	public void setQYQZ(String qYQZ) {
		QYQZ = qYQZ;
	}
	
}
