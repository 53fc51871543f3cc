/*
 * Rain intensity, 30-year averages, station comparison groups and the stations' scheme (approval)
 * files. Tables: "sTPPTNR" (STCD, TM, DRP: rain of the period ending at TM), "hISTORYTHIRTY"
 * (STCD, TM in the reference year 2016, Z, Q or RZ, INQ, OTQ: the 30-year averages of each day),
 * "stGroup" (ID, NAME, stcds: comma separated codes), "sTSCHEMEFILE" (STCD, FTYPE, UPTIME,
 * FILENAME, url) and "stations", "sTRIVERR", "sTRSVRR".
 * - rainningApi.countRFIT {STCD, STTM, EDTM}: for 1, 3, 6, 12 and 24 hours the largest rain of
 *   such a span in STTM < TM <= EDTM (spans ending at a reading) and when it ended:
 *   {COLUMNs:[3 titles], COUNT:[{DATA:[span, mm, end "MM-dd HH:mm" or "-"]}...]}.
 * - hISTORYTHIRTYApi.query: the generic conditions; " hISTORYTHIRTYApi.queryList" (the app sends
 *   the leading space): {LIST:[stations having averages]}.
 * - stGroupApi.getCSGsExist {STCD}: {exist:1|0}; getCSGsBySTCD {STCD}: {stgroup:[groups holding
 *   it]}; getCSGData {ID, STTM, EDTM}: {sttm, entm, data:[{stcd, stnm, rdata:[readings in the
 *   range, Z/Q; a reservoir's RZ/INQ also as Z/Q]}]}.
 * - sTSCHEMEFILEApi.query, query4MapList: the generic conditions; fetchAll: {sts_with_scheme:
 *   [stations having files]}. The files themselves are served by Fallback (placeholder PDFs).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.LinkedHashSet;
import java.util.Set;

public class HistoryApi {

	public static void register(StubServer s) {
		s.api("rainningApi.countRFIT", c -> {
			String stcd = c.params.getString("STCD"), from = c.params.getString("STTM"), to = c.params.getString("EDTM");
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			JSONArray rain = new JSONArray();
			for (Object o : Tables.rows("sTPPTNR")) {
				JSONObject r = (JSONObject) o;
				String tm = r.getString("TM");
				if (String.valueOf(stcd).equals(r.getString("STCD")) && tm != null && (from == null || tm.compareTo(from) > 0)
						&& (to == null || tm.compareTo(to) <= 0))
					rain.add(r);
			}
			JSONArray count = new JSONArray();
			for (int h : new int[]{1, 3, 6, 12, 24}) {
				double best = -1;
				String at = "-";
				for (Object e : rain) {
					long end = f.parse(((JSONObject) e).getString("TM")).getTime();
					String lo = f.format(end - h * 3600000L), hi = ((JSONObject) e).getString("TM");
					double sum = 0;
					for (Object o : rain) {
						String tm = ((JSONObject) o).getString("TM");
						if (tm.compareTo(lo) > 0 && tm.compareTo(hi) <= 0)
							sum += ((JSONObject) o).getDoubleValue("DRP");
					}
					if (sum > best) {
						best = sum;
						at = hi.substring(5, 16);
					}
				}
				JSONObject row = new JSONObject(true);
				row.put("DATA", new JSONArray().fluentAdd(h + "小时").fluentAdd(String.format("%.1f", Math.max(0, best))).fluentAdd(at));
				count.add(row);
			}
			JSONObject out = new JSONObject(true);
			out.put("COLUMNs", new JSONArray().fluentAdd("时段").fluentAdd("最大雨量(mm)").fluentAdd("结束时间"));
			out.put("COUNT", count);
			return out;
		});
		s.api("hISTORYTHIRTYApi.query", c -> Tables.query("hISTORYTHIRTY", c.params.getJSONObject("conditions")));
		s.api(" hISTORYTHIRTYApi.queryList", c -> wrap("LIST", stationsIn("hISTORYTHIRTY")));
		s.api("stGroupApi.getCSGsExist", c -> {
			JSONObject out = new JSONObject(true);
			out.put("exist", groupsOf(c.params.getString("STCD")).isEmpty() ? 0 : 1);
			return out;
		});
		s.api("stGroupApi.getCSGsBySTCD", c -> wrap("stgroup", groupsOf(c.params.getString("STCD"))));
		s.api("stGroupApi.getCSGData", c -> {
			JSONObject g = Tables.find("stGroup", "ID", c.params.getInteger("ID"));
			if (g == null)
				throw new StubServer.Fail("站点组不存在");
			String from = c.params.getString("STTM"), to = c.params.getString("EDTM");
			JSONArray data = new JSONArray();
			for (String code : g.getString("stcds").split(",")) {
				JSONObject st = Tables.find("stations", "STCD", code.trim()), item = new JSONObject(true);
				boolean rsvr = st != null && "RR".equals(st.getString("STTP"));
				JSONObject crit = new JSONObject(true), cond = new JSONObject(true);
				crit.put("STCD", code.trim());
				crit.put("TM_12", new JSONArray().fluentAdd(from).fluentAdd(to));
				cond.put("criterias", crit);
				cond.put("orders", new JSONArray().fluentAdd("TM"));
				JSONArray rdata = Tables.query(rsvr ? "sTRSVRR" : "sTRIVERR", cond);
				for (Object o : rdata)
					if (rsvr) {
						((JSONObject) o).put("Z", ((JSONObject) o).get("RZ"));
						((JSONObject) o).put("Q", ((JSONObject) o).get("INQ"));
					}
				item.put("stcd", code.trim());
				item.put("stnm", st == null ? "" : st.getString("STNM"));
				item.put("rdata", rdata);
				data.add(item);
			}
			JSONObject out = new JSONObject(true);
			out.put("sttm", from);
			out.put("entm", to);
			out.put("data", data);
			return out;
		});
		s.api("sTSCHEMEFILEApi.query", c -> Tables.query("sTSCHEMEFILE", c.params.getJSONObject("conditions")));
		s.api("sTSCHEMEFILEApi.query4MapList", c -> {
			JSONObject cond = c.params.getJSONObject("conditions");
			return Tables.groupBy(Tables.query("sTSCHEMEFILE", cond), cond == null ? null : cond.getJSONArray("keys"), true);
		});
		s.api("sTSCHEMEFILEApi.fetchAll", c -> wrap("sts_with_scheme", stationsIn("sTSCHEMEFILE")));
	}

	private static JSONObject wrap(String key, Object value) {
		JSONObject out = new JSONObject(true);
		out.put(key, value);
		return out;
	}

	/** The stations (as the app's StationBaseModel) that have rows in the table, in table order. */
	private static JSONArray stationsIn(String table) {
		Set<String> codes = new LinkedHashSet<String>();
		for (Object o : Tables.rows(table))
			codes.add(((JSONObject) o).getString("STCD"));
		JSONArray out = new JSONArray();
		for (String code : codes) {
			JSONObject st = Tables.find("stations", "STCD", code), b = new JSONObject(true);
			if (st == null)
				continue;
			for (String k : new String[]{"STCD", "STNM", "STTP", "RVNM", "HNNM", "LGTD", "LTTD"})
				b.put(k.toLowerCase(), st.get(k));
			out.add(b);
		}
		return out;
	}

	private static JSONArray groupsOf(String stcd) {
		JSONArray out = new JSONArray();
		for (Object o : Tables.rows("stGroup"))
			for (String code : ((JSONObject) o).getString("stcds").split(","))
				if (code.trim().equals(stcd)) {
					out.add(Tables.copy((JSONObject) o));
					break;
				}
		return out;
	}
}
