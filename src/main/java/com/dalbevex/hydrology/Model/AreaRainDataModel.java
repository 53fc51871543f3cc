/*
 * Carries one rainfall record for a region at time TM: the P amount plus the code, name and amount
 * of its maximum, in MAXSTCD, MAXSTNM and MAXP. The numeric fields are boxed Doubles and stay null
 * until set.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class AreaRainDataModel extends BaseModel implements Serializable{
	/**
	 * Fixed so that serialized instances stay readable after class edits; change it only to break
	 * compatibility on purpose.
	 */
	private static final long serialVersionUID = -3525549779324379063L;
	private String TM;
	private String QYID;
	private Double P;
	private String MAXSTCD;
	private String MAXSTNM;
	private Double MAXP;
	
	public String getTM() {
		return TM;
	}
	public void setTM(String tM) {
		TM = tM;
	}
	public String getQYID() {
		return QYID;
	}
	public void setQYID(String qYID) {
		QYID = qYID;
	}
	public Double getP() {
		return P;
	}
	public void setP(Double p) {
		P = p;
	}
	public String getMAXSTCD() {
		return MAXSTCD;
	}
	public void setMAXSTCD(String mAXSTCD) {
		MAXSTCD = mAXSTCD;
	}
	public String getMAXSTNM() {
		return MAXSTNM;
	}
	public void setMAXSTNM(String mAXSTNM) {
		MAXSTNM = mAXSTNM;
	}
	public Double getMAXP() {
		return MAXP;
	}
	public void setMAXP(Double mAXP) {
		MAXP = mAXP;
	}
	
}
