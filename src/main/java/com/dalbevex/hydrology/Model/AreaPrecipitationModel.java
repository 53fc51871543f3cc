/*
 * Holds one precipitation series for a region. The QYID, STTM and EDTM strings frame a list of
 * Area entries, and each entry carries its own P, TM, TMFM and count values. Every member is a
 * plain accessor with no checks, so values are stored exactly as given and unset fields stay null.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.util.ArrayList;

public class AreaPrecipitationModel extends BaseModel{
	private ArrayList<Area> AREARAINSEQ;
	private String EDTM;
	private String QYID;
	private String STTM;
	
	public ArrayList<Area> getAREARAINSEQ() {
		return AREARAINSEQ;
	}
	public void setAREARAINSEQ(ArrayList<Area> aREARAINSEQ) {
		AREARAINSEQ = aREARAINSEQ;
	}
	public String getEDTM() {
		return EDTM;
	}
	public void setEDTM(String eDTM) {
		EDTM = eDTM;
	}
	public String getQYID() {
		return QYID;
	}
	public void setQYID(String qYID) {
		QYID = qYID;
	}
	public String getSTTM() {
		return STTM;
	}
	public void setSTTM(String sTTM) {
		STTM = sTTM;
	}
	
	/**
	 * Area is a non-static inner class, so every instance is bound to an enclosing
	 * AreaPrecipitationModel and must be created through one, as in outer.new Area().
	 */
	public class Area {
		private String P;
		private String TM;
		/**
		 * count is a boxed Double while P is a String, so callers must handle null and parse P
		 * themselves.
		 */
		private Double count;
		private String TMFM;
		
		public String getTMFM() {
			return TMFM;
		}
		public void setTMFM(String tMFM) {
			TMFM = tMFM;
		}
		public String getP() {
			return P;
		}
		public void setP(String p) {
			P = p;
		}
		public String getTM() {
			return TM;
		}
		public void setTM(String tM) {
			TM = tM;
		}
		public Double getCount() {
			return count;
		}
		public void setCount(Double count) {
			this.count = count;
		}
		
	}
}
