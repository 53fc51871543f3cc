/*
 * The latest readings the station lists show: <table>Api.query4Map over the reading tables
 * sTRIVERR (STCD, TM, Z, Q, WPTN), sTRSVRR (RZ, INQ, OTQ, W, RWPTN), sTTIDER (TDZ, AIRP, TDPTN),
 * sTWASR (UPZ, DWZ, TGTQ, SUPWPTN, SDWWPTN) and sTPUMPR (PPUPZ, PPDWZ, PMPQ): the generic
 * conditions (STCD_7 codes, TM_12 window, orders TM_1) grouped by the keys, first row of each key,
 * so the newest reading of each station in the window.
 * sTPPTNRApi.queryRainDetail (stcds, startTime, endTime): the rainfall of each requested station
 * in startTime < TM <= endTime, summed from table sTPPTNR (STCD, TM, DRP), keyed by STCD as
 * {STCD, STNM, dp}; 0 for a known station without rain.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ReadingMapApi {

	public static void register(StubServer s) {
		for (final String table : new String[] {"sTRIVERR", "sTRSVRR", "sTTIDER", "sTWASR", "sTPUMPR"})
			s.api(table + "Api.query4Map", c -> {
				JSONObject cond = c.params.getJSONObject("conditions");
				return Tables.groupBy(Tables.query(table, cond), cond == null ? null : cond.getJSONArray("keys"), false);
			});
		s.api("sTPPTNRApi.queryRainDetail", c -> {
			String from = c.params.getString("startTime"), to = c.params.getString("endTime");
			JSONArray codes = c.params.getJSONArray("stcds");
			JSONObject out = new JSONObject(true);
			for (Object code : codes == null ? new JSONArray() : codes) {
				JSONObject st = Tables.find("stations", "STCD", code);
				if (st == null)
					continue;
				double sum = 0;
				for (Object o : Tables.rows("sTPPTNR")) {
					JSONObject r = (JSONObject) o;
					String tm = r.getString("TM");
					if (st.getString("STCD").equals(r.getString("STCD")) && tm != null
							&& (from == null || tm.compareTo(from) > 0) && (to == null || tm.compareTo(to) <= 0))
						sum += r.getDoubleValue("DRP");
				}
				JSONObject m = new JSONObject(true);
				m.put("STCD", st.getString("STCD"));
				m.put("STNM", st.getString("STNM"));
				m.put("dp", Math.round(sum * 10) / 10.0);
				out.put(st.getString("STCD"), m);
			}
			return out;
		});
	}
}
