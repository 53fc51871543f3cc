/*
 * The flood overview (水情综述) and its rain-station lists, plus what the overview loads beside them.
 * Tables: "rainStations" (stcd, stnm, hnnm, rvnm, bsnm), "sTPPTNR" (STCD, TM, DRP: rainfall of
 * the period ending at TM; the station pages read the same rows), "riverStations" (stcd, stnm, rvnm, sttp, wrz warning, grz guarantee,
 * obhtz highest level on record), "riverReadings" (stcd, tm, z, q), "rsvrStations" (stcd, stnm,
 * sttp, fsltdz flood-limit level), "rsvrReadings" (stcd, tm, rz, inq, otq), "pptnProducts" (mode,
 * kind "products" or "mproducts", tm, url) and the consult files of "sYSCONSULTFILE" (FTYPE, FTM
 * yyyy-MM-dd, IDX, HTMLNAME, ...).
 * A window is startTime < tm <= endTime ("yyyy-MM-dd HH:mm:ss"). Without one, realTimeQuery uses
 * the app's own default rule on the latest reading of the "rainStations": the end is the next full
 * hour after it, the start 08:00 of that day (of the day before when the end is before noon).
 * - accountApi.realTimeQuery: rain gauges (aCount), reporting ones (yCount), ones with rain
 *   (yRainCount), per-level counts rs [{sid, number}] of the six levels (sid 1..6: [0.1,10) [10,25)
 *   [25,50) [50,100) [100,250) [250,∞) mm of summed drp), the heaviest-rain station; river stations
 *   whose peak level in the window reaches the record (rh), passes the guarantee (rg) or the warning
 *   level (rw), upz being the peak's excess; reservoirs whose peak passes the flood limit (rc), and
 *   among them those whose latest reading releases more than flows in (rcF); drange is last
 *   minus first rz.
 * - accountApi.queryRainDetail: stations of level sid with their totals, largest first; paged by
 *   pageNumber (20 a page) when sent. accountApi.queryRainDetailAll: every station with rain, paged
 *   by pageSize/pageNumber.
 * - productImageApi.getRealtimePPTNProduct: products of the mode whose ctime is in the window
 *   (startTime/entTime; without them the latest of each kind), newest first. Rows filter on tm;
 *   ctime is sent as the 24-character text of the day ending at tm ("2026年12月15日08时至12月16日08时").
 * - sYSCONSULTFILEApi.getMonthCount (days of a month having files of ftype: [{day yyyyMMdd, count}]),
 *   query4MapList (generic conditions, rows grouped by keys) and getDefault (the same for the
 *   latest FTM that matches).
 * - hotspotApi.queryHotspotWithFC: the stations (table "stations", every type, with their flood-control
 *   tables) of key-station group hgid in table "hotspot" (hid, hgid, stcd), ordered by hid.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FloodApi {
	private static final double[] LEVELS = {0.1, 10, 25, 50, 100, 250};
	private static final int PAGE_SIZE = 20;

	public static void register(StubServer s) {
		s.api("accountApi.realTimeQuery", c -> summary(window(c.params, "endTime")));
		s.api("accountApi.queryRainDetail", c -> {
			int sid = c.params.getIntValue("sid");
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject r : rainTotals(window(c.params, "endTime")))
				if (level(r.getDoubleValue("dp")) == sid)
					list.add(r);
			Integer page = c.params.getInteger("pageNumber");
			return page == null ? list : Tables.page(list, PAGE_SIZE, page);
		});
		s.api("accountApi.queryRainDetailAll", c -> {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject r : rainTotals(window(c.params, "endTime")))
				if (level(r.getDoubleValue("dp")) > 0)
					list.add(r);
			Integer size = c.params.getInteger("pageSize"), page = c.params.getInteger("pageNumber");
			return size == null || page == null ? list : Tables.page(list, size, page);
		});
		s.api("productImageApi.getRealtimePPTNProduct", c -> {
			String from = c.params.getString("startTime"), to = c.params.getString("entTime");
			boolean all = from == null || to == null;
			JSONObject out = new JSONObject(true);
			for (String kind : new String[]{"products", "mproducts"}) {
				List<JSONObject> list = new ArrayList<JSONObject>();
				for (Object o : Tables.rows("pptnProducts")) {
					JSONObject p = (JSONObject) o;
					String t = p.getString("tm");
					if (kind.equals(p.getString("kind")) && Tables.compare(p.get("mode"), c.params.get("mode")) == 0
							&& (all || t.compareTo(from) >= 0 && t.compareTo(to) <= 0))
						list.add(Tables.copy(p));
				}
				list.sort((a, b) -> b.getString("tm").compareTo(a.getString("tm")));
				for (JSONObject p : list)
					p.put("ctime", ctimeText(p.getString("tm")));
				out.put(kind, all && list.size() > 1 ? list.subList(0, 1) : list);
			}
			out.put("startTime", from);
			out.put("endTime", to);
			return out;
		});
		s.api("sYSCONSULTFILEApi.getMonthCount", c -> {
			String month = c.params.getString("month"), ftype = c.params.getString("ftype");
			Map<String, Integer> days = new java.util.TreeMap<String, Integer>();
			for (Object o : Tables.rows("sYSCONSULTFILE")) {
				JSONObject f = (JSONObject) o;
				String ftm = f.getString("FTM");
				if (ftm != null && month != null && ftm.startsWith(month) && (ftype == null || ftype.equals(f.getString("FTYPE"))))
					days.merge(ftm.substring(0, 10).replace("-", ""), 1, Integer::sum);
			}
			JSONArray out = new JSONArray();
			for (Map.Entry<String, Integer> d : days.entrySet()) {
				JSONObject g = new JSONObject(true);
				g.put("day", d.getKey());
				g.put("count", d.getValue());
				out.add(g);
			}
			return out;
		});
		s.api("sYSCONSULTFILEApi.query4MapList", c -> {
			JSONObject cond = c.params.getJSONObject("conditions");
			return Tables.groupBy(Tables.query("sYSCONSULTFILE", cond), cond == null ? null : cond.getJSONArray("keys"), true);
		});
		s.api("sYSCONSULTFILEApi.getDefault", c -> {
			JSONObject cond = c.params.getJSONObject("conditions");
			JSONArray rows = Tables.query("sYSCONSULTFILE", cond), latest = new JSONArray();
			String last = null;
			for (Object o : rows) {
				String ftm = ((JSONObject) o).getString("FTM");
				if (ftm != null && (last == null || ftm.compareTo(last) > 0))
					last = ftm;
			}
			for (Object o : rows)
				if (last != null && last.equals(((JSONObject) o).getString("FTM")))
					latest.add(o);
			return Tables.groupBy(latest, cond == null ? null : cond.getJSONArray("keys"), true);
		});
		s.api("hotspotApi.queryHotspotWithFC", c -> {
			JSONArray out = new JSONArray();
			for (Object o : Tables.rows("hotspot")) {
				JSONObject h = (JSONObject) o, st = Tables.find("stations", "STCD", h.get("stcd"));
				if (st == null || Tables.compare(h.get("hgid"), c.params.get("hgid")) != 0)
					continue;
				JSONObject m = Tables.copy(st);
				m.put("orderNumber", h.get("hid"));
				out.add(m);
			}
			return out;
		});
	}

	/** [start, end] from the params, or the default window on the latest rain reading. */
	private static String[] window(JSONObject params, String endKey) throws Exception {
		String from = params.getString("startTime"), to = params.getString(endKey);
		if (from != null && !from.isEmpty() && to != null && !to.isEmpty())
			return new String[]{from, to};
		String latest = AreaRainApi.latestReading(null, null);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar c = Calendar.getInstance();
		if (latest != null)
			c.setTime(f.parse(latest));
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.add(Calendar.HOUR_OF_DAY, 1);
		String end = f.format(c.getTime());
		if (c.get(Calendar.HOUR_OF_DAY) < 12)
			c.add(Calendar.DATE, -1);
		c.set(Calendar.HOUR_OF_DAY, 8);
		return new String[]{f.format(c.getTime()), end};
	}

	private static boolean in(String tm, String[] w) {
		return tm != null && tm.compareTo(w[0]) > 0 && tm.compareTo(w[1]) <= 0;
	}

	/** 0 for no rain, else the level sid. */
	private static int level(double dp) {
		int sid = 0;
		for (int i = 0; i < LEVELS.length; i++)
			if (dp >= LEVELS[i] - 1e-9)
				sid = i + 1;
		return sid;
	}

	private static double round(double v) {
		return new BigDecimal(v).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	/** Each rain gauge that reported in the window with its total dp, largest first. */
	private static List<JSONObject> rainTotals(String[] w) {
		Map<String, Double> sums = new LinkedHashMap<String, Double>();
		for (Object o : Tables.rows("sTPPTNR")) {
			JSONObject r = (JSONObject) o;
			if (in(r.getString("TM"), w))
				sums.merge(r.getString("STCD"), r.getDoubleValue("DRP"), Double::sum);
		}
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : Tables.rows("rainStations")) {
			JSONObject st = (JSONObject) o;
			Double dp = sums.get(st.getString("stcd"));
			if (dp == null)
				continue;
			JSONObject m = new JSONObject(true);
			for (String k : new String[]{"stcd", "stnm", "hnnm", "rvnm"})
				m.put(k, st.getString(k));
			m.put("dp", round(dp));
			out.add(m);
		}
		out.sort((a, b) -> Double.compare(b.getDoubleValue("dp"), a.getDoubleValue("dp")));
		return out;
	}

	/** The window's readings of one station, in time order. */
	private static List<JSONObject> readings(String table, String stcd, String[] w) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : Tables.rows(table)) {
			JSONObject r = (JSONObject) o;
			if (stcd.equals(r.getString("stcd")) && in(r.getString("tm"), w))
				out.add(r);
		}
		out.sort((a, b) -> a.getString("tm").compareTo(b.getString("tm")));
		return out;
	}

	private static JSONObject peak(List<JSONObject> rs, String field) {
		JSONObject best = null;
		for (JSONObject r : rs)
			if (r.get(field) != null && (best == null || r.getDoubleValue(field) > best.getDoubleValue(field)))
				best = r;
		return best;
	}

	private static JSONObject summary(String[] w) {
		JSONObject out = new JSONObject(true);
		out.put("startTime", w[0]);
		out.put("endTime", w[1]);
		String count = null;
		for (Object o : Tables.rows("sTPPTNR")) {
			String tm = ((JSONObject) o).getString("TM");
			if (in(tm, w) && (count == null || tm.compareTo(count) > 0))
				count = tm;
		}
		out.put("countTime", count == null ? w[1] : count);

		List<JSONObject> rain = rainTotals(w);
		int[] perLevel = new int[LEVELS.length + 1];
		for (JSONObject r : rain)
			perLevel[level(r.getDoubleValue("dp"))]++;
		out.put("aCount", Tables.rows("rainStations").size());
		out.put("yCount", rain.size());
		out.put("yRainCount", rain.size() - perLevel[0]);
		JSONArray rs = new JSONArray();
		for (int sid = 1; sid <= LEVELS.length; sid++) {
			JSONObject l = new JSONObject(true);
			l.put("sid", sid);
			l.put("number", perLevel[sid]);
			rs.add(l);
		}
		out.put("rs", rs);
		if (!rain.isEmpty() && level(rain.get(0).getDoubleValue("dp")) > 0) {
			JSONObject max = rain.get(0), st = Tables.find("rainStations", "stcd", max.getString("stcd"));
			out.put("yRainMaxStcd", max.getString("stcd"));
			out.put("yRainMaxStnm", max.getString("stnm"));
			out.put("yRainMaxHnnm", max.getString("hnnm"));
			out.put("yRainMaxRvnm", max.getString("rvnm"));
			out.put("yRainMaxBsnm", st.getString("bsnm"));
			out.put("yRainMaxDrp", max.getDouble("dp"));
		}

		JSONArray rh = new JSONArray(), rg = new JSONArray(), rw = new JSONArray();
		for (Object o : Tables.rows("riverStations")) {
			JSONObject st = (JSONObject) o;
			JSONObject p = peak(readings("riverReadings", st.getString("stcd"), w), "z");
			if (p == null)
				continue;
			double z = p.getDoubleValue("z");
			String[] keys = {"obhtz", "grz", "wrz"};
			JSONArray[] lists = {rh, rg, rw};
			for (int i = 0; i < keys.length; i++) {
				Double limit = st.getDouble(keys[i]);
				if (limit == null || (i == 0 ? z < limit : z <= limit))
					continue;
				JSONObject m = new JSONObject(true);
				m.put("stcd", st.getString("stcd"));
				m.put("stnm", st.getString("stnm"));
				m.put("tm", p.getString("tm"));
				m.put("z", z);
				m.put("q", p.getDouble("q"));
				m.put("upz", round(z - limit));
				lists[i].add(m);
			}
		}
		out.put("sRiverCount", Tables.rows("riverStations").size());
		out.put("sRiverHighestCount", rh.size());
		out.put("rh", rh);
		out.put("sRiverGuaranteeCount", rg.size());
		out.put("rg", rg);
		out.put("sRiverWarningCount", rw.size());
		out.put("rw", rw);

		JSONArray rc = new JSONArray(), rcF = new JSONArray();
		for (Object o : Tables.rows("rsvrStations")) {
			JSONObject st = (JSONObject) o;
			List<JSONObject> rsv = readings("rsvrReadings", st.getString("stcd"), w);
			JSONObject p = peak(rsv, "rz");
			Double limit = st.getDouble("fsltdz");
			if (p == null || limit == null || p.getDoubleValue("rz") <= limit)
				continue;
			JSONObject m = new JSONObject(true);
			m.put("stcd", st.getString("stcd"));
			m.put("stnm", st.getString("stnm"));
			m.put("tm", p.getString("tm"));
			m.put("rz", p.getDouble("rz"));
			m.put("drange", String.valueOf(round(rsv.get(rsv.size() - 1).getDoubleValue("rz") - rsv.get(0).getDoubleValue("rz"))));
			m.put("inq", p.getDouble("inq"));
			m.put("otq", p.getDouble("otq"));
			m.put("upz", round(p.getDoubleValue("rz") - limit));
			rc.add(m);
			JSONObject last = rsv.get(rsv.size() - 1);
			if (last.getDoubleValue("otq") > last.getDoubleValue("inq"))
				rcF.add(m);
		}
		out.put("sRsvrCount", Tables.rows("rsvrStations").size());
		out.put("sRsvrControlCount", rc.size());
		out.put("rc", rc);
		out.put("sRsvrControlCountF", rcF.size());
		out.put("rcF", rcF);
		return out;
	}

	private static String ctimeText(String tm) throws Exception {
		java.util.Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(tm);
		java.util.Date start = new java.util.Date(end.getTime() - 24 * 3600 * 1000L);
		return new SimpleDateFormat("yyyy年MM月dd日HH时").format(start) + "至" + new SimpleDateFormat("MM月dd日HH时").format(end);
	}
}
