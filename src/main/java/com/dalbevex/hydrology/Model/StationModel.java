/*
 * Holds one hydrological station's attributes and derives values from them. It turns STTP into a
 * type code and a display name, and estimates a reservoir value by interpolating between two
 * NormZModel points. It also finds the ReservoirFSRB period that covers or follows the current
 * date, and gives pinyin initials for Chinese text. getRsvrNORMW reads the reservoir FCCHB's NORMZ
 * together with normzH and normzL, and sets isNormWReliable to false when only one point is
 * present and to true when both are. The date lookups scan rsvrFsrbs in list order and stop at
 * the first match, so the list's order decides the answer. The static pinyin helpers share the
 * GB_SP_DIFF, secPosValueList and firstLetter tables.
 */
package com.dalbevex.hydrology.Model;

import com.dalbevex.hydrology.Base.BaseModel;
import com.dalbevex.hydrology.Model.StationDetail.NormZModel;
import com.dalbevex.hydrology.Model.StationDetail.ReservoirFCCHB;
import com.dalbevex.hydrology.Model.StationDetail.ReservoirFSRB;
import com.dalbevex.hydrology.Model.StationDetail.RiverFCCHB;
import com.galbenia.Utils.DateTimeUtil;
import com.galbenia.Utils.YCTool;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

public class StationModel extends BaseModel implements Serializable {

	private static final long serialVersionUID = -5426627250197099653L;

	/**
	 * getStationType only ever yields RIVER, RESERVOIR, ZZ, TT or DD from these codes.
	 */
	public static int STATION_TYPE_RIVER = 1;//河道站
	public static int STATION_TYPE_RESERVOIR = 2;//水库站
	public static int STATION_TYPE_ZZ = 3;//水位站
	public static int STATION_TYPE_TT = 4;//潮位站
	public static int STATION_TYPE_DD = 5;//闸坝站
	public static int STATION_TYPE_DP = 6;//泵站
	public static int STATION_TYPE_PP = 7;//雨量站


	//由经纬度到区域名称
	public String LOCALITY;
	public String ADMAUTH;

	/**
	 * 站码
	 */
	private String STCD;
	/**
	 * 测站名称
	 */
	private String STNM;
	/**
	 * 站类
	 */
	private String STTP;
	private String FRGRD;
	private String HNNM;
	private String RVNM;
	private String BSNM;
	/**
	 * 测站地址
	 */
	private String STLC;
	/**
	 * 行政区域
	 */
	private String ADDVCD;
	/**
	 * 经度
	 */
	private Double LGTD;
	/**
	 * 纬度
	 */
	private Double LTTD;
	/**
	 * 建立时间
	 */
	private String ESSTYM;
	private String BGFRYM;

	/**
	 * Boxed, so it stays null until set.
	 */
	private Integer isFav;

	/**
	 * Starts false; getRsvrNORMW sets it to false when it falls back to a single NormZModel point,
	 * to true when it interpolates between both, and leaves it unchanged when neither is set.
	 */
	private Boolean isNormWReliable = false;

	/**
	 * Two (Rz, W) points read by getRsvrNORMW; normzL is the origin of the interpolation line.
	 */
	private NormZModel normzH;
	private NormZModel normzL;

	private RiverFCCHB riverFcchb;
	private ReservoirFCCHB rsvrFcchb;
	/**
	 * Scanned in list order by getReservoirFSRB and getNearestFSRB, and the first match wins.
	 */
	private List<ReservoirFSRB> rsvrFsrbs;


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

	public String getSTTP() {
		return STTP;
	}

	public void setSTTP(String sTTP) {
		STTP = sTTP;
	}

	public String getFRGRD() {
		return FRGRD;
	}

