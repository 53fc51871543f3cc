/*
 * notificationStatisticsApi.*: telemetry centres and how many of their stations' reports they
 * received. Tables: "telemetryCenters" (TelemetryCenterModel fields), "telemetryStations" (tcid,
 * stcd, stnm) and "teleMessages" (stcd, item "P" rain or "Z" level, side "SND" sent by the station
 * or "REC" received by the centre, TELTM the reading's time, RSTM when it was sent/received).
 * queryTime picks the readings whose TELTM starts with it ("yyyy-MM-dd HH" a whole hour,
 * "yyyy-MM-dd HH:mm:ss" one time). A station counts as received when the centre received at
 * least one of its readings of that time.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class TelemetryApi {
	public static void register(StubServer s) {
		s.api("notificationStatisticsApi.getTelemetryCenters", c -> {
			JSONObject conditions = new JSONObject();
			conditions.put("orders", new JSONArray().fluentAdd("displayOrder"));
			return wrap("telemetryCenters", Tables.query("telemetryCenters", conditions));
		});
		s.api("notificationStatisticsApi.getTelemetryStations", c -> wrap("telemetryStations", stations(c.params.getInteger("tcid"))));
		s.api("notificationStatisticsApi.getCountOfTeleReceivedOnTCs", c -> {
			String time = queryTime(c);
			JSONArray statistics = new JSONArray();
			for (Object o : Tables.rows("telemetryCenters")) {
				int tcid = ((JSONObject) o).getIntValue("tcid");
				JSONArray sts = stations(tcid);
				int received = 0;
				for (Object st : sts)
					received += messages(((JSONObject) st).getString("stcd"), "REC", null, time).isEmpty() ? 0 : 1;
				JSONObject row = new JSONObject(true);
				row.put("tcid", tcid);
				row.put("statisticsNum", String.valueOf(received));
				row.put("total", String.valueOf(sts.size()));
				statistics.add(row);
			}
			return wrap("statistics", statistics);
		});
		s.api("notificationStatisticsApi.getTSDetialOfTC", c -> {
			String time = queryTime(c);
			JSONArray out = new JSONArray();
			for (Object o : stations(c.params.getInteger("tcid"))) {
				JSONObject st = (JSONObject) o;
				JSONObject row = new JSONObject(true);
				row.put("stcd", st.getString("stcd"));
				row.put("itemKw", st.getString("stnm"));
				for (String side : new String[]{"REC", "SND"}) {
					JSONObject items = new JSONObject(true);
					for (String item : new String[]{"P", "Z"}) {
						JSONArray m = messages(st.getString("stcd"), side, item, time);
						if (!m.isEmpty()) {
							JSONObject t = new JSONObject(true);
							t.put("TELTM", m.getJSONObject(0).getString("TELTM"));
							t.put("RSTM", m.getJSONObject(0).getString("RSTM"));
							items.put(item, t);
						}
					}
					row.put(side, items);
				}
				out.add(row);
			}
			return wrap("stations", out);
		});
	}

	private static String queryTime(StubServer.Call c) throws StubServer.Fail {
		String t = c.params.getString("queryTime");
		if (t == null || t.trim().isEmpty())
			throw new StubServer.Fail("请选择统计时间");
		return t.trim();
	}

	private static JSONArray stations(Integer tcid) throws StubServer.Fail {
		if (tcid == null || Tables.find("telemetryCenters", "tcid", tcid) == null)
			throw new StubServer.Fail("遥测中心不存在");
		JSONObject conditions = new JSONObject();
		conditions.put("criterias", new JSONObject().fluentPut("tcid", tcid));
		return Tables.query("telemetryStations", conditions);
	}

	/** The station's messages of a side (and item, when given) whose TELTM starts with time, earliest RSTM first. */
	private static JSONArray messages(String stcd, String side, String item, String time) {
		JSONObject criterias = new JSONObject().fluentPut("stcd", stcd).fluentPut("side", side).fluentPut("TELTM_8", time + "%");
		if (item != null)
			criterias.put("item", item);
		JSONObject conditions = new JSONObject();
		conditions.put("criterias", criterias);
		conditions.put("orders", new JSONArray().fluentAdd("RSTM"));
		return Tables.query("teleMessages", conditions);
	}

	private static JSONObject wrap(String key, JSONArray list) {
		JSONObject out = new JSONObject(true);
		out.put(key, list);
		return out;
	}
}
