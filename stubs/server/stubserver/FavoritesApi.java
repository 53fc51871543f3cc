/*
 * favoritesApi.*: the signed-in user's favourite stations. Table "favorites": fid, uid, STCD,
 * orderNumber (one row a user and station); the stations are rows of table "stations".
 * - queryFavoriteWithFC: the user's favourites by orderNumber, each its station row (with the
 *   flood-control tables it carries: riverFcchb, rsvrFsrbs, ...) plus fid and orderNumber.
 * - addFavorite / deleteFavorite (stcd): add one at the end of the order (a station already
 *   followed stays as it is) / remove it; later queries see the change.
 * - queryFavoriteRiverR / queryFavoriteRsvrR: the latest reading of each favourite river (ZQ, ZZ;
 *   table sTRIVERR) / reservoir (RR; table sTRSVRR) station, keyed by STCD.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FavoritesApi {

	public static void register(StubServer s) {
		s.api("favoritesApi.queryFavoriteWithFC", c -> {
			JSONArray out = new JSONArray();
			for (JSONObject f : favorites(c)) {
				JSONObject st = Tables.find("stations", "STCD", f.getString("STCD"));
				if (st == null)
					continue;
				JSONObject m = Tables.copy(st);
				m.put("fid", f.get("fid"));
				m.put("orderNumber", f.get("orderNumber"));
				out.add(m);
			}
			return out;
		});
		s.api("favoritesApi.addFavorite", c -> {
			int uid = c.requireUser().getIntValue("uid");
			String stcd = station(c).getString("STCD");
			double last = 0;
			for (JSONObject f : favorites(c)) {
				if (stcd.equals(f.getString("STCD")))
					return null;
				last = Math.max(last, f.getDoubleValue("orderNumber"));
			}
			JSONObject f = new JSONObject(true);
			f.put("uid", uid);
			f.put("STCD", stcd);
			f.put("orderNumber", last + 1);
			Tables.insert("favorites", f, "fid");
			return null;
		});
		s.api("favoritesApi.deleteFavorite", c -> {
			String stcd = station(c).getString("STCD");
			for (JSONObject f : favorites(c))
				if (stcd.equals(f.getString("STCD")))
					Tables.delete("favorites", "fid", f.get("fid"));
			return null;
		});
		s.api("favoritesApi.queryFavoriteRiverR", c -> latest(c, "sTRIVERR", "ZQ", "ZZ"));
		s.api("favoritesApi.queryFavoriteRsvrR", c -> latest(c, "sTRSVRR", "RR"));
	}

	/** The user's favourite rows by orderNumber. */
	static List<JSONObject> favorites(StubServer.Call c) throws StubServer.Fail {
		JSONObject cond = new JSONObject();
		JSONObject crit = new JSONObject();
		crit.put("uid", c.requireUser().get("uid"));
		cond.put("criterias", crit);
		cond.put("orders", Arrays.asList("orderNumber", "fid"));
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : Tables.query("favorites", cond))
			out.add((JSONObject) o);
		return out;
	}

	private static JSONObject station(StubServer.Call c) throws StubServer.Fail {
		c.requireUser();
		JSONObject st = Tables.find("stations", "STCD", c.params.getString("stcd"));
		if (st == null)
			throw new StubServer.Fail("站点不存在");
		return st;
	}

	private static JSONObject latest(StubServer.Call c, String table, String... types) throws StubServer.Fail {
		JSONArray codes = new JSONArray();
		for (JSONObject f : favorites(c)) {
			JSONObject st = Tables.find("stations", "STCD", f.getString("STCD"));
			if (st != null && Arrays.asList(types).contains(st.getString("STTP")))
				codes.add(st.getString("STCD"));
		}
		JSONObject cond = new JSONObject();
		JSONObject crit = new JSONObject();
		crit.put("STCD_7", codes);
		cond.put("criterias", crit);
		cond.put("orders", Arrays.asList("TM_1"));
		return Tables.groupBy(Tables.query(table, cond), new JSONArray(Arrays.<Object>asList("STCD")), false);
	}
}