	public void setFRGRD(String fRGRD) {
		FRGRD = fRGRD;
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

	public String getBSNM() {
		return BSNM;
	}

	public void setBSNM(String bSNM) {
		BSNM = bSNM;
	}

	public String getSTLC() {
		return STLC;
	}

	public void setSTLC(String sTLC) {
		STLC = sTLC;
	}

	public String getADDVCD() {
		return ADDVCD;
	}

	public void setADDVCD(String aDDVCD) {
		ADDVCD = aDDVCD;
	}

	public Double getLGTD() {
		return LGTD;
	}

	public void setLGTD(Double lGTD) {
		LGTD = lGTD;
	}

	public Double getLTTD() {
		return LTTD;
	}

	public void setLTTD(Double lTTD) {
		LTTD = lTTD;
	}

	public String getESSTYM() {
		return ESSTYM;
	}

	public void setESSTYM(String eSSTYM) {
		ESSTYM = eSSTYM;
	}

	public String getBGFRYM() {
		return BGFRYM;
	}

	public void setBGFRYM(String bGFRYM) {
		BGFRYM = bGFRYM;
	}

	public NormZModel getNormzH() {
		return normzH;
	}

	public void setNormzH(NormZModel normzH) {
		this.normzH = normzH;
	}

	public NormZModel getNormZL() {
		return normzL;
	}

	public void setNormZL(NormZModel normZL) {
		this.normzL = normZL;
	}

	public Boolean getIsNormWReliable() {
		return isNormWReliable;
	}

	/**
	 * rsvrFcchb must be set, because NORMZ is read before any branch, but NORMZ only takes part
	 * when both points exist. With neither point set the result is null.
	 */
	public Double getRsvrNORMW() {
		Double normZ = this.getRsvrFcchb().getNORMZ();
		Double w = null;
		if (this.normzH == null && this.normzL != null) {
			this.isNormWReliable = false;
			w = this.normzL.getW();
		} else if (this.normzH != null && this.normzL == null) {
			this.isNormWReliable = false;
			w = this.normzH.getW();
		} else if (this.normzH != null && this.normzL != null) {
			this.isNormWReliable = true;
			// 在normzL与normzH之间按水位线性插值
			Double Slope = (this.normzH.getW() -
					this.normzL.getW()) /
					(this.normzH.getRz() -
							this.normzL.getRz());
			// The slope is NaN when both points share the same Rz and the same W (0/0); the
			// midpoint of the two W values is used then.
			if (Slope.isNaN()) {
				w = (this.normzH.getW() + this.normzL.getW()) / 2;
			} else {
				// Example: normzL (Rz 100, W 50) and normzH (Rz 110, W 70) give a slope of 2, so
				// NORMZ 105 yields (105 − 100) × 2 + 50 = 60. A NORMZ outside the two Rz values
				// extrapolates along the same line.
				w = (normZ - this.normzL.getRz()) * Slope + this.normzL.getW();
			}
		}
		return w;
	}

	public RiverFCCHB getRiverFcchb() {
		return riverFcchb;
	}

	public void setRiverFcchb(RiverFCCHB riverFcchb) {
		this.riverFcchb = riverFcchb;
	}

	public ReservoirFCCHB getRsvrFcchb() {
		return rsvrFcchb;
	}

	public void setRsvrFcchb(ReservoirFCCHB rsvrFcchb) {
		this.rsvrFcchb = rsvrFcchb;
	}

	public List<ReservoirFSRB> getRsvrFsrbs() {
		return rsvrFsrbs;
	}

	public void setRsvrFsrbs(List<ReservoirFSRB> rsvrFsrbs) {
		this.rsvrFsrbs = rsvrFsrbs;
	}

	public Integer getIsFav() {
		return isFav;
	}

	public void setIsFav(Integer isFav) {
		this.isFav = isFav;
	}

	/**
	 * 得到当前站的类型
	 */
	public int getStationType() {
		// Null and any code other than ZQ, RR, ZZ, TT or DD, PP included, fall back to
		// STATION_TYPE_RIVER; the comparison is case-sensitive.
		return STTP == null ? STATION_TYPE_RIVER :
				STTP.equals("ZQ") ? STATION_TYPE_RIVER :
						STTP.equals("RR") ? STATION_TYPE_RESERVOIR :
								STTP.equals("ZZ") ? STATION_TYPE_ZZ :
										STTP.equals("TT") ? STATION_TYPE_TT :
												STTP.equals("DD") ? STATION_TYPE_DD : STATION_TYPE_RIVER;
	}

	/**
	 * Display names returned by getStationTypeString, written as Unicode escapes.
	 */
	public static String TYPE_NAME_ZQ = "\u6c34\u6587\u7ad9";
	public static String TYPE_NAME_ZZ = "\u6c34\u4f4d\u7ad9";
	public static String TYPE_NAME_RR = "\u6c34\u5e93\u7ad9";
	public static String TYPE_NAME_TT = "\u6f6e\u4f4d\u7ad9";
	public static String TYPE_NAME_DD = "\u95f8\u575d\u7ad9";
	public static String TYPE_NAME_PP = "\u96e8\u91cf\u7ad9";
	public static String TYPE_NAME_DP = "\u6cf5\u7ad9";
	public static String TYPE_NAME_UNKNOW = "\u672a\u77e5\u7c7b\u578b";

	/**
	 * 得到当前站类型的中文名称
	 */
	public String getStationTypeString() {
		// Unlike getStationType, this recognises PP, and it maps null or unknown codes to
		// TYPE_NAME_UNKNOW rather than to a river name.
		return STTP == null ? TYPE_NAME_UNKNOW :
				STTP.equals("ZQ") ? TYPE_NAME_ZQ :
						STTP.equals("RR") ? TYPE_NAME_RR :
								STTP.equals("ZZ") ? TYPE_NAME_ZZ :
										STTP.equals("TT") ? TYPE_NAME_TT :
												STTP.equals("DD") ? TYPE_NAME_DD :
														STTP.equals("PP") ? TYPE_NAME_PP : TYPE_NAME_UNKNOW;
	}

	/**
	 * 根据日期找到当前的ReservoirFSRB对象
	 *
	 * @param nowDate 当前日期
	 * @return rsvrFsrbs的元素
	 */
	public ReservoirFSRB getReservoirFSRB(Date nowDate) {
		// Returns null for a null list, an empty list or no match.
		if (this.rsvrFsrbs != null) {
			for (ReservoirFSRB fsrb :
					this.rsvrFsrbs) {

				Date startDate = fsrb.getBeginDate();
				// An entry that lacks either bound matches at once, whatever nowDate is, so it
				// hides every entry after it.
				if (startDate == null) {
					return fsrb;
				}
				Date endDate = fsrb.getEndDate();
				if (endDate == null) {
					return fsrb;
				}
				// Both bounds are exclusive, so a nowDate equal to the begin or end date does not
				// match this entry.
				if (nowDate.after(startDate) && nowDate.before(endDate)) {
					return fsrb;
				}


			}
			return null;
		}
		return null;


	}

	/**
	 * 获取当前日期的FSRB
	 */
	public ReservoirFSRB getCurrentReservoirFSRB() {

		// Same lookup against DateTimeUtil.getNowDate(), so the result depends on when it is
		// called.
		return this.getReservoirFSRB(DateTimeUtil.getNowDate());
	}

	/**
	 * 获取当前FSLTDZvalue{@link com.dalbevex.hydrology.Model.StationDetail.ReservoirFSRB#getFSLTDZ()}
	 */
	public Double getCurrentFSLTDZvalue() {
		ReservoirFSRB reservoirFSRB = getCurrentReservoirFSRB();
		// Callers cannot tell "no current period" apart from a matching entry whose FSLTDZ is
		// null, since both give null.
		return reservoirFSRB != null ? reservoirFSRB.getFSLTDZ() : null;
	}

	/**
	 * 获取当前FSLTDWvalue{@link com.dalbevex.hydrology.Model.StationDetail.ReservoirFSRB#getFSLTDW()}
	 */
	public Double getCurrentFSLTDWvalue() {
		ReservoirFSRB reservoirFSRB = getCurrentReservoirFSRB();
		return reservoirFSRB != null ? reservoirFSRB.getFSLTDW() : null;

	}

	/**
	 * Returns the first entry whose begin or end lies after now; a missing bound counts as not
	 * after now. If none qualifies it returns the first entry, or a new empty ReservoirFSRB when
	 * the list is null or empty. Example: given a period that is already over and a later one
	 * still ahead, the later one is chosen.
	 */
	public ReservoirFSRB getNearestFSRB() {
		Date now = DateTimeUtil.getNowDate();
		ReservoirFSRB resultFRSB = new ReservoirFSRB();
		if (this.rsvrFsrbs != null && this.rsvrFsrbs.size() >= 1) {
			resultFRSB = this.rsvrFsrbs.get(0);
		}

		if (this.rsvrFsrbs != null) {
			for (ReservoirFSRB fsrb :
					this.rsvrFsrbs) {

				// The begin-date test also accepts a period that has not started yet, so the
				// result need not contain now.
				Date beginDate = fsrb.getBeginDate();
				Date endDate = fsrb.getEndDate();
				if ((beginDate != null && now.before(beginDate))
						|| (endDate != null && now.before(endDate))) {
					resultFRSB = fsrb;
					break;
				}

			}
		}
		return resultFRSB;
	}

	/**
	 * 汉字转换为汉语拼音首字母，ASCII字符跳过
	 *
	 * @param chines 汉字
	 * @return 拼音
	 */
	public static String getSpells(String chines) {
		// chines must be non-null. Chars below 128 (ch >> 7 == 0) are dropped, so ASCII letters
		// and digits add nothing; every other char appends the letter from getFirstLetter, if it
		// has one.
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < chines.length(); i++) {
			char ch = chines.charAt(i);
			if (ch >> 7 != 0) {
				Character chFL = getFirstLetter(ch);
				if (chFL != null) {
					buffer.append(String.valueOf(chFL));
				}
			}
		}
		return buffer.toString();
	}

