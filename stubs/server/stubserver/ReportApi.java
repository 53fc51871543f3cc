/*
 * submittedApi.* (data reports and their review) and chReportApi.* (water information records of
 * the user's authorised stations).
 * Tables: "reportCenters" (tcid, tcnm, uid, enabled, spid: one row per centre a user may report to),
 * "reportTmsts" (the report stations of each centre: TCID, STCD, STNM, STTP, STTPNM, ITEMs with
 * ITEMNM and RPTP), "reportRecords" (rrid, rpid, rptp, rvst -1 pending / 0 refused / 1 passed,
 * stcd, stnm, sttp, smnt, smtm, smuid, smunm, rvnt, rvtm, rvuid, rvunm and the filed values under
 * reportData), "reportAuthSt" (uid, stcd, stnm, sttp, chtype: comma-separated record types) and
 * "chReportRecords" (stcd, chtype, tm, data: the values of one record).
 * getReportRecord: actor 1 = the caller's own filings, actor 2 = filings of stations in the
 * caller's centres (to review); rvst is an array of states (empty = all); newest first, paged.
 * getRecordListPage pages a station's records of one type, newest first, PAGE_SIZE a page, as a
 * table (titles + rows of texts, the time first).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReportApi {
	static final int PAGE_SIZE = 5;
	/** Table columns of each record type: title -> data key (the time comes first). */
	static final Map<String, String[][]> COLUMNS = new LinkedHashMap<String, String[][]>();

	static {
		COLUMNS.put("PPTN", new String[][]{{"时间", "tm"}, {"时段降水量", "drp"}, {"时段长", "intv"}, {"降水历时", "pdr"}, {"日降水量", "dyp"}, {"天气", "wth"}});
		COLUMNS.put("RIVER", new String[][]{{"时间", "tm"}, {"水位", "z"}, {"流量", "q"}, {"断面面积", "xsa"}, {"水势", "wptn"}});
		COLUMNS.put("RSVR", new String[][]{{"时间", "tm"}, {"库上水位", "rz"}, {"入库流量", "inq"}, {"出库流量", "otq"}, {"蓄水量", "w"}});
		COLUMNS.put("WAS", new String[][]{{"时间", "tm"}, {"闸上水位", "upz"}, {"闸下水位", "dwz"}, {"过闸流量", "tgtq"}});
		COLUMNS.put("GATE", new String[][]{{"时间", "tm"}, {"设备类型", "eqptp"}, {"设备号", "eqpno"}, {"开启孔数", "gtopnum"}, {"开启高度", "gtophgt"}, {"过闸流量", "gtq"}});
		COLUMNS.put("PUMP", new String[][]{{"时间", "tm"}, {"站上水位", "ppupz"}, {"站下水位", "ppdwz"}, {"抽水流量", "pmpq"}});
		COLUMNS.put("SED", new String[][]{{"时间", "tm"}, {"含沙量", "s"}});
		COLUMNS.put("TMP", new String[][]{{"时间", "tm"}, {"气温", "atmp"}, {"水温", "wtmp"}});
	}

	public static void register(StubServer s) {
		s.api("submittedApi.getPermittedTelemetryCenter", c -> {
			JSONArray out = new JSONArray();
			for (Object o : centers(c.requireUser()))
				out.add(o);
			return out;
		});
		s.api("submittedApi.getTMSTs", c -> {
			c.requireUser();
			JSONArray out = new JSONArray();
			for (Object o : Tables.rows("reportTmsts"))
				if (String.valueOf(((JSONObject) o).get("TCID")).equals(c.params.getString("tcid")))
					out.add(Tables.copy((JSONObject) o));
			return out;
		});
		s.api("submittedApi.getReportRecord", c -> {
			JSONObject u = c.requireUser();
			int actor = c.params.getIntValue("actor");
			JSONArray rvst = c.params.getJSONArray("rvst");
			List<String> reviewable = new ArrayList<String>();
			for (Object ce : centers(u))
				for (Object t : Tables.rows("reportTmsts"))
					if (String.valueOf(((JSONObject) t).get("TCID")).equals(((JSONObject) ce).getString("tcid")))
						reviewable.add(((JSONObject) t).getString("STCD"));
			List<JSONObject> hits = new ArrayList<JSONObject>();
			for (Object o : Tables.rows("reportRecords")) {
				JSONObject r = (JSONObject) o;
				boolean mine = actor == 1 ? u.getString("uid").equals(r.getString("smuid")) : reviewable.contains(r.getString("stcd"));
				if (mine && (rvst == null || rvst.isEmpty() || rvst.contains(r.getInteger("rvst"))))
					hits.add(r);
			}
			hits.sort((a, b) -> String.valueOf(b.getString("smtm")).compareTo(String.valueOf(a.getString("smtm"))));
			Integer size = c.params.getInteger("pageSize"), page = c.params.getInteger("PageNumber");
			if (size != null && page != null)
				hits = Tables.page(hits, size, page);
			JSONArray out = new JSONArray();
			for (JSONObject r : hits) {
				JSONObject v = Tables.copy(r);
				v.remove("reportData");
				out.add(v);
			}
			return out;
		});
		s.api("submittedApi.getReportData", c -> {
			c.requireUser();
			JSONObject r = Tables.find("reportRecords", "rpid", c.params.getInteger("rpid"));
			if (r == null)
				throw new StubServer.Fail("报送记录不存在");
			JSONObject out = new JSONObject(true);
			JSONObject data = r.getJSONObject("reportData");
			if (data != null)
				for (String k : data.keySet())
					out.put(k.toLowerCase(), data.get(k));
			return out;
		});
		s.api("submittedApi.putReportRecord", c -> {
			JSONObject u = c.requireUser();
			String stcd = c.params.getString("stcd");
			if (stcd == null || stcd.isEmpty())
				throw new StubServer.Fail("请选择测站");
			if (c.params.getInteger("rptp") == null)
				throw new StubServer.Fail("请选择报汛项目");
			JSONObject data = c.params.getJSONObject("reportData");
			if (data == null || data.getString("TM") == null)
				throw new StubServer.Fail("请填写报送时间");
			if (data.getString("TM").compareTo(now()) > 0)
				throw new StubServer.Fail("报送时间不能超出当前时间");
			JSONObject r = new JSONObject(true);
			r.put("rpid", nextId("rpid"));
			for (String k : new String[]{"rptp", "stcd", "stnm", "sttp", "smnt"})
				r.put(k, c.params.get(k));
			r.put("rvst", -1);
			r.put("smtm", now());
			r.put("smuid", u.getInteger("uid"));
			r.put("smunm", u.getString("userName"));
			r.put("reportData", data);
			return Tables.insert("reportRecords", r, "rrid").getInteger("rrid");
		});
		s.api("submittedApi.putReportReview", c -> {
			JSONObject u = c.requireUser();
			JSONObject r = Tables.find("reportRecords", "rrid", c.params.getInteger("rrid"));
			if (r == null)
				throw new StubServer.Fail("报送记录不存在");
			if (r.getIntValue("rvst") != -1)
				throw new StubServer.Fail("该报送已审核");
			int rvst = c.params.getIntValue("rvst");
			if (rvst != 0 && rvst != 1)
				throw new StubServer.Fail("请选定审核结论");
			r.put("rvst", rvst);
			r.put("rvnt", c.params.getString("rvnt"));
			r.put("rvtm", now());
			r.put("rvuid", u.getString("uid"));
			r.put("rvunm", u.getString("userName"));
			return null;
		});

		s.api("chReportApi.getAuthSt", c -> {
			JSONObject u = c.requireUser();
			JSONArray out = new JSONArray();
			for (Object o : Tables.rows("reportAuthSt"))
				if (u.getString("uid").equals(((JSONObject) o).getString("uid"))) {
					JSONObject v = Tables.copy((JSONObject) o);
					v.remove("uid");
					out.add(v);
				}
			return out;
		});
		s.api("chReportApi.getRecordListPage", c -> {
			c.requireUser();
			String chtype = c.params.getString("chtype");
			String[][] cols = COLUMNS.get(chtype);
			if (cols == null)
				throw new StubServer.Fail("未知的报送类型");
			List<JSONObject> hits = new ArrayList<JSONObject>();
			for (Object o : Tables.rows("chReportRecords")) {
				JSONObject r = (JSONObject) o;
				if (chtype.equals(r.getString("chtype")) && String.valueOf(c.params.getString("stcd")).equals(r.getString("stcd")))
					hits.add(r);
			}
			hits.sort((a, b) -> b.getString("tm").compareTo(a.getString("tm")));
			JSONObject out = new JSONObject(true);
			JSONArray titles = new JSONArray(), datas = new JSONArray();
			for (String[] col : cols)
				titles.add(col[0]);
			for (JSONObject r : Tables.page(hits, PAGE_SIZE, Math.max(1, c.params.getIntValue("pageNo")))) {
				JSONArray row = new JSONArray();
				for (String[] col : cols)
					row.add(col[1].equals("tm") ? r.getString("tm") : r.getJSONObject("data").getString(col[1]));
				datas.add(row);
			}
			out.put("titles", titles);
			out.put("datas", datas);
			return out;
		});
		s.api("chReportApi.getRecordData", c -> {
			c.requireUser();
			JSONObject r = record(c.params);
			if (r == null)
				throw new StubServer.Fail("记录不存在");
			JSONObject out = Tables.copy(r.getJSONObject("data"));
			out.put("stcd", r.getString("stcd"));
			out.put("tm", r.getString("tm"));
			return out;
		});
		s.api("chReportApi.putRecordData", c -> {
			JSONObject u = c.requireUser();
			String stcd = c.params.getString("stcd"), chtype = c.params.getString("chtype"), tm = c.params.getString("tm");
			JSONObject auth = null;
			for (Object o : Tables.rows("reportAuthSt")) {
				JSONObject a = (JSONObject) o;
				if (u.getString("uid").equals(a.getString("uid")) && a.getString("stcd").equals(stcd))
					auth = a;
			}
			if (auth == null || chtype == null || !Arrays.asList(auth.getString("chtype").split(",")).contains(chtype))
				throw new StubServer.Fail("无权报送该测站的此类数据");
			if (tm == null || tm.isEmpty())
				throw new StubServer.Fail("请选择报送时间");
			if (tm.compareTo(now()) > 0)
				throw new StubServer.Fail("报送时间不能超出当前时间");
			JSONObject data = c.params.getJSONObject("data");
			data = data == null ? new JSONObject(true) : data;
			data.remove("tm");
			data.remove("stcd");
			JSONObject r = record(c.params);
			if (r == null) {
				r = new JSONObject(true);
				r.put("stcd", stcd);
				r.put("chtype", chtype);
				r.put("tm", tm);
				Tables.insert("chReportRecords", r, null);
			}
			r.put("data", data);
			return null;
		});
		s.api("chReportApi.delRecordData", c -> {
			c.requireUser();
			JSONObject r = record(c.params);
			if (r == null || !Tables.rows("chReportRecords").remove(r))
				throw new StubServer.Fail("记录不存在");
			return null;
		});
	}

	private static JSONArray centers(JSONObject u) {
		JSONArray out = new JSONArray();
		for (Object o : Tables.rows("reportCenters"))
			if (u.getString("uid").equals(((JSONObject) o).getString("uid")))
				out.add(Tables.copy((JSONObject) o));
		return out;
	}

	private static JSONObject record(JSONObject p) {
		for (Object o : Tables.rows("chReportRecords")) {
			JSONObject r = (JSONObject) o;
			if (r.getString("stcd").equals(p.getString("stcd")) && r.getString("chtype").equals(p.getString("chtype")) && r.getString("tm").equals(p.getString("tm")))
				return r;
		}
		return null;
	}

	private static long nextId(String field) {
		long max = 0;
		for (Object o : Tables.rows("reportRecords"))
			max = Math.max(max, ((JSONObject) o).getLongValue(field));
		return max + 1;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
