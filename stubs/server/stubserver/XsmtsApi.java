/*
 * wRApi cross-section (断面) interfaces: search, info, compliance, flow series and monthly
 * statistics. Tables: "xsSections" (xsid, xsnm, stcd, rvnm, addvnm, data_type, limit_qrt,
 * limit_qda and the XSInfoModel fields) and "xsFlows" (xsid, TM, Z, Q: instantaneous readings).
 * A reading meets its limit when its value is at least the limit; the value is Q, or Z for a
 * level-only section (data_type "1"). Daily averages are the mean of a day's readings, judged
 * against limit_qda. Statistics cover the month asked for (tm "yyyy-MM"; without tm the month of
 * the latest reading), its days up to the day of the latest reading in the data.
 * "wRApi.XSMTSCountRvDa  " is registered with the two trailing spaces the app sends.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Answers each section request from the in-memory tables "xsSections" and "xsFlows": section()
 * finds the section, flows() gathers its readings in time order, daily() folds them into per-day
 * means, and value() picks Q or Z by level(). "Today" is the day of the latest reading of any
 * section (today()), so default months, the default series window and the missing-day ranges
 * follow the data, not the clock. Timestamps are filtered and sorted as text, which matches time
 * order only because every TM keeps the fixed TM pattern. Responses are insertion-ordered
 * JSONObjects whose counts and totals go out as strings.
 */
public class XsmtsApi {
	static final DateTimeFormatter TM = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	/**
	 * Page size of XSSearch results; the client sends only the page number.
	 */
	static final int PAGE_SIZE = 10;

