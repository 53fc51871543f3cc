/*
 * The stub server's data: the data file is one JSON object whose members are tables (arrays of row
 * objects), loaded at start into memory; puts and deletes change only the memory copy. A table is
 * named after its interfaces' prefix (sTRIVERRApi.query reads "sTRIVERR") unless its module says
 * otherwise; a table missing from the file starts empty.
 *
 * query(table, conditions) serves the app's generic "conditions" object:
 *   {"criterias":{FIELD[_op]: value, ...}, "orders":[FIELD[_1], ...], "keys":[FIELD, ...],
 *    "pageSize":n, "pageNumber":p}
 * A criteria key is a field name, optionally followed by _<operator code>:
 *   none or _1 equals, _2 not equal, _3 >, _4 >=, _5 <, _6 <=, _7 in (value is an array),
 *   _8 like (% is a wildcard; without % the field text must end with the value), _12 between
 *   (value is [from, to], both included; a missing or empty end is open).
 * Values compare as numbers when both sides are numbers, otherwise as text (times are
 * "yyyy-MM-dd HH:mm:ss" text, so text order is time order). A row without the field never matches.
 * Orders: FIELD ascending, FIELD_1 descending, applied in the order given. pageSize/pageNumber
 * (1-based) page the sorted rows when both are present. query ignores "keys"; the query4Map style
 * interfaces pass the rows on to groupBy(rows, keys, lists): an object keyed by the key fields'
 * values (joined by "," when there are several), holding the first row of each key (deduplicated,
 * query4Map) or the array of its rows (query4MapList).
 * Rows returned by query are copies, so a handler may change them freely.
 * A data file with a top-level "writtenFor" day (yyyy-MM-dd) is served moved by the whole days from
 * that day to today in GMT+8: every date value ("yyyy-MM-dd", alone or with its time of day) moves.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class Tables {
	private static final Map<String, JSONArray> tables = new LinkedHashMap<String, JSONArray>();

	private Tables() {
	}

	public static synchronized void load(File dataFile) throws IOException {
		JSONObject root = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"), Feature.OrderedField);
		Object writtenFor = root.remove("writtenFor");
		if (writtenFor != null)
			move(root, days(writtenFor.toString()));
		tables.clear();
		for (String name : root.keySet())
			tables.put(name, root.getJSONArray(name));
	}

	/** The whole days from the day a data file was written for to today in GMT+8. */
	public static long days(String writtenFor) {
		return ChronoUnit.DAYS.between(LocalDate.parse(writtenFor), LocalDate.now(ZoneId.of("GMT+8")));
	}

	/** v with every date in it ("yyyy-MM-dd", alone or followed by its time of day) moved by days. */
	@SuppressWarnings("unchecked")
	public static Object move(Object v, long days) {
		if (v instanceof Map)
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet())
				e.setValue(move(e.getValue(), days));
		else if (v instanceof List)
			for (int i = 0; i < ((List<Object>) v).size(); i++)
				((List<Object>) v).set(i, move(((List<Object>) v).get(i), days));
		else if (v instanceof String && DATE.matcher((String) v).matches())
			return LocalDate.parse(((String) v).substring(0, 10)).plusDays(days) + ((String) v).substring(10);
		return v;
	}

	private static final Pattern DATE = Pattern.compile("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}(:\\d{2})?)?");

	/** The live rows of a table (created empty when missing). */
	public static synchronized JSONArray rows(String table) {
		JSONArray rows = tables.get(table);
		if (rows == null)
			tables.put(table, rows = new JSONArray());
		return rows;
	}

	/** The first live row whose field equals value (compared as in criterias), or null. */
	public static synchronized JSONObject find(String table, String field, Object value) {
		for (Object o : rows(table)) {
			JSONObject row = (JSONObject) o;
			if (row.containsKey(field) && compare(row.get(field), value) == 0)
				return row;
		}
		return null;
	}

	/** Adds a row; when idField is given and the row lacks it, it gets max(id)+1. */
	public static synchronized JSONObject insert(String table, JSONObject row, String idField) {
		if (idField != null && row.get(idField) == null) {
			long max = 0;
			for (Object o : rows(table)) {
				Long id = ((JSONObject) o).getLong(idField);
				if (id != null)
					max = Math.max(max, id);
			}
			row.put(idField, max + 1);
		}
		rows(table).add(row);
		return row;
	}

	/** Removes the rows whose field equals value; returns how many. */
	public static synchronized int delete(String table, String field, Object value) {
		int n = 0;
		for (int i = rows(table).size() - 1; i >= 0; i--) {
			JSONObject row = rows(table).getJSONObject(i);
			if (row.containsKey(field) && compare(row.get(field), value) == 0) {
				rows(table).remove(i);
				n++;
			}
		}
		return n;
	}

	public static synchronized JSONArray query(String table, JSONObject conditions) {
		JSONObject criterias = conditions == null ? null : conditions.getJSONObject("criterias");
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (Object o : rows(table)) {
			JSONObject row = (JSONObject) o;
			if (matches(row, criterias))
				hits.add(row);
		}
		JSONArray orders = conditions == null ? null : conditions.getJSONArray("orders");
		if (orders != null && !orders.isEmpty()) {
			Comparator<JSONObject> cmp = null;
			for (Object ord : orders) {
				String o = String.valueOf(ord);
				final boolean desc = o.endsWith("_1");
				final String field = desc ? o.substring(0, o.length() - 2) : o;
				Comparator<JSONObject> c = (a, b) -> {
					int r = compare(a.get(field), b.get(field));
					return desc ? -r : r;
				};
				cmp = cmp == null ? c : cmp.thenComparing(c);
			}
			hits.sort(cmp);
		}
		if (conditions != null && conditions.getInteger("pageSize") != null && conditions.getInteger("pageNumber") != null)
			hits = page(hits, conditions.getIntValue("pageSize"), conditions.getIntValue("pageNumber"));
		JSONArray out = new JSONArray();
		for (JSONObject row : hits)
			out.add(copy(row));
		return out;
	}

	/** One page (1-based) of a list; an empty list past the end. */
	public static <T> List<T> page(List<T> list, int pageSize, int pageNumber) {
		int from = Math.max(0, (pageNumber - 1) * pageSize);
		if (pageSize <= 0 || from >= list.size())
			return new ArrayList<T>();
		return new ArrayList<T>(list.subList(from, Math.min(list.size(), from + pageSize)));
	}

	public static JSONObject groupBy(JSONArray rows, JSONArray keys, boolean lists) {
		JSONObject out = new JSONObject(true);
		for (Object o : rows) {
			JSONObject row = (JSONObject) o;
			StringBuilder key = new StringBuilder();
			for (Object k : keys == null ? new JSONArray() : keys)
				key.append(key.length() > 0 ? "," : "").append(row.getString(String.valueOf(k)));
			String k = key.toString();
			if (lists) {
				JSONArray group = out.getJSONArray(k);
				if (group == null)
					out.put(k, group = new JSONArray());
				group.add(row);
			} else if (!out.containsKey(k)) {
				out.put(k, row);
			}
		}
		return out;
	}

	public static JSONObject copy(JSONObject row) {
		return JSON.parseObject(row.toJSONString(), Feature.OrderedField);
	}

	private static boolean matches(JSONObject row, JSONObject criterias) {
		if (criterias == null)
			return true;
		for (Map.Entry<String, Object> c : criterias.entrySet()) {
			String key = c.getKey();
			int op = 1;
			int us = key.lastIndexOf('_');
			if (us > 0 && key.substring(us + 1).matches("\\d+") && !row.containsKey(key)) {
				op = Integer.parseInt(key.substring(us + 1));
				key = key.substring(0, us);
			}
			if (!row.containsKey(key) || row.get(key) == null)
				return false;
			if (!test(row.get(key), op, c.getValue()))
				return false;
		}
		return true;
	}

	private static boolean test(Object field, int op, Object value) {
		switch (op) {
			case 2: return compare(field, value) != 0;
			case 3: return compare(field, value) > 0;
			case 4: return compare(field, value) >= 0;
			case 5: return compare(field, value) < 0;
			case 6: return compare(field, value) <= 0;
			case 7:
				for (Object v : value instanceof List ? (List<?>) value : java.util.Collections.singletonList(value))
					if (compare(field, v) == 0)
						return true;
				return false;
			case 8: {
				String text = String.valueOf(field), pattern = String.valueOf(value);
				if (!pattern.contains("%"))
					return text.endsWith(pattern);
				String[] parts = pattern.split("%", -1);
				StringBuilder re = new StringBuilder();
				for (int i = 0; i < parts.length; i++)
					re.append(i > 0 ? ".*" : "").append(Pattern.quote(parts[i]));
				return text.matches("(?s)" + re);
			}
			case 12: {
				List<?> range = value instanceof List ? (List<?>) value : new ArrayList<Object>();
				Object from = range.size() > 0 ? range.get(0) : null, to = range.size() > 1 ? range.get(1) : null;
				return (isBlank(from) || compare(field, from) >= 0) && (isBlank(to) || compare(field, to) <= 0);
			}
			default: return compare(field, value) == 0;
		}
	}

	private static boolean isBlank(Object o) {
		return o == null || String.valueOf(o).isEmpty();
	}

	/** Numbers numerically when both sides are numbers, otherwise text; null sorts first. */
	public static int compare(Object a, Object b) {
		if (a == null || b == null)
			return a == null ? (b == null ? 0 : -1) : 1;
		BigDecimal x = number(a), y = number(b);
		if (x != null && y != null)
			return x.compareTo(y);
		return String.valueOf(a).compareTo(String.valueOf(b));
	}

	private static BigDecimal number(Object o) {
		if (o instanceof Number)
			return new BigDecimal(o.toString());
		if (o instanceof String && ((String) o).matches("-?\\d+(\\.\\d+)?"))
			return new BigDecimal((String) o);
		return null;
	}
}
