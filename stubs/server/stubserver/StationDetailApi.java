/*
 * One station's detail screens: measured series, forecasts, curves and the rain graph.
 * Tables: "sTRIVERR" (STCD, TM, Z, Q, WPTN, optional MSQMT/MSQNM), "sTRSVRR" (STCD, TM, RZ, INQ,
 * OTQ, W, RWPTN), "sTPPTNR" (STCD, TM, DRP: rain of the period ending at TM), "sTTIDER" (STCD, TM,
 * TDZ, AIRP, TDPTN), "sTWASR" (STCD, TM, UPZ, DWZ, TGTQ), "sTPUMPR" (STCD, TM, PPUPZ, PPDWZ, PMPQ),
 * "sTSEDR" (STCD, TM, s), "sTTMPR" (STCD, TM, ATMP, WTMP), "sTZVARLB" (STCD, PTNO, MSTM, RZ, W:
 * storage curves), "stations" (STCD, riverFcchb: the reference levels), "sTFORECASTF" (STCD,
 * UNITNAME, FYMDH issue time, YMDH, Z, Q) and "zqRelation" (STCD, BGTM, PTNO, Z, Q: stage-discharge
 * lines).
 * - <X>Api.query (PPTNR, TIDER, WASR, ZVARLB, RIVERR, RSVRR): the generic conditions over the table
 *   of X. <X>Api.getDataFnm (RIVERR, RSVRR, PUMPR, SEDR, TMPR): the same, keeping the readings
 *   whose minute of the day is a multiple of N (1 keeps all, 60 the whole hours).
 * - sTRVFCCHBApi.fetch {data:{STCD}}: the river station's reference levels (its riverFcchb).
 * - sTFORECASTFApi.query4MapList: forecast rows grouped by the conditions' keys;
 *   getForecastsAvaliable {STCD}: the station's forecasts (one per issue time and unit), the newest
 *   active and given in full as defaultForecast; getForecast {STCD, UNITNAME, FYMDH}: its points.
 * - stationApi.getZQRLExist {STCD}: {exist: 1|0}; getZQRLbySTCD {STCD, latest}: {lines:[{BGTM,
 *   nodes:[{PTNO,Z,Q}]}]}, newest first, only the newest when latest is 1.
 * - GET 203.0.113.10/Service1.svc/GetRainForeGraph?stcd&st&et&dt: the rain of the gauge summed
 *   per dt minutes from st to et ("yyyy-MM-dd HH:mm"): {"HQ":[mm...],"TM":["yyyy/MM/dd HH:mm:ss"
 *   end of each period...]}.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StationDetailApi {
	/** Tables named after their interfaces: the first six answer query, the last five getDataFnm. */
	private static final String[] SERIES = {"sTPPTNR", "sTTIDER", "sTWASR", "sTZVARLB", "sTRIVERR", "sTRSVRR", "sTPUMPR",
			"sTSEDR", "sTTMPR"};

	public static void register(StubServer s) {
		for (int i = 0; i < SERIES.length; i++) {
			final String table = SERIES[i];
			if (i < 6)
				s.api(table + "Api.query", c -> Tables.query(table, c.params.getJSONObject("conditions")));
			if (i >= 4)
				s.api(table + "Api.getDataFnm", c -> {
					int n = Math.max(1, c.params.getIntValue("N"));
					JSONArray out = new JSONArray();
					for (Object o : Tables.query(table, c.params.getJSONObject("conditions"))) {
						String tm = ((JSONObject) o).getString("TM");
						if (tm != null && tm.length() >= 16 && (Integer.parseInt(tm.substring(11, 13)) * 60 + Integer.parseInt(tm.substring(14, 16))) % n == 0)
							out.add(o);
					}
					return out;
				});
		}
		s.api("sTRVFCCHBApi.fetch", c -> {
			JSONObject data = c.params.getJSONObject("data");
			String stcd = data == null ? null : data.getString("STCD");
			JSONObject st = stcd == null ? null : Tables.find("stations", "STCD", stcd);
			if (st == null || st.getJSONObject("riverFcchb") == null)
				throw new StubServer.Fail("该站没有参考水位");
			return Tables.copy(st.getJSONObject("riverFcchb"));
		});
		s.api("sTFORECASTFApi.query4MapList", c -> {
			JSONObject cond = c.params.getJSONObject("conditions");
			return Tables.groupBy(Tables.query("sTFORECASTF", cond), cond == null ? null : cond.getJSONArray("keys"), true);
		});
		s.api("sTFORECASTFApi.getForecastsAvaliable", c -> {
			// issue time + unit -> points, newest issue first
			TreeMap<String, JSONArray> runs = forecasts(c.params.getString("STCD"), null, null);
			JSONArray list = new JSONArray();
			JSONObject def = null;
			for (Map.Entry<String, JSONArray> e : runs.descendingMap().entrySet()) {
				JSONObject first = e.getValue().getJSONObject(0), f = new JSONObject(true);
				f.put("fymdh", first.getString("FYMDH"));
				f.put("unitname", first.getString("UNITNAME"));
				f.put("active", list.isEmpty() ? 1 : 0);
				if (def == null) {
					def = new JSONObject(true);
					def.putAll(f);
					def.remove("active");
					def.put("forecastdata", points(e.getValue()));
				}
				list.add(f);
			}
			JSONObject out = new JSONObject(true);
			out.put("defaultForecast", def);
			out.put("forecasts", list);
			return out;
		});
		s.api("sTFORECASTFApi.getForecast", c -> {
			JSONObject p = c.params, out = new JSONObject(true);
			TreeMap<String, JSONArray> runs = forecasts(p.getString("STCD"), p.getString("UNITNAME"), p.getString("FYMDH"));
			out.put("fymdh", p.getString("FYMDH"));
			out.put("unitname", p.getString("UNITNAME"));
			out.put("forecastdata", runs.isEmpty() ? new JSONArray() : points(runs.firstEntry().getValue()));
			return out;
		});
		s.api("stationApi.getZQRLExist", c -> {
			JSONObject out = new JSONObject(true);
			out.put("exist", zqLines(c.params.getString("STCD")).isEmpty() ? 0 : 1);
			return out;
		});
		s.api("stationApi.getZQRLbySTCD", c -> {
			TreeMap<String, JSONArray> lines = zqLines(c.params.getString("STCD"));
			if (lines.isEmpty())
				throw new StubServer.Fail("水流关系曲线数据不存在");
			JSONArray out = new JSONArray();
			for (Map.Entry<String, JSONArray> e : lines.descendingMap().entrySet()) {
				if (c.params.getIntValue("latest") == 1 && !out.isEmpty())
					break;
				JSONObject line = new JSONObject(true);
				line.put("BGTM", e.getKey());
				line.put("nodes", e.getValue());
				out.add(line);
			}
			JSONObject data = new JSONObject(true);
			data.put("lines", out);
			return data;
		});
		s.route("203.0.113.10", "/Service1.svc/GetRainForeGraph", req -> {
			SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm"), full = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"),
					out = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String stcd = req.query.get("stcd");
			long dt = Math.max(1, Long.parseLong(req.query.getOrDefault("dt", "60"))) * 60000L;
			Date st = in.parse(req.query.get("st")), et = in.parse(req.query.get("et"));
			List<String[]> rain = new ArrayList<String[]>();
			for (Object o : Tables.rows("sTPPTNR")) {
				JSONObject r = (JSONObject) o;
				if (String.valueOf(stcd).equals(r.getString("STCD")) && r.get("DRP") != null)
					rain.add(new String[]{r.getString("TM"), r.getString("DRP")});
			}
			JSONArray hq = new JSONArray(), tm = new JSONArray();
			for (long t = st.getTime() + dt; t <= et.getTime(); t += dt) {
				String from = full.format(new Date(t - dt)), to = full.format(new Date(t));
				BigDecimal sum = BigDecimal.ZERO;
				for (String[] r : rain)
					if (r[0].compareTo(from) > 0 && r[0].compareTo(to) <= 0)
						sum = sum.add(new BigDecimal(r[1]));
				hq.add(sum.setScale(1, RoundingMode.HALF_UP).doubleValue());
				tm.add(out.format(new Date(t)));
			}
			JSONObject body = new JSONObject(true);
			body.put("HQ", hq);
			body.put("TM", tm);
			return StubServer.Reply.json(body);
		});
	}

	/** The station's forecast points by "FYMDH,UNITNAME" (filtered by unit and issue time when given), in YMDH order. */
	private static TreeMap<String, JSONArray> forecasts(String stcd, String unit, String fymdh) {
		JSONObject crit = new JSONObject(true), cond = new JSONObject(true);
		crit.put("STCD", stcd);
		if (unit != null)
			crit.put("UNITNAME", unit);
		if (fymdh != null)
			crit.put("FYMDH", fymdh);
		cond.put("criterias", crit);
		cond.put("orders", JSONArray.parseArray("[\"YMDH\"]"));
		TreeMap<String, JSONArray> runs = new TreeMap<String, JSONArray>();
		for (Object o : Tables.query("sTFORECASTF", cond)) {
			JSONObject r = (JSONObject) o;
			runs.computeIfAbsent(r.getString("FYMDH") + "," + r.getString("UNITNAME"), k -> new JSONArray()).add(r);
		}
		return runs;
	}

	private static JSONArray points(JSONArray rows) {
		JSONArray out = new JSONArray();
		for (Object o : rows) {
			JSONObject r = (JSONObject) o, p = new JSONObject(true);
			p.put("TM", r.getString("YMDH"));
			p.put("YMDH", r.getString("YMDH"));
			p.put("Z", r.get("Z"));
			p.put("Q", r.get("Q"));
			out.add(p);
		}
		return out;
	}

	/** The station's stage-discharge points by line start time BGTM, in point order (values as text). */
	private static TreeMap<String, JSONArray> zqLines(String stcd) {
		TreeMap<String, JSONArray> lines = new TreeMap<String, JSONArray>();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : Tables.rows("zqRelation"))
			if (String.valueOf(stcd).equals(((JSONObject) o).getString("STCD")))
				rows.add((JSONObject) o);
		rows.sort((a, b) -> Tables.compare(a.get("PTNO"), b.get("PTNO")));
		for (JSONObject r : rows) {
			JSONObject node = new JSONObject(true);
			for (String k : new String[]{"PTNO", "Z", "Q"})
				node.put(k, r.getString(k));
			lines.computeIfAbsent(r.getString("BGTM"), k -> new JSONArray()).add(node);
		}
		return lines;
	}
}