	public static void register(StubServer s) {
		s.api("wRApi.XSSearch", c -> {
			// A missing keyword becomes empty, and an empty keyword matches every section.
			String kw = c.params.getString("kw") == null ? "" : c.params.getString("kw").trim();
			List<JSONObject> hits = new ArrayList<JSONObject>();
			for (Object o : Tables.rows("xsSections")) {
				JSONObject x = (JSONObject) o;
				if (kw.isEmpty() || x.getString("xsnm").contains(kw) || x.getString("stcd").contains(kw)) {
					JSONObject row = new JSONObject(true);
					for (String k : new String[]{"xsid", "stcd", "xsnm", "rvnm", "addvnm"})
						row.put(k, x.get(k));
					hits.add(row);
				}
			}
			// A missing, zero or negative pagenumber reads as 0 or less, so it is raised to page
			// 1.
			int page = Math.max(1, c.params.getIntValue("pagenumber"));
			JSONObject out = new JSONObject(true);
			out.put("pagenumber", String.valueOf(page));
			out.put("pagesize", String.valueOf(PAGE_SIZE));
			// total counts every hit, not only those on the requested page.
			out.put("total", String.valueOf(hits.size()));
			out.put("xslist", Tables.page(hits, PAGE_SIZE, page));
			return out;
		});
		s.api("wRApi.XSInfo", c -> Tables.copy(section(c.params.getString("xsid"))));
		s.api("wRApi.XSMTS", c -> {
			JSONObject x = section(c.params.getString("xsid"));
			List<JSONObject> flows = flows(x.getString("xsid"), null, null);
			JSONObject cond = new JSONObject(true);
			cond.put("stdesc", x.getString("stdesc"));
			cond.put("limit_qrt", x.getDouble("limit_qrt"));
			cond.put("limit_qda", x.getDouble("limit_qda"));
			JSONArray factors = new JSONArray();
			// Without any reading ismts is empty rather than "0", so the app can tell no data from
			// a failure.
			if (flows.isEmpty()) {
				cond.put("ismts", "");
				cond.put("unmts_desc", "暂无流量数据");
			} else {
				// the latest day: its daily average and its latest reading
				JSONObject last = flows.get(flows.size() - 1);
				String day = last.getString("TM").substring(0, 10);
				// The map always has this key, because the latest reading itself falls on that
				// day.
				double avg = daily(x, flows).get(day);
				String unit = level(x) ? "m" : "m³/s";
				String name = level(x) ? "水位" : "流量";
				// Strict comparison: a mean equal to the limit meets it, e.g. limit_qda 5.0 and
				// mean 5.0 add no factor.
				if (avg < x.getDoubleValue("limit_qda"))
					factors.add(factor(x, "日均" + name, avg, x.getDoubleValue("limit_qda"), unit, day));
				if (value(x, last) < x.getDoubleValue("limit_qrt"))
					factors.add(factor(x, "瞬时" + name, value(x, last), x.getDoubleValue("limit_qrt"), unit, last.getString("TM")));
				// "1" only when neither the daily mean nor the latest reading fell below its
				// limit.
				cond.put("ismts", factors.isEmpty() ? "1" : "0");
				cond.put("unmts_desc", factors.isEmpty() ? day + "达标" : day + "未达标");
			}
			cond.put("data", factors);
			JSONObject out = new JSONObject(true);
			out.put("xsid", x.getString("xsid"));
			out.put("condition", cond);
			return out;
		});
		s.api("wRApi.XSDataQ", c -> series(c, false));
		s.api("wRApi.XSDataQDA", c -> series(c, true));
		s.api("wRApi.XsNullDateList", c -> {
			JSONObject x = section(c.params.getString("xsid"));
			// date() gives null for a value shorter than ten characters, so both ends must carry a
			// full date.
			LocalDate from = date(c.params.getString("sttm")), to = date(c.params.getString("edtm"));
			if (from == null || to == null)
				throw new StubServer.Fail("请选择时间段");
			JSONArray list = new JSONArray();
			for (LocalDate d : noDataDays(x, from, to)) {
				JSONObject e = new JSONObject(true);
				e.put("xsid", x.getString("xsid"));
				e.put("xsnm", x.getString("xsnm"));
				e.put("tm", d.toString());
				list.add(e);
			}
			JSONObject out = new JSONObject(true);
			out.put("list", list);
			return out;
		});
		// Each section is judged three separate ways for the month, so one section may appear in
		// several of the lists.
		s.api("wRApi.XSMTSCountDefV2", c -> {
			LocalDate[] m = month(c.params.getString("tm"));
			JSONObject out = new JSONObject(true);
			String[] cols = {"断面名称", "所属河流", "未达标次数", "最小值"};
			JSONArray rw = new JSONArray(), da = new JSONArray(), none = new JSONArray();
			for (Object o : Tables.rows("xsSections")) {
				JSONObject x = (JSONObject) o;
				List<JSONObject> flows = flows(x.getString("xsid"), m[0], m[1]);
				int failRw = 0;
				Double minRw = null, minDa = null;
				for (JSONObject f : flows) {
					failRw += value(x, f) < x.getDoubleValue("limit_qrt") ? 1 : 0;
					// The minimum runs over all of the month's readings, not only the failing
					// ones; it stays null when there are none.
					minRw = minRw == null ? value(x, f) : Math.min(minRw, value(x, f));
				}
				int failDa = 0;
				for (double avg : daily(x, flows).values()) {
					failDa += avg < x.getDoubleValue("limit_qda") ? 1 : 0;
					minDa = minDa == null ? avg : Math.min(minDa, avg);
				}
				if (failRw > 0)
					rw.add(record(x, "isMts", "0", x.getString("rvnm"), failRw + "次", fmt(minRw)));
				if (failDa > 0)
					da.add(record(x, "isMts", "0", x.getString("rvnm"), failDa + "天", fmt(minDa)));
				// Missing days stop at today(), so days after the latest reading in the data do
				// not count as missing.
				int missing = noDataDays(x, m[0], m[1]).size();
				if (missing > 0)
					none.add(record(x, "isMts", "1", x.getString("rvnm"), missing + "天"));
			}
			// xstotal counts every section, while the three counts below count only sections
			// listed for at least one failure or missing day.
			out.put("xstotal", String.valueOf(Tables.rows("xsSections").size()));
			out.put("xsnmts_rw", String.valueOf(rw.size()));
			out.put("xsnmts_da", String.valueOf(da.size()));
			out.put("xsnmts_null", String.valueOf(none.size()));
			out.put("list_rw", table(Arrays.asList(cols), rw));
			out.put("list_da", table(Arrays.asList("断面名称", "所属河流", "未达标天数", "最小日均值"), da));
			out.put("list_null", table(Arrays.asList("断面名称", "所属河流", "无数据天数", "日期"), none));
			return out;
		});
		s.api("wRApi.XSMTSCountAddvDa", c -> grouped(c, "addvnm"));
		s.api("wRApi.XSMTSCountRvDa  ", c -> grouped(c, "rvnm"));
	}

