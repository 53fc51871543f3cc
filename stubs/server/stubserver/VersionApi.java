/*
 * App versions: systemVersionApi.query (the generic conditions over table "systemVersion": vid,
 * versionName, packageID, forceUpdate, url, memo) and the version service (version.example):
 * GET /api/checkVersion/<appId>/<buildVersion>?username=.. answers {"code":1,"msg":"","data":..}
 * with the newest version whose vid is above buildVersion, or data "" when there is none;
 * GET /api/saveUpdate/<packageID>?osName=..&.. stores its parameters in table "downloadRecords".
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

public class VersionApi {
	public static void register(StubServer s) {
		s.api("systemVersionApi.query", c -> Tables.query("systemVersion", c.params.getJSONObject("conditions")));
		s.route("version.example", "/api/checkVersion/", req -> {
			String[] parts = req.path.substring("/api/checkVersion/".length()).split("/");
			long build = parts.length > 1 && parts[1].matches("\\d+") ? Long.parseLong(parts[1]) : 0;
			JSONObject newest = null;
			for (Object o : Tables.rows("systemVersion")) {
				JSONObject v = (JSONObject) o;
				if (v.getLongValue("vid") > build && (newest == null || v.getLongValue("vid") > newest.getLongValue("vid")))
					newest = v;
			}
			return reply(newest == null ? "" : Tables.copy(newest));
		});
		s.route("version.example", "/api/saveUpdate/", req -> {
			JSONObject row = new JSONObject(true);
			row.put("packageID", req.path.substring("/api/saveUpdate/".length()));
			row.putAll(req.query);
			Tables.insert("downloadRecords", row, "id");
			return reply(row);
		});
	}

	private static StubServer.Reply reply(Object data) {
		JSONObject out = new JSONObject(true);
		out.put("code", 1);
		out.put("msg", "");
		out.put("data", data);
		return StubServer.Reply.json(out);
	}
}
