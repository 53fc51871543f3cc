/*
 * Area rainfall (rainningApi.*) and the day-indexed product images (productImageApi.*Count/Detail/
 * Default) of the forecast-product and live-rainfall screens.
 * Tables: "rainAreas" (QYID, QYMZ, SJFQ parent id, QYQZ comma-separated rain-gauge codes of a leaf
 * area; an area's gauges are those of itself and every area below it), the rain gauges of FloodApi
 * ("rainStations", "sTPPTNR": DRP is the rain of the period ending at TM), and
 * "productImages" (product, day yyyy-MM-dd, name, url).
 * A period is start < tm <= end. Day d runs from d-1 08:00 to d 08:00; ten-day period type 1/2/3 of
 * a month starts on its 1st/11th/21st at 08:00 and ends where the next starts; a month runs from its
 * 1st 08:00 to the next month's. Without a period the one holding the latest reading of the
 * "rainStations" is used (for time spans: 08:00 of that day, of the day before when before noon,
 * to the next full hour).
 * - query{Hour,Day,Ten,Month}RainwithDataTime: {arearain: [{QYID, TM, P mean of the area's gauge
 *   totals, MAXSTCD, MAXSTNM, MAXP}] for every area, query {type, tag, day, month, startTime,
 *   endTime}, datatime (latest reading in the period or "-"), paramtext (the period as text)}.
 * - query{Hour,Day,Ten,Month}RainDetail (qyid + the period): the area's gauges with their totals DRP.
 * - query{Hour,Day,Ten,Month}RainSeq (QYID, STTM/EDTM, INTV hours for the hourly one): {QYID, STTM,
 *   EDTM, AREARAINSEQ: [{TM yyyy/MM/dd HH:mm:ss end of each step, TMFM, P area mean of the step}]}.
 * - productImageApi.get<P>Count (month yyyy-MM: [{day yyyyMMdd, count}]), get<P>Detail (day, or
 *   conditions.criterias.day; images of that day ordered by name), get<P>Default (the latest day's).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AreaRainApi {
	private static final String[] KINDS = {"Hour", "Day", "Ten", "Month"};
	private static final String[] PRODUCTS = {"实况日", "实况时段", "DQM", "EC", "JP", "WRF", "T639", "NMC"};

	public static void register(StubServer s) {
		s.api("rainningApi.queryQyxx", c -> Tables.rows("rainAreas"));
		for (final String k : KINDS) {
			s.api("rainningApi.query" + k + "RainwithDataTime", c -> summary(k, c.params));
			s.api("rainningApi.query" + k + "RainDetail", c -> {
				Date[] w = period(k, c.params);
				JSONArray out = new JSONArray();
				for (JSONObject st : stations(c.params.getString("qyid"))) {
					JSONObject m = new JSONObject(true);
					m.put("STCD", st.getString("stcd"));
					m.put("STNM", st.getString("stnm"));
					m.put("HNNM", st.getString("hnnm"));
					m.put("RVNM", st.getString("rvnm"));
					m.put("DRP", round(total(st.getString("stcd"), w[0], w[1])));
					out.add(m);
				}
				return out;
			});
			s.api("rainningApi.query" + k + "RainSeq", c -> seq(k, c.params));
		}
		for (final String p : PRODUCTS) {
			s.api("productImageApi.get" + p + "Count", c -> {
				Map<String, Integer> days = new TreeMap<String, Integer>();
				String month = c.params.getString("month");
				for (JSONObject r : images(p, null))
					if (month != null && r.getString("day").startsWith(month))
						days.merge(r.getString("day").replace("-", ""), 1, Integer::sum);
				JSONArray out = new JSONArray();
				for (Map.Entry<String, Integer> d : days.entrySet()) {
					JSONObject g = new JSONObject(true);
					g.put("day", d.getKey());
					g.put("count", d.getValue());
					out.add(g);
				}
				return out;
			});
			s.api("productImageApi.get" + p + "Detail", c -> {
				String day = c.params.getString("day");
				JSONObject cond = c.params.getJSONObject("conditions");
				if (day == null && cond != null && cond.getJSONObject("criterias") != null)
					day = cond.getJSONObject("criterias").getString("day");
				if (day != null && day.matches("\\d{8}"))
					day = day.substring(0, 4) + "-" + day.substring(4, 6) + "-" + day.substring(6);
				return view(images(p, day == null ? "" : day));
			});
			s.api("productImageApi.get" + p + "Default", c -> {
				String last = "";
				for (JSONObject r : images(p, null))
					if (r.getString("day").compareTo(last) > 0)
						last = r.getString("day");
				return view(images(p, last));
			});
		}
	}

	private static List<JSONObject> images(String product, String day) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : Tables.rows("productImages")) {
			JSONObject r = (JSONObject) o;
			if (product.equals(r.getString("product")) && (day == null || day.equals(r.getString("day"))))
				out.add(r);
		}
		out.sort((a, b) -> a.getString("name").compareTo(b.getString("name")));
		return out;
	}

	private static JSONArray view(List<JSONObject> rows) {
		JSONArray out = new JSONArray();
		for (JSONObject r : rows) {
			JSONObject m = new JSONObject(true);
			m.put("name", r.getString("name"));
			m.put("url", r.getString("url"));
			out.add(m);
		}
		return out;
	}

	private static SimpleDateFormat fmt(String p) {
		return new SimpleDateFormat(p);
	}

	/** The latest reading of the "rainStations" in (from, to], or of all when from is null. */
	static String latestReading(Date from, Date to) {
		String last = null, a = from == null ? null : fmt("yyyy-MM-dd HH:mm:ss").format(from),
				b = to == null ? null : fmt("yyyy-MM-dd HH:mm:ss").format(to);
		for (Object o : Tables.rows("sTPPTNR")) {
			String tm = ((JSONObject) o).getString("TM");
			if (Tables.find("rainStations", "stcd", ((JSONObject) o).get("STCD")) != null && (a == null || tm.compareTo(a) > 0 && tm.compareTo(b) <= 0) && (last == null || tm.compareTo(last) > 0))
				last = tm;
		}
		return last;
	}

	private static Calendar at(Date d, int day, int hour) {
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		if (day > 0)
			c.set(Calendar.DAY_OF_MONTH, day);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** [start, end, the period's day or month] of a summary or detail call. */
	private static Date[] period(String kind, JSONObject p) throws Exception {
		String last = latestReading(null, null);
		Date latest = last == null ? new Date() : fmt("yyyy-MM-dd HH:mm:ss").parse(last);
		// the day whose 08:00 starts the period holding the latest reading (a reading at 08:00 closes
		// the one before); the day named after that period is the next one
		Calendar hd = Calendar.getInstance();
		hd.setTime(new Date(latest.getTime() - 8 * 3600 * 1000L - 1));
		if (kind.equals("Hour")) {
			String a = p.getString("startTime"), b = p.getString("endTime");
			if (a != null && !a.isEmpty() && b != null && !b.isEmpty())
				return new Date[]{fmt("yyyy-MM-dd HH:mm:ss").parse(a), fmt("yyyy-MM-dd HH:mm:ss").parse(b)};
			Calendar c = Calendar.getInstance();
			c.setTime(latest);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.add(Calendar.HOUR_OF_DAY, 1);
			Date end = c.getTime();
			if (c.get(Calendar.HOUR_OF_DAY) < 12)
				c.add(Calendar.DATE, -1);
			return new Date[]{at(c.getTime(), 0, 8).getTime(), end};
		}
		if (kind.equals("Day")) {
			String d = p.getString("day");
			if (d == null || d.isEmpty())
				hd.add(Calendar.DATE, 1);
			Calendar c = at(d == null || d.isEmpty() ? hd.getTime() : fmt("yyyy-MM-dd").parse(d), 0, 8);
			Date b = c.getTime();
			c.add(Calendar.DATE, -1);
			return new Date[]{c.getTime(), b};
		}
		String m = p.getString("month");
		boolean none = m == null || m.isEmpty();
		Date month = none ? hd.getTime() : fmt("yyyy-MM").parse(m);
		if (kind.equals("Month")) {
			Calendar c = at(month, 1, 8);
			Date a = c.getTime();
			c.add(Calendar.MONTH, 1);
			return new Date[]{a, c.getTime()};
		}
		int type = none ? Math.min(3, (hd.get(Calendar.DAY_OF_MONTH) - 1) / 10 + 1) : p.getIntValue("type");
		type = Math.max(1, Math.min(3, type));
		Calendar c = at(month, type * 10 - 9, 8);
		Date a = c.getTime();
		if (type == 3) {
			c.set(Calendar.DAY_OF_MONTH, 1);
			c.add(Calendar.MONTH, 1);
		} else
			c.add(Calendar.DATE, 10);
		return new Date[]{a, c.getTime()};
	}

	private static double total(String stcd, Date a, Date b) {
		String from = fmt("yyyy-MM-dd HH:mm:ss").format(a), to = fmt("yyyy-MM-dd HH:mm:ss").format(b);
		double sum = 0;
		for (Object o : Tables.rows("sTPPTNR")) {
			JSONObject r = (JSONObject) o;
			String tm = r.getString("TM");
			if (stcd.equals(r.getString("STCD")) && tm.compareTo(from) > 0 && tm.compareTo(to) <= 0)
				sum += r.getDoubleValue("DRP");
		}
		return sum;
	}

	/** The rain gauges of an area and of every area below it. */
	private static List<JSONObject> stations(String qyid) {
		List<String> codes = new ArrayList<String>();
		collect(qyid, codes, 0);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : Tables.rows("rainStations"))
			if (codes.contains(((JSONObject) o).getString("stcd")))
				out.add((JSONObject) o);
		return out;
	}

	private static void collect(String qyid, List<String> codes, int depth) {
		if (qyid == null || depth > 20)
			return;
		for (Object o : Tables.rows("rainAreas")) {
			JSONObject a = (JSONObject) o;
			if (qyid.equals(a.getString("QYID")) && a.getString("QYQZ") != null)
				for (String s : a.getString("QYQZ").split(","))
					if (!s.trim().isEmpty())
						codes.add(s.trim());
			if (qyid.equals(a.getString("SJFQ")))
				collect(a.getString("QYID"), codes, depth + 1);
		}
	}

	private static double mean(List<JSONObject> sts, Date a, Date b) {
		double sum = 0;
		for (JSONObject st : sts)
			sum += total(st.getString("stcd"), a, b);
		return sts.isEmpty() ? 0 : sum / sts.size();
	}

	private static double round(double v) {
		return new BigDecimal(v).setScale(1, RoundingMode.HALF_UP).doubleValue();
	}

	private static JSONObject summary(String kind, JSONObject p) throws Exception {
		Date[] w = period(kind, p);
		SimpleDateFormat f = fmt("yyyy-MM-dd HH:mm:ss"), fm = fmt("yyyy-MM-dd HH:mm");
		JSONObject query = new JSONObject(true);
		String paramtext;
		if (kind.equals("Hour")) {
			query.put("tag", "1");
			query.put("startTime", fm.format(w[0]));
			query.put("endTime", fm.format(w[1]));
			paramtext = "开始 " + fm.format(w[0]) + " 结束 " + fm.format(w[1]);
		} else if (kind.equals("Day")) {
			query.put("type", "0");
			query.put("day", fmt("yyyy-MM-dd").format(w[1]));
			paramtext = fmt("yyyy年MM月dd日").format(w[1]);
		} else {
			query.put("type", kind.equals("Month") ? "0" : String.valueOf((at(w[0], 0, 8).get(Calendar.DAY_OF_MONTH) - 1) / 10 + 1));
			query.put("month", fmt("yyyy-MM").format(w[0]));
			paramtext = fmt("yyyy年MM月").format(w[0]) + (kind.equals("Month") ? "" : new String[]{"上旬", "中旬", "下旬"}[query.getIntValue("type") - 1]);
		}
		String tm = kind.equals("Hour") ? f.format(w[1]) : f.format(w[0]);
		JSONArray rain = new JSONArray();
		for (Object o : Tables.rows("rainAreas")) {
			String qyid = ((JSONObject) o).getString("QYID");
			List<JSONObject> sts = stations(qyid);
			JSONObject m = new JSONObject(true);
			m.put("QYID", qyid);
			m.put("TM", tm);
			m.put("P", round(mean(sts, w[0], w[1])));
			JSONObject max = null;
			double maxP = -1;
			for (JSONObject st : sts) {
				double t = total(st.getString("stcd"), w[0], w[1]);
				if (t > maxP) {
					maxP = t;
					max = st;
				}
			}
			if (max != null) {
				m.put("MAXSTCD", max.getString("stcd"));
				m.put("MAXSTNM", max.getString("stnm"));
				m.put("MAXP", round(maxP));
			}
			rain.add(m);
		}
		String last = latestReading(w[0], w[1]);
		JSONObject out = new JSONObject(true);
		out.put("arearain", rain);
		out.put("query", query);
		out.put("datatime", last == null ? "-" : last.substring(0, 16));
		out.put("paramtext", paramtext);
		return out;
	}

	private static JSONObject seq(String kind, JSONObject p) throws Exception {
		SimpleDateFormat f = fmt("yyyy-MM-dd HH:mm:ss");
		String qyid = p.getString("QYID"), sttm = p.getString("STTM"), edtm = p.getString("EDTM");
		Date a, b;
		if (sttm != null && !sttm.isEmpty() && edtm != null && !edtm.isEmpty()) {
			a = f.parse(sttm);
			b = f.parse(edtm);
		} else {
			// default: the ten days up to the next full hour after the latest reading
			String last = latestReading(null, null);
			Calendar c = Calendar.getInstance();
			c.setTime(last == null ? new Date() : f.parse(last));
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.add(Calendar.HOUR_OF_DAY, 1);
			b = c.getTime();
			c.add(Calendar.DATE, -10);
			a = at(c.getTime(), 0, 8).getTime();
		}
		List<JSONObject> sts = stations(qyid);
		JSONArray list = new JSONArray();
		int intv = Math.max(1, p.getIntValue("INTV"));
		Calendar c = Calendar.getInstance();
		c.setTime(kind.equals("Hour") ? a : at(a, kind.equals("Day") ? 0 : 1, 8).getTime());
		if (!kind.equals("Hour") && !kind.equals("Day") && c.getTime().after(a))
			c.add(Calendar.MONTH, -1);
		if (kind.equals("Day") && c.getTime().after(a))
			c.add(Calendar.DATE, -1);
		for (int n = 0; c.getTime().before(b) && n < 2000; n++) {
			Date s = c.getTime();
			String tmfm;
			if (kind.equals("Hour")) {
				c.add(Calendar.HOUR_OF_DAY, intv);
				tmfm = fmt("MM-dd HH时").format(c.getTime());
			} else if (kind.equals("Day")) {
				c.add(Calendar.DATE, 1);
				tmfm = fmt("MM月dd日").format(c.getTime());
			} else if (kind.equals("Month")) {
				c.add(Calendar.MONTH, 1);
				tmfm = fmt("yyyy年MM月").format(s);
			} else {
				int day = c.get(Calendar.DAY_OF_MONTH);
				tmfm = fmt("MM月").format(s) + (day < 11 ? "上旬" : day < 21 ? "中旬" : "下旬");
				if (day >= 21) {
					c.set(Calendar.DAY_OF_MONTH, 1);
					c.add(Calendar.MONTH, 1);
				} else
					c.add(Calendar.DATE, 10);
			}
			JSONObject m = new JSONObject(true);
			m.put("TM", fmt("yyyy/MM/dd HH:mm:ss").format(c.getTime()));
			m.put("TMFM", tmfm);
			m.put("P", String.valueOf(round(mean(sts, s, c.getTime()))));
			list.add(m);
		}
		JSONObject out = new JSONObject(true);
		out.put("QYID", qyid);
		out.put("STTM", f.format(a));
		out.put("EDTM", f.format(b));
		out.put("AREARAINSEQ", list);
		return out;
	}
}