	/** Daily-average compliance of the month, grouped by the section field (region or river). */
	private static JSONObject grouped(StubServer.Call c, String field) {
		LocalDate[] m = month(c.params.getString("tm"));
		Map<String, JSONArray> groups = new LinkedHashMap<String, JSONArray>();
		// Per group: [0] all sections, [1] sections not met, [2] sections met; a section without
		// readings adds only to [0].
		Map<String, int[]> counts = new LinkedHashMap<String, int[]>(); // total, not met, met
		for (Object o : Tables.rows("xsSections")) {
			JSONObject x = (JSONObject) o;
			String g = x.getString(field);
			if (!groups.containsKey(g)) {
				groups.put(g, new JSONArray());
				counts.put(g, new int[3]);
			}
			TreeMap<String, Double> days = daily(x, flows(x.getString("xsid"), m[0], m[1]));
			int met = 0;
			Double min = null;
			for (double avg : days.values()) {
				met += avg >= x.getDoubleValue("limit_qda") ? 1 : 0;
				min = min == null ? avg : Math.min(min, avg);
			}
			// Empty without data; "1" only when every day met, e.g. 28 of 30 days met gives "0".
			String ismts = days.isEmpty() ? "" : met == days.size() ? "1" : "0";
			int[] n = counts.get(g);
			n[0]++;
			n[1] += "0".equals(ismts) ? 1 : 0;
			n[2] += "1".equals(ismts) ? 1 : 0;
			groups.get(g).add(record(x, "ismts", ismts, met + "/" + days.size(), fmt(min),
					days.isEmpty() ? "无数据" : "1".equals(ismts) ? "达标" : "未达标"));
		}
		JSONArray list = new JSONArray();
		for (String g : groups.keySet()) {
			int[] n = counts.get(g);
			JSONObject info = new JSONObject(true);
			info.put("gnm", g);
			info.put("xsnmts", String.valueOf(n[1]));
			// The rate is taken over sections that had data: 1 not met and 3 met give "75.0%";
			// with none it is "-".
			info.put("mtsrate", n[1] + n[2] == 0 ? "-" : String.format("%.1f%%", 100.0 * n[2] / (n[1] + n[2])));
			info.put("xstotal", String.valueOf(n[0]));
			JSONObject group = new JSONObject(true);
			group.put("groupinfo", info);
			group.put("records", groups.get(g));
			list.add(group);
		}
		JSONObject out = new JSONObject(true);
		out.put("columns", Arrays.asList("断面名称", "达标天数", "最小日均值", "达标情况"));
		out.put("groups", list);
		return out;
	}

