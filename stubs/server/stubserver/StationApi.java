/*
 * stationApi.*: station metadata from table "stations" (STCD, STNM, STTP, RVNM, HNNM, BSNM, STLC,
 * ADDVCD, LGTD, LTTD, optional gid and the flood-control tables riverFcchb, rsvrFcchb, rsvrFsrbs,
 * normzH, normzL).
 * - fetchAll (gid): every station (or those whose gid matches), keyed by STCD.
 * - fetchStation (stcd): {"station": row, "isFav": 1/0 for the signed-in user}, {} when unknown.
 * - fetchStationList (stcds as "'A','B'"): those stations keyed by STCD.
 * - searchStationsBase (pageNo, stnm): stations whose name contains stnm (all when empty), 20 a
 *   page, as the app's base model (lower-case keys) with isfav/favorite for the user.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StationApi {
	static final int PAGE_SIZE = 20;

	public static void register(StubServer s) {
		s.api("stationApi.fetchAll", c -> {
			Object gid = c.params.get("gid");
			JSONObject out = new JSONObject(true);
			for (Object o : Tables.rows("stations")) {
				JSONObject st = (JSONObject) o;
				if (gid == null || Tables.compare(gid, st.get("gid")) == 0)
					out.put(st.getString("STCD"), Tables.copy(st));
			}
			return out;
		});
		s.api("stationApi.fetchStation", c -> {
			JSONObject st = Tables.find("stations", "STCD", c.params.getString("stcd"));
			JSONObject out = new JSONObject(true);
			if (st != null) {
				out.put("station", Tables.copy(st));
				out.put("isFav", favoriteCodes(c).contains(st.getString("STCD")) ? 1 : 0);
			}
			return out;
		});
		s.api("stationApi.fetchStationList", c -> {
			JSONObject out = new JSONObject(true);
			for (String code : String.valueOf(c.params.getString("stcds")).split(",")) {
				JSONObject st = Tables.find("stations", "STCD", code.trim().replace("'", ""));
				if (st != null)
					out.put(st.getString("STCD"), Tables.copy(st));
			}
			return out;
		});
		s.api("stationApi.searchStationsBase", c -> {
			String stnm = c.params.getString("stnm");
			Set<String> favs = favoriteCodes(c);
			List<JSONObject> hits = new ArrayList<JSONObject>();
			for (Object o : Tables.rows("stations")) {
				JSONObject st = (JSONObject) o;
				if (stnm != null && !stnm.isEmpty() && !String.valueOf(st.getString("STNM")).contains(stnm))
					continue;
				JSONObject m = new JSONObject(true);
				for (String k : new String[] {"STCD", "STNM", "STTP", "RVNM", "HNNM", "LGTD", "LTTD"})
					m.put(k.toLowerCase(), st.get(k));
				int fav = favs.contains(st.getString("STCD")) ? 1 : 0;
				m.put("isfav", fav);
				m.put("favorite", fav);
				hits.add(m);
			}
			Integer page = c.params.getInteger("pageNo");
			return new JSONArray(new ArrayList<Object>(Tables.page(hits, PAGE_SIZE, page == null ? 1 : page)));
		});
	}

	private static Set<String> favoriteCodes(StubServer.Call c) throws StubServer.Fail {
		Set<String> codes = new HashSet<String>();
		if (c.user() != null)
			for (JSONObject f : FavoritesApi.favorites(c))
				codes.add(f.getString("STCD"));
		return codes;
	}
}
