/*
 * Warnings, flood-limit excess, key (hotspot) stations, hydrological events, reservoir storage by
 * river group and the forecast tables.
 * A station is over a level when its LATEST reading (any time) exceeds that level.
 * - warningApi.queryWarningRiver / queryWarningRsvr: river stations of "riverStations" whose latest
 *   "riverReadings" z passes wrz, reservoirs of "rsvrStations" whose latest rz passes fsltdz; keyed
 *   by STCD as the app's item model (STCD, STNM, STTP, RVNM, TM, Z, Q, WRZ, riverFcchb / RZ, INQ,
 *   OTQ, FSLTDZ, rsvrFsrbs: the one level all year).
 * - stationApi.exceedTheFloodStation (PROVINCE optional, PAGENO 1-based, 20 a page): the same
 *   over-level stations, river and reservoir, as {data: [{stcd, stnm, sttp, province, hnnm, rvhm,
 *   fsltdz (the level passed), tm, rz (the reading), disz (the excess), rtype}]}; province and hnnm
 *   from table "stationAreas" (stcd, province, hnnm). exceedTheFloodStationProvinces: [{province,
 *   count}] of those stations.
 * - hotspotApi.queryHotspot (hgid): rows of table "hotspot" (hid, hgid, stcd). queryHotspotRiverR /
 *   queryHotspotRsvrR (hgid, all when null): the latest sTRIVERR / sTRSVRR reading of each hotspot
 *   station of that type, keyed by STCD.
 * - hydrologicalEventApi.getHydrologicalEvents (the public events, newest heTime first) and
 *   getHydrologicalEventsHis (all of them), paged by pageSize/pageNumber, as {hydrologicalEvents,
 *   total}; rows of "hydrologicalEvent". getHydrologicalEventHTMLContent (heid): {heid, title,
 *   content}. GET api.example/swjapp/hydrologicalEvent/<heid>.html shows the event as a page.
 * - stationApi.getSswfList: the river groups of table "sswf" (zone "sy" upstream / "zxy" lower,
 *   hnnm, sts) as {sy: [{hnnm, sts}], zxy: [...]}.
 * - accountApi.getRiverNormWDF / getRiverFsltdWDF (TM): per river group, the summed storage W of its
 *   reservoirs at TM (sTRSVRR), or the summed excess of W over the flood-limit storage FSLTDW of the
 *   period holding TM (stations' rsvrFsrbs), as {TITLE, RVS: [{HNNM, W}]}.
 * - sTFORECASTFApi.getLastSDate (UNITNAME, FYMDH): the unit's forecast base times (those up to FYMDH
 *   when given), newest first. getDetail (UNITNAME, FYMDH): per station of that forecast {stcd, stnm,
 *   sttp, wrz, grz, obhtz, fzZ/fzQ (the forecast peak), ybDateZ/ybDateQ ([{z|q, tm}])}, from
 *   "sTFORECASTF" and the stations' riverFcchb.
 * - sTFORECASTFApi.getDzqjyyb / getYsqjyyb (sttm): the rainfall forecast table of kind "dz" / "ys"
 *   from "rainForecastTables" (kind, tm, data: "dz" [{no, rgnm, datas: [{fw, qxz, qxz_ys}], ljyl:
 *   {d, ys}}], "ys" [{rgcdt, rgnm, datas: [{rn, bgcolor}]}]) whose date is the latest at or before
 *   sttm's date (the latest of all without sttm).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class HotspotWarningApi {
	static final int PAGE_SIZE = 20;

	public static void register(StubServer s) {
		s.api("warningApi.queryWarningRiver", c -> keyed(over(true)));
		s.api("warningApi.queryWarningRsvr", c -> keyed(over(false)));
		s.api("stationApi.exceedTheFloodStation", c -> {
			String province = c.params.getString("PROVINCE");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject e : exceed())
				if (province == null || province.isEmpty() || province.equals(e.getString("province")))
					list.add(e);
			Integer page = c.params.getInteger("PAGENO");
			JSONObject out = new JSONObject(true);
			out.put("data", page == null ? list : Tables.page(list, PAGE_SIZE, page));
			return out;
		});
		s.api("stationApi.exceedTheFloodStationProvinces", c -> {
			Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			for (JSONObject e : exceed())
				counts.merge(e.getString("province"), 1, Integer::sum);
			JSONArray out = new JSONArray();
			for (Map.Entry<String, Integer> p : counts.entrySet()) {
				JSONObject m = new JSONObject(true);
				m.put("province", p.getKey());
				m.put("count", String.valueOf(p.getValue()));
				out.add(m);
			}
			return out;
		});

		s.api("hotspotApi.queryHotspot", c -> Tables.query("hotspot", crit("hgid", c.params.get("hgid"))));
		s.api("hotspotApi.queryHotspotRiverR", c -> hotspotReadings(c.params.get("hgid"), "sTRIVERR"));
		s.api("hotspotApi.queryHotspotRsvrR", c -> hotspotReadings(c.params.get("hgid"), "sTRSVRR"));

		s.api("hydrologicalEventApi.getHydrologicalEvents", c -> events(c.params, true));
		s.api("hydrologicalEventApi.getHydrologicalEventsHis", c -> events(c.params, false));
		s.api("hydrologicalEventApi.getHydrologicalEventHTMLContent", c -> {
			JSONObject e = Tables.find("hydrologicalEvent", "heid", c.params.get("heid"));
			if (e == null)
				throw new StubServer.Fail("水文事件不存在");
			JSONObject out = new JSONObject(true);
			out.put("heid", e.get("heid"));
			out.put("title", e.get("title"));
			out.put("content", e.get("content"));
			return out;
		});
		s.route("api.example", "/swjapp/hydrologicalEvent/", req -> {
			String id = req.path.replaceAll(".*/", "").replace(".html", "");
			JSONObject e = Tables.find("hydrologicalEvent", "heid", id);
			if (e == null)
				return StubServer.Reply.text(404, "text/html; charset=utf-8", "<html><body>无此事件</body></html>");
			return StubServer.Reply.text(200, "text/html; charset=utf-8", "<html><head><title>" + e.getString("title")
					+ "</title></head><body><h3>" + e.getString("title") + "</h3><p>" + e.getString("heTime") + "</p><p>"
					+ e.getString("content") + "</p></body></html>");
		});

		s.api("stationApi.getSswfList", c -> {
			JSONObject out = new JSONObject(true);
			out.put("sy", new JSONArray());
			out.put("zxy", new JSONArray());
			for (Object o : Tables.rows("sswf")) {
				JSONObject g = (JSONObject) o, m = new JSONObject(true);
				m.put("hnnm", g.get("hnnm"));
				m.put("sts", g.get("sts"));
				out.getJSONArray("zxy".equals(g.getString("zone")) ? "zxy" : "sy").add(m);
			}
			return out;
		});
		s.api("accountApi.getRiverNormWDF", c -> storage(c.params.getString("TM"), false));
		s.api("accountApi.getRiverFsltdWDF", c -> storage(c.params.getString("TM"), true));

		s.api("sTFORECASTFApi.getLastSDate", c -> {
			String unit = c.params.getString("UNITNAME"), before = c.params.getString("FYMDH");
			TreeSet<String> times = new TreeSet<String>();
			for (Object o : Tables.rows("sTFORECASTF")) {
				JSONObject r = (JSONObject) o;
				String t = r.getString("FYMDH");
				if (t != null && (unit == null || unit.equals(r.getString("UNITNAME")))
						&& (before == null || before.isEmpty() || t.compareTo(before) <= 0))
					times.add(t);
			}
			return new JSONArray(new ArrayList<Object>(times.descendingSet()));
		});
		s.api("sTFORECASTFApi.getDetail", c -> {
			JSONObject crit = crit("UNITNAME", c.params.get("UNITNAME"));
			crit.getJSONObject("criterias").put("FYMDH", c.params.get("FYMDH"));
			crit.put("orders", JSONArray.parseArray("[\"STCD\",\"YMDH\"]"));
			Map<String, JSONObject> byStation = new LinkedHashMap<String, JSONObject>();
			for (Object o : Tables.query("sTFORECASTF", crit)) {
				JSONObject r = (JSONObject) o;
				JSONObject m = byStation.get(r.getString("STCD"));
				if (m == null) {
					JSONObject st = Tables.find("stations", "STCD", r.get("STCD"));
					JSONObject fc = st == null ? null : st.getJSONObject("riverFcchb");
					m = new JSONObject(true);
					m.put("stcd", r.get("STCD"));
					m.put("stnm", st == null ? r.get("STCD") : st.get("STNM"));
					m.put("sttp", st == null ? "ZQ" : st.get("STTP"));
					if (fc != null) {
						m.put("wrz", fc.get("WRZ"));
						m.put("grz", fc.get("GRZ"));
						m.put("obhtz", fc.get("OBHTZ"));
					}
					m.put("ybDateZ", new JSONArray());
					m.put("ybDateQ", new JSONArray());
					byStation.put(r.getString("STCD"), m);
				}
				for (String k : new String[]{"Z", "Q"}) {
					if (r.get(k) == null)
						continue;
					JSONObject fz = new JSONObject(true);
					fz.put(k.toLowerCase(), r.get(k));
					fz.put("tm", r.get("YMDH"));
					m.getJSONArray("ybDate" + k).add(fz);
					JSONObject peak = m.getJSONObject("fz" + k);
					if (peak == null || r.getDoubleValue(k) > peak.getDoubleValue(k.toLowerCase()))
						m.put("fz" + k, fz);
				}
			}
			return new JSONArray(new ArrayList<Object>(byStation.values()));
		});
		s.api("sTFORECASTFApi.getDzqjyyb", c -> rainTable("dz", c.params.getString("sttm")));
		s.api("sTFORECASTFApi.getYsqjyyb", c -> rainTable("ys", c.params.getString("sttm")));
	}

	private static JSONObject crit(String field, Object value) {
		JSONObject cond = new JSONObject(), crit = new JSONObject();
		if (value != null)
			crit.put(field, value);
		cond.put("criterias", crit);
		return cond;
	}

	/** The newest reading of a station in a table (field names given), or null. */
	private static JSONObject latest(String table, String codeField, String timeField, Object code) {
		JSONObject best = null;
		for (Object o : Tables.rows(table)) {
			JSONObject r = (JSONObject) o;
			if (Tables.compare(r.get(codeField), code) == 0 && r.getString(timeField) != null
					&& (best == null || r.getString(timeField).compareTo(best.getString(timeField)) > 0))
				best = r;
		}
		return best;
	}

	private static double round(double v) {
		return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/** River stations over wrz or reservoirs over fsltdz by their latest reading, as item models. */
	private static List<JSONObject> over(boolean river) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : Tables.rows(river ? "riverStations" : "rsvrStations")) {
			JSONObject st = (JSONObject) o;
			JSONObject r = latest(river ? "riverReadings" : "rsvrReadings", "stcd", "tm", st.get("stcd"));
			Double limit = st.getDouble(river ? "wrz" : "fsltdz");
			String f = river ? "z" : "rz";
			if (r == null || limit == null || r.get(f) == null || r.getDoubleValue(f) <= limit)
				continue;
			JSONObject m = new JSONObject(true);
			m.put("STCD", st.get("stcd"));
			m.put("STNM", st.get("stnm"));
			m.put("STTP", st.get("sttp"));
			m.put("RVNM", st.get("rvnm"));
			m.put("TM", r.get("tm"));
			if (river) {
				m.put("Z", r.get("z"));
				m.put("Q", r.get("q"));
				m.put("WRZ", limit);
				m.put("GRZ", st.get("grz"));
				JSONObject fc = new JSONObject(true);
				fc.put("STCD", st.get("stcd"));
				fc.put("WRZ", limit);
				fc.put("GRZ", st.get("grz"));
				fc.put("OBHTZ", st.get("obhtz"));
				m.put("riverFcchb", fc);
			} else {
				m.put("RZ", r.get("rz"));
				m.put("INQ", r.get("inq"));
				m.put("OTQ", r.get("otq"));
				m.put("FSLTDZ", limit);
				JSONObject fs = new JSONObject(true);
				fs.put("STCD", st.get("stcd"));
				fs.put("BGMD", "0101");
				fs.put("EDMD", "1231");
				fs.put("FSLTDZ", limit);
				JSONArray fsrbs = new JSONArray();
				fsrbs.add(fs);
				m.put("rsvrFsrbs", fsrbs);
			}
			out.add(m);
		}
		return out;
	}

	private static JSONObject keyed(List<JSONObject> list) {
		JSONObject out = new JSONObject(true);
		for (JSONObject m : list)
			out.put(m.getString("STCD"), m);
		return out;
	}

	private static List<JSONObject> exceed() {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (boolean river : new boolean[]{true, false})
			for (JSONObject m : over(river)) {
				JSONObject area = Tables.find("stationAreas", "stcd", m.get("STCD"));
				double value = m.getDoubleValue(river ? "Z" : "RZ"), limit = m.getDoubleValue(river ? "WRZ" : "FSLTDZ");
				JSONObject e = new JSONObject(true);
				e.put("stcd", m.get("STCD"));
				e.put("stnm", m.get("STNM"));
				e.put("sttp", m.get("STTP"));
				e.put("province", area == null ? "" : area.get("province"));
				e.put("hnnm", area == null ? "" : area.get("hnnm"));
				e.put("rvhm", m.get("RVNM"));
				e.put("fsltdz", String.valueOf(limit));
				e.put("tm", m.get("TM"));
				e.put("rz", String.valueOf(value));
				e.put("disz", String.valueOf(round(value - limit)));
				e.put("rtype", river ? "1" : "2");
				out.add(e);
			}
		return out;
	}

	private static JSONObject hotspotReadings(Object hgid, String table) {
		JSONObject out = new JSONObject(true);
		for (Object o : Tables.rows("hotspot")) {
			JSONObject h = (JSONObject) o;
			if (hgid != null && Tables.compare(hgid, h.get("hgid")) != 0)
				continue;
			JSONObject r = latest(table, "STCD", "TM", h.get("stcd"));
			if (r != null)
				out.put(r.getString("STCD"), Tables.copy(r));
		}
		return out;
	}

	private static JSONObject events(JSONObject params, boolean current) {
		JSONObject cond = crit("isDelete", 0);
		if (current)
			cond.getJSONObject("criterias").put("isPublic", 1);
		cond.put("orders", JSONArray.parseArray("[\"heTime_1\",\"heid_1\"]"));
		JSONArray rows = Tables.query("hydrologicalEvent", cond);
		Integer size = params.getInteger("pageSize"), page = params.getInteger("pageNumber");
		JSONObject out = new JSONObject(true);
		out.put("total", rows.size());
		out.put("hydrologicalEvents", size == null || page == null ? rows : Tables.page(rows, size, page));
		return out;
	}

	private static JSONObject storage(String tm, boolean overLimit) {
		JSONObject out = new JSONObject(true);
		out.put("TITLE", overLimit ? "超汛限库容(万m³)" : "蓄水量(万m³)");
		JSONArray rvs = new JSONArray();
		String mmdd = tm == null || tm.length() < 10 ? "" : tm.substring(5, 7) + tm.substring(8, 10);
		for (Object o : Tables.rows("sswf")) {
			JSONObject g = (JSONObject) o;
			double sum = 0;
			for (Object code : g.getJSONArray("sts")) {
				JSONObject r = null;
				for (Object x : Tables.rows("sTRSVRR"))
					if (Tables.compare(((JSONObject) x).get("STCD"), code) == 0 && tm != null && tm.equals(((JSONObject) x).getString("TM")))
						r = (JSONObject) x;
				if (r == null || r.get("W") == null)
					continue;
				double w = r.getDoubleValue("W");
				if (overLimit) {
					JSONObject st = Tables.find("stations", "STCD", code);
					JSONArray periods = st == null ? null : st.getJSONArray("rsvrFsrbs");
					Double limit = null;
					for (Object p : periods == null ? new JSONArray() : periods) {
						JSONObject f = (JSONObject) p;
						if (mmdd.compareTo(f.getString("BGMD")) >= 0 && mmdd.compareTo(f.getString("EDMD")) <= 0)
							limit = f.getDouble("FSLTDW");
					}
					w = limit == null ? 0 : Math.max(0, w - limit);
				}
				sum += w;
			}
			JSONObject m = new JSONObject(true);
			m.put("HNNM", g.get("hnnm"));
			m.put("W", String.valueOf(round(sum)));
			rvs.add(m);
		}
		out.put("RVS", rvs);
		return out;
	}

	private static JSONObject rainTable(String kind, String sttm) {
		String day = sttm == null || sttm.length() < 10 ? null : sttm.substring(0, 10);
		JSONObject best = null;
		for (Object o : Tables.rows("rainForecastTables")) {
			JSONObject t = (JSONObject) o;
			String tm = t.getString("tm");
			if (kind.equals(t.getString("kind")) && (day == null || tm.substring(0, 10).compareTo(day) <= 0)
					&& (best == null || tm.compareTo(best.getString("tm")) > 0))
				best = t;
		}
		JSONObject out = new JSONObject(true);
		out.put("tm", best == null ? (day == null ? null : day + " 08:00:00") : best.get("tm"));
		out.put("data", best == null ? new JSONArray() : Tables.copy(best).get("data"));
		return out;
	}
}
