/*
 * Serializable bean for a station's basic information as listed by the station, favourite and
 * surrounding-station interfaces: code, name, type code, river, basin (hnnm) and position, the
 * favourite flags (isfav from the station list, favorite from the favourite list; both 0 or 1)
 * and the "1"/"0" flags telling whether sediment (showsed) and temperature (showtmp) pages apply.
 * getStationType and getStationTypeString map sttp onto StationModel's type numbers and names.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;

import java.io.Serializable;

public class StationBaseModel extends BaseModel implements Serializable {
	private String stcd;//站码
	private String stnm;//站名
	private String sttp;//站类
	private String rvnm;//河流
	private String hnnm;//水系
	private Double lgtd;//经度
	private Double lttd;//纬度
	private Integer isfav = 0;//是否收藏
	private Integer favorite = 0;//是否收藏
	private String stnmSpell;

	public String showsed;//是否显示泥沙
	public String showtmp;//是否显示墒情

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

	public String getSttp() {
		return sttp;
	}

	public void setSttp(String sttp) {
		this.sttp = sttp;
	}

	public String getRvnm() {
		return rvnm;
	}

	public void setRvnm(String rvnm) {
		this.rvnm = rvnm;
	}

	public String getHnnm() {
		return hnnm;
	}

	public void setHnnm(String hnnm) {
		this.hnnm = hnnm;
	}

	public Double getLgtd() {
		return lgtd;
	}

	public void setLgtd(Double lgtd) {
		this.lgtd = lgtd;
	}

	public Double getLttd() {
		return lttd;
	}

	public void setLttd(Double lttd) {
		this.lttd = lttd;
	}

	public Integer getIsfav() {
		return isfav;
	}

	public void setIsfav(Integer isfav) {
		this.isfav = isfav;
	}

	public Integer getFavorite() {
		return favorite;
	}

	public void setFavorite(Integer favorite) {
		this.favorite = favorite;
	}

	/**
	 * The spelling set by the server, or else the pinyin initials of the name; never null.
	 */
	public String getStnmSpell() {
		if (stnmSpell != null && stnmSpell.length() > 0) {
			return stnmSpell;
		}
		return stnm == null ? "" : StationModel.getSpells(stnm);
	}

	public void setStnmSpell(String stnmSpell) {
		this.stnmSpell = stnmSpell;
	}

	/**
	 * ZQ, RR, ZZ, TT, DD, DP and PP give their StationModel type numbers; null or any other code
	 * gives STATION_TYPE_RIVER.
	 */
	public int getStationType() {
		if (sttp == null) {
			return StationModel.STATION_TYPE_RIVER;
		}
		switch (sttp) {
			case "RR":
				return StationModel.STATION_TYPE_RESERVOIR;
			case "ZZ":
				return StationModel.STATION_TYPE_ZZ;
			case "TT":
				return StationModel.STATION_TYPE_TT;
			case "DD":
				return StationModel.STATION_TYPE_DD;
			case "DP":
				return StationModel.STATION_TYPE_DP;
			case "PP":
				return StationModel.STATION_TYPE_PP;
			default:
				return StationModel.STATION_TYPE_RIVER;
		}
	}

	/**
	 * The Chinese type name from StationModel's TYPE_NAME_ constants; TYPE_NAME_UNKNOW for null or
	 * an unknown code.
	 */
	public String getStationTypeString() {
		if (sttp == null) {
			return StationModel.TYPE_NAME_UNKNOW;
		}
		switch (sttp) {
			case "ZQ":
				return StationModel.TYPE_NAME_ZQ;
			case "RR":
				return StationModel.TYPE_NAME_RR;
			case "ZZ":
				return StationModel.TYPE_NAME_ZZ;
			case "TT":
				return StationModel.TYPE_NAME_TT;
			case "DD":
				return StationModel.TYPE_NAME_DD;
			case "DP":
				return StationModel.TYPE_NAME_DP;
			case "PP":
				return StationModel.TYPE_NAME_PP;
			default:
				return StationModel.TYPE_NAME_UNKNOW;
		}
	}
}