	/** XSDataQ (readings) or XSDataQDA (daily averages) in the window sent, or the 7 days up to the latest reading. */
	private static JSONObject series(StubServer.Call c, boolean daily) throws StubServer.Fail {
		JSONObject x = section(c.params.getString("xsid"));
		String sttm = c.params.getString("sttm"), edtm = c.params.getString("edtm");
		// A window is built when either end is missing: it ends at the section's latest reading
		// (or 23:59:59 of today() when it has none) and starts at midnight seven days before that
		// day, covering eight calendar days.
		if (sttm == null || sttm.isEmpty() || edtm == null || edtm.isEmpty()) {
			List<JSONObject> all = flows(x.getString("xsid"), null, null);
			LocalDateTime end = all.isEmpty() ? LocalDateTime.of(today(), java.time.LocalTime.of(23, 59, 59))
					: LocalDateTime.parse(all.get(all.size() - 1).getString("TM"), TM);
			edtm = end.format(TM);
			sttm = end.toLocalDate().minusDays(7).atStartOfDay().format(TM);
		}
		JSONArray records = new JSONArray();
		List<JSONObject> flows = new ArrayList<JSONObject>();
		// Ends are compared as text, so a bare date as edtm sorts before every reading of that day
		// and leaves that day out.
		for (JSONObject f : flows(x.getString("xsid"), null, null))
			if (f.getString("TM").compareTo(sttm) >= 0 && f.getString("TM").compareTo(edtm) <= 0)
				flows.add(f);
		if (daily) {
			TreeMap<String, Double> days = daily(x, flows);
			// Newest day first, like the readings branch below.
			for (String day : days.descendingKeySet()) {
				JSONObject r = new JSONObject(true);
				r.put("STCD", x.getString("stcd"));
				r.put("TM", day + " 00:00:00");
				// For a level section the mean goes under Z instead of q_da.
				r.put(level(x) ? "Z" : "q_da", round(days.get(day)));
				r.put("q_da_src", "1");
				r.put("limit_qda", x.getString("limit_qda"));
				// The flag is judged on the unrounded mean, so a mean that shows as the limit
				// after rounding can still be "0".
				r.put("mts", days.get(day) >= x.getDoubleValue("limit_qda") ? "1" : "0");
				records.add(r);
			}
		} else {
			// Walked backwards so the newest reading comes first.
			for (int i = flows.size() - 1; i >= 0; i--) {
				JSONObject f = flows.get(i);
				JSONObject r = new JSONObject(true);
				r.put("STCD", x.getString("stcd"));
				r.put("TM", f.getString("TM"));
				r.put("Z", f.getDouble("Z"));
				// Z is always sent; Q only for sections that measure flow.
				if (!level(x))
					r.put("Q", f.getDouble("Q"));
				r.put("limit_qrt", x.getString("limit_qrt"));
				r.put("mts", value(x, f) >= x.getDoubleValue("limit_qrt") ? "1" : "0");
				records.add(r);
			}
		}
		JSONObject out = new JSONObject(true);
		out.put("xsid", x.getString("xsid"));
		out.put("xsnm", x.getString("xsnm"));
		out.put("stcd", x.getString("stcd"));
		out.put("sttp", x.getString("sttp"));
		// The newest record's time, or null when the window holds no readings.
		out.put("tm", records.isEmpty() ? null : records.getJSONObject(0).getString("TM"));
		out.put("sttm", sttm);
		out.put("edtm", edtm);
		out.put("records", records);
		return out;
	}

	private static JSONObject section(String xsid) throws StubServer.Fail {
		// A null or unknown xsid ends the call with Fail instead of a null section.
		JSONObject x = xsid == null ? null : Tables.find("xsSections", "xsid", xsid);
		if (x == null)
			throw new StubServer.Fail("断面不存在");
		return x;
	}

	private static boolean level(JSONObject x) {
		return "1".equals(x.getString("data_type"));
	}

	private static double value(JSONObject x, JSONObject flow) {
		return flow.getDoubleValue(level(x) ? "Z" : "Q");
	}

