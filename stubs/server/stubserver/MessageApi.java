/*
 * The message centre: hydrologicalEventApi.getEventType / getUserMsgEvent / updateMsgStatus and
 * systemMsgApi.query / fetch / delete / deleteOne / deleteAll / isReadAll, plus the event detail
 * pages (GET api.example/swjapp/msgEvent/<msgid>.html) that the events' detail_url names.
 * Tables: "hydrologicalEventType" (evtpId, evtpNm, odr); "userMsgEvent" (msgid, userid, evtp,
 * title, content, he_time, icon_url, detail_url, isopen "0" unread / "1" opened);
 * "systemMsg" (msgid, userid, title, content, sendTime, type, action, isread 0/1).
 * getUserMsgEvent pages the signed-in user's events (of type evtp when sent), newest first, 10 a
 * page, as {"unread": the user's unread events of every type, "events": [...]}; updateMsgStatus
 * opens one of them. systemMsgApi.fetch returns a message and marks it read; deleteAll and isReadAll
 * act on every message of the signed-in user, system messages and events alike (both message
 * screens offer them as "clear" and "all read").
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

public class MessageApi {
	static final int PAGE_SIZE = 10;

	public static void register(StubServer s) {
		s.api("hydrologicalEventApi.getEventType", c -> Tables.query("hydrologicalEventType", JSONObject.parseObject("{\"orders\":[\"odr\"]}")));
		s.api("hydrologicalEventApi.getUserMsgEvent", c -> {
			Object uid = c.requireUser().get("uid");
			JSONObject cond = JSONObject.parseObject("{\"orders\":[\"he_time_1\",\"msgid_1\"]}");
			JSONObject crit = new JSONObject();
			crit.put("userid", uid);
			String evtp = c.params.getString("evtp");
			if (evtp != null && !evtp.isEmpty())
				crit.put("evtp", evtp);
			cond.put("criterias", crit);
			cond.put("pageSize", PAGE_SIZE);
			cond.put("pageNumber", Math.max(1, c.params.getIntValue("pageNumber")));
			int unread = 0;
			for (Object o : Tables.rows("userMsgEvent"))
				if (Tables.compare(((JSONObject) o).get("userid"), uid) == 0 && "0".equals(((JSONObject) o).getString("isopen")))
					unread++;
			JSONObject data = new JSONObject(true);
			data.put("unread", unread);
			data.put("events", Tables.query("userMsgEvent", cond));
			return data;
		});
		s.api("hydrologicalEventApi.updateMsgStatus", c -> {
			own("userMsgEvent", c.params.get("msgid"), c).put("isopen", "1");
			return null;
		});
		s.api("systemMsgApi.query", c -> Tables.query("systemMsg", c.params.getJSONObject("conditions")));
		s.api("systemMsgApi.fetch", c -> {
			JSONObject m = own("systemMsg", msgid(c), c);
			m.put("isread", 1);
			return Tables.copy(m);
		});
		s.api("systemMsgApi.delete", c -> delete(msgid(c), c));
		s.api("systemMsgApi.deleteOne", c -> delete(c.params.get("msgid"), c));
		s.api("systemMsgApi.deleteAll", c -> {
			Object uid = c.requireUser().get("uid");
			Tables.delete("systemMsg", "userid", uid);
			Tables.delete("userMsgEvent", "userid", uid);
			return null;
		});
		s.api("systemMsgApi.isReadAll", c -> {
			Object uid = c.requireUser().get("uid");
			for (Object o : Tables.rows("systemMsg"))
				if (Tables.compare(((JSONObject) o).get("userid"), uid) == 0)
					((JSONObject) o).put("isread", 1);
			for (Object o : Tables.rows("userMsgEvent"))
				if (Tables.compare(((JSONObject) o).get("userid"), uid) == 0)
					((JSONObject) o).put("isopen", "1");
			return null;
		});
		s.route("api.example", "/swjapp/msgEvent/", req -> {
			String id = req.path.substring("/swjapp/msgEvent/".length()).replace(".html", "");
			JSONObject e = Tables.find("userMsgEvent", "msgid", id);
			if (e == null)
				return StubServer.Reply.text(404, "text/plain; charset=UTF-8", "no message " + id);
			return StubServer.Reply.text(200, "text/html; charset=UTF-8", "<html><head><meta charset=\"UTF-8\"><title>" + esc(e.getString("title"))
					+ "</title></head><body><h3>" + esc(e.getString("title")) + "</h3><p>" + esc(e.getString("he_time")) + "</p><p>"
					+ esc(e.getString("content")) + "</p></body></html>");
		});
	}

	/** msgid sent inside "data" (fetch, delete). */
	private static Object msgid(StubServer.Call c) {
		JSONObject data = c.params.getJSONObject("data");
		return data == null ? null : data.get("msgid");
	}

	/** The live row with this msgid, which must belong to the signed-in user. */
	private static JSONObject own(String table, Object msgid, StubServer.Call c) throws StubServer.Fail {
		JSONObject row = msgid == null ? null : Tables.find(table, "msgid", msgid);
		if (row == null || Tables.compare(row.get("userid"), c.requireUser().get("uid")) != 0)
			throw new StubServer.Fail("消息不存在");
		return row;
	}

	private static Object delete(Object msgid, StubServer.Call c) throws StubServer.Fail {
		own("systemMsg", msgid, c);
		Tables.delete("systemMsg", "msgid", msgid);
		return null;
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
