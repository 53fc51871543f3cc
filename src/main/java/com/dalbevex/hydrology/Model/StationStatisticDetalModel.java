/*
 * Holds two Stations records, REC and SND, next to an stcd and an itemKw. Each Stations carries a
 * P and a Z Model, and each Model keeps two time strings, RSTM and TELTM, without parsing them.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class StationStatisticDetalModel extends BaseModel implements Serializable {
	private Stations REC;
	private Stations SND;

	public Stations getREC() {
		return REC;
	}

	public void setREC(Stations REC) {
		this.REC = REC;
	}

	public Stations getSND() {
		return SND;
	}

	public void setSND(Stations SND) {
		this.SND = SND;
	}

	public String getItemKw() {
		return itemKw;
	}

	public void setItemKw(String itemKw) {
		this.itemKw = itemKw;
	}

	private String itemKw;

	public String getStcd() {
		return stcd;
	}

	public void setStcd(String stcd) {
		this.stcd = stcd;
	}

	private String stcd;


	/**
	 * Stations and Model are inner, not static, classes, so every instance is bound to an
	 * enclosing instance and cannot be built without one.
	 */
	public class Stations extends BaseModel implements Serializable {
		private Model P;
		private Model Z;

		public Model getP() {
			return P;
		}

		public void setP(Model p) {
			P = p;
		}

		public Model getZ() {
			return Z;
		}

		public void setZ(Model z) {
			Z = z;
		}


		public class Model extends BaseModel implements Serializable {
			private String RSTM;

			public String getRSTM() {
				return RSTM;
			}

			public void setRSTM(String RSTM) {
				this.RSTM = RSTM;
			}

			public String getTELTM() {
				return TELTM;
			}

			public void setTELTM(String TELTM) {
				this.TELTM = TELTM;
			}


			private String TELTM;
		}
	}

}