	/** The section's readings in time order, within the days from..to when given. */
	private static List<JSONObject> flows(String xsid, LocalDate from, LocalDate to) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : Tables.rows("xsFlows")) {
			JSONObject f = (JSONObject) o;
			// Days are compared as "yyyy-MM-dd" text, which LocalDate.toString also gives, so the
			// bounds are inclusive calendar days.
			String day = f.getString("TM").substring(0, 10);
			if (xsid.equals(f.getString("xsid")) && (from == null || day.compareTo(from.toString()) >= 0)
					&& (to == null || day.compareTo(to.toString()) <= 0))
				out.add(f);
		}
		// Sorting the text of TM gives time order because the pattern is fixed-width and
		// zero-padded.
		out.sort((a, b) -> a.getString("TM").compareTo(b.getString("TM")));
		return out;
	}

	/** Day ("yyyy-MM-dd") -> mean value of that day's readings. */
	private static TreeMap<String, Double> daily(JSONObject x, List<JSONObject> flows) {
		TreeMap<String, double[]> sums = new TreeMap<String, double[]>();
		for (JSONObject f : flows) {
			// Slot 0 sums the values and slot 1 counts readings; every key gets at least one
			// reading, so the division below never divides by zero.
			double[] s = sums.computeIfAbsent(f.getString("TM").substring(0, 10), k -> new double[2]);
			s[0] += value(x, f);
			s[1]++;
		}
		TreeMap<String, Double> out = new TreeMap<String, Double>();
		for (Map.Entry<String, double[]> e : sums.entrySet())
			out.put(e.getKey(), e.getValue()[0] / e.getValue()[1]);
		return out;
	}

	/** Days from..to (not past the data's latest day) without a reading of the section. */
	private static List<LocalDate> noDataDays(JSONObject x, LocalDate from, LocalDate to) {
		TreeMap<String, Double> days = daily(x, flows(x.getString("xsid"), from, to));
		List<LocalDate> out = new ArrayList<LocalDate>();
		// Days after the latest reading are not reported; if from is already past that day the
		// list is empty.
		LocalDate last = to.isAfter(today()) ? today() : to;
		for (LocalDate d = from; !d.isAfter(last); d = d.plusDays(1))
			if (!days.containsKey(d.toString()))
				out.add(d);
		return out;
	}

	/** The day of the latest reading in the data. */
	private static LocalDate today() {
		// Every section's readings are scanned; with none at all the result is 1970-01-01.
		String max = "1970-01-01";
		for (Object o : Tables.rows("xsFlows"))
			max = ((JSONObject) o).getString("TM").compareTo(max) > 0 ? ((JSONObject) o).getString("TM") : max;
		return LocalDate.parse(max.substring(0, 10));
	}

	/** First and last day of the month "yyyy-MM" (or the latest reading's month). */
	private static LocalDate[] month(String tm) {
		// A tm shorter than seven characters after trimming means the latest reading's month;
		// otherwise only "yyyy-MM" is read, and a malformed one makes LocalDate.parse throw.
		LocalDate first = tm == null || tm.trim().length() < 7 ? today().withDayOfMonth(1)
				: LocalDate.parse(tm.trim().substring(0, 7) + "-01");
		// lengthOfMonth gives the true last day, e.g. 29 for February of a leap year.
		return new LocalDate[]{first, first.withDayOfMonth(first.lengthOfMonth())};
	}

	private static LocalDate date(String tm) {
		// Only the first ten characters are read, so both "yyyy-MM-dd" and "yyyy-MM-dd HH:mm:ss"
		// are accepted.
		return tm == null || tm.trim().length() < 10 ? null : LocalDate.parse(tm.trim().substring(0, 10));
	}

	/**
	 * The data cells always begin with the section name, followed by the given cells in order.
	 */
	private static JSONObject record(JSONObject x, String flagKey, String flag, String... cells) {
		JSONObject r = new JSONObject(true);
		r.put("xsid", x.getString("xsid"));
		r.put(flagKey, flag);
		List<String> data = new ArrayList<String>();
		data.add(x.getString("xsnm"));
		data.addAll(Arrays.asList(cells));
		r.put("data", data);
		return r;
	}

	private static JSONObject table(List<String> columns, JSONArray records) {
		JSONObject t = new JSONObject(true);
		t.put("columns", columns);
		t.put("records", records);
		return t;
	}

	private static JSONObject factor(JSONObject x, String key, double value, double limit, String unit, String tm) {
		JSONObject f = new JSONObject(true);
		f.put("stnm", x.getString("xsnm"));
		f.put("key", key);
		// Value and limit are rounded by fmt, e.g. 3.456 and 5 with "m³/s" give
		// "3.46m³/s(限值5.0m³/s)".
		f.put("value", fmt(value) + unit + "(限值" + fmt(limit) + unit + ")");
		f.put("tm", tm);
		return f;
	}

	private static double round(double v) {
		// Rounds to two decimals through Math.round: 3.456 becomes 345.6, then 346, then 3.46.
		return Math.round(v * 100) / 100.0;
	}

	private static String fmt(Double v) {
		// A null minimum, from a section without readings in the period, shows as "-".
		return v == null ? "-" : String.valueOf(round(v));
	}
}