	/**
	 * 获取一个汉字的拼音首字母。 GB码
	 *
	 * @return 拼音
	 */
	public static Character getFirstLetter(char ch) {

		byte[] uniCode = null;
		Character cha = null;

		try {
			uniCode = String.valueOf(ch).getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// Gives null when the JVM lacks the GBK charset.
			return cha;
		}

		// Java bytes are signed, so a GBK lead byte of 0x80 or above reads as negative and passes
		// the <= 0 test. A positive first byte leaves the result null.
		if (uniCode[0] >= 128 || uniCode[0] <= 0) {
			cha = convert(uniCode);
		}
		return cha;
	}

	/**
	 * 取出拼音的首字母
	 *
	 * @return 拼音
	 */
	static char convert(byte[] bytes) {
		// '-' is returned when the computed value falls outside every range in secPosValueList.
		char result = '-';
		int secPosValue = 0;
		int i;
		for (i = 0; i < bytes.length; i++) {
			// Changes the caller's array in place. The subtraction wraps within a signed byte:
			// lead byte 0xB0, stored as -80, becomes -240 and wraps to 16.
			bytes[i] -= GB_SP_DIFF;
		}
		// bytes needs at least two entries. The two shifted bytes combine as first × 100 + second,
		// so 20 and 5 give 2005.
		secPosValue = bytes[0] * 100 + bytes[1];
		for (i = 0; i < 23; i++) {
			// Each half-open range [secPosValueList[i], secPosValueList[i + 1]) maps to
			// firstLetter[i]. The 24 bounds make 23 ranges, one per letter, and i + 1 stays in
			// bounds because i stops at 22.
			if (secPosValue >= secPosValueList[i] && secPosValue < secPosValueList[i + 1]) {
				result = firstLetter[i];
				break;
			}
		}
		return result;
	}

	/**
	 * GB编码字节与区位码之间的差值
	 */
	static final int GB_SP_DIFF = 160;
	/**
	 * 存放各拼音编码在GB表中对应的位置
	 */
	static final int[] secPosValueList = {1601, 1637, 1833, 2078, 2274,
			2302, 2433, 2594, 2787, 3106,
			3212, 3472, 3635, 3722, 3730,
			3858, 4027, 4086, 4390, 4558,
			4684, 4925, 5249, 5600};

	/**
	 * 拼音首字母
	 */
	static final char[] firstLetter = {'a', 'b', 'c', 'd', 'e',
			'f', 'g', 'h', 'j', 'k', 'l', 'm', 'n',
			'o', 'p', 'q', 'r', 's', 't',
			'w', 'x', 'y', 'z'};

	/**
	 * Stored exactly as set; nothing in this class fills it from getSpells.
	 */
	private String stnmSpell;

	public String getStnmSpell() {
		// Substitutes an empty string for any value that YCTool.isStringNull flags.
		return YCTool.isStringNull(stnmSpell) == true ? "" : stnmSpell;
	}

	public void setStnmSpell(String stnmSpell) {
		this.stnmSpell = stnmSpell;
	}
}
