/*
 * inspectionApi.*: inspection records (events) with their attachments, likes and comments, the
 * stations around a point, and inspection teams. Tables:
 * - "inspectionEvents": eid, uid, author, description, eventTime, eventTags, longitude, latitude,
 *   locationText, isPublic (1/0), relatedSTCDs, attachments [..], eventLikes [{uid, userName,
 *   isDeleted}], eventComments [{ecId, uid, userName, cTime, text}].
 * - "inspectionAttachments": uploaded files' attachments {aid, type (1 image, 2 video), url_raw,
 *   url_thumb, url_preview, url_marker}; the bytes are kept in memory and served back under
 *   http://api.example:8016/swjapp/inspection/res/<aid>/<file name> (thumbnails .../thumb/...).
 *   The data file's own attachments there get Fallback's placeholder image.
 * - "inspectionTeams": itId, teamName, leaderUid, startTime, endTime, memberUids [..], radius,
 *   longitude, latitude (where the team set out). A team's events are its members' (leader
 *   included) events inside its time span; its location is that of its latest event, else where
 *   it set out.
 * Stations come from table "stations" (STCD, STNM, STTP, RVNM, HNNM, LGTD, LTTD); distances are
 * great-circle (haversine) metres. A user sees public events and their own.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InspectionApi {
	static final String EVENTS = "inspectionEvents", ATTACHMENTS = "inspectionAttachments", TEAMS = "inspectionTeams";
	static final String RES = "http://api.example:8016/swjapp/inspection/res/";
	/** "aid/name" or "thumb/aid/name" -> bytes */
	private static final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();

	public static void register(StubServer s) {
		files.clear();
		s.api("inspectionApi.getEvents", c -> {
			JSONObject user = c.user();
			JSONObject p = c.params;
			List<JSONObject> hits = new ArrayList<JSONObject>();
			for (Object o : Tables.rows(EVENTS)) {
				JSONObject e = (JSONObject) o;
				if (!visible(e, user)
						|| p.get("uid") != null && Tables.compare(e.get("uid"), p.get("uid")) != 0
						|| !isBlank(p.getString("eventTags")) && !p.getString("eventTags").equals(e.getString("eventTags"))
						|| !isBlank(p.getString("startTime")) && Tables.compare(e.getString("eventTime"), time(p.getString("startTime"))) < 0
						|| !isBlank(p.getString("endTime")) && Tables.compare(e.getString("eventTime"), time(p.getString("endTime"))) > 0)
					continue;
				if (p.get("range") != null && p.get("userLongi") != null && p.get("userLati") != null
						&& (e.get("longitude") == null || distance(p.getDoubleValue("userLongi"), p.getDoubleValue("userLati"),
						e.getDoubleValue("longitude"), e.getDoubleValue("latitude")) > p.getDoubleValue("range")))
					continue;
				hits.add(e);
			}
			return eventPage(hits, p);
		});
		s.api("inspectionApi.getUnreadEventCount", c -> {
			JSONObject user = c.user();
			String last = time(c.params.getString("lastQueryTime"));
			int n = 0;
			for (Object o : Tables.rows(EVENTS)) {
				JSONObject e = (JSONObject) o;
				if (visible(e, user) && (isBlank(last) || Tables.compare(e.getString("eventTime"), last) > 0))
					n++;
			}
			JSONObject data = new JSONObject(true);
			data.put("count", n);
			return data;
		});
		s.api("inspectionApi.putEvent", c -> {
			JSONObject u = c.requireUser();
			JSONObject p = c.params;
			String text = p.getString("description");
			JSONArray aids = p.getJSONArray("aids");
			if (isBlank(text) && (aids == null || aids.isEmpty()))
				throw new StubServer.Fail("请填写巡查内容");
			if (text != null && text.length() > 140)
				throw new StubServer.Fail("巡查内容不能超过140字");
			JSONArray atts = new JSONArray();
			for (Object aid : aids == null ? new JSONArray() : aids) {
				JSONObject a = Tables.find(ATTACHMENTS, "aid", aid);
				if (a == null)
					throw new StubServer.Fail("附件不存在：" + aid);
				atts.add(Tables.copy(a));
			}
			JSONObject e = new JSONObject(true);
			e.put("uid", u.get("uid"));
			e.put("author", u.getString("userName"));
			e.put("description", text == null ? "" : text);
			e.put("eventTime", now());
			e.put("eventTags", p.getString("eventTags"));
			e.put("longitude", p.getDouble("longitude"));
			e.put("latitude", p.getDouble("latitude"));
			e.put("locationText", p.getString("locationText"));
			e.put("isPublic", p.getBooleanValue("isPublic") ? 1 : 0);
			e.put("relatedSTCDs", p.getString("relatedSTCDs"));
			e.put("attachments", atts);
			e.put("eventLikes", new JSONArray());
			e.put("eventComments", new JSONArray());
			Tables.insert(EVENTS, e, "eid");
			JSONObject data = new JSONObject(true);
			data.put("event", Tables.copy(e));
			return data;
		});
		s.api("inspectionApi.deleteEvent", c -> {
			JSONObject e = ownEvent(c, c.params.get("eid"));
			Tables.delete(EVENTS, "eid", e.get("eid"));
			return null;
		});
		s.api("inspectionApi.eventLike", c -> {
			JSONObject u = c.requireUser();
			JSONObject e = event(c.params.get("eId"), u);
			JSONArray likes = list(e, "eventLikes");
			JSONObject mine = null;
			for (Object o : likes)
				if (Tables.compare(((JSONObject) o).get("uid"), u.get("uid")) == 0)
					mine = (JSONObject) o;
			if (mine == null) {
				mine = new JSONObject(true);
				mine.put("uid", u.get("uid"));
				mine.put("userName", u.getString("userName"));
				mine.put("isDeleted", 0);
				likes.add(mine);
			} else {
				// a second click takes the like back, a third gives it again
				mine.put("isDeleted", mine.getIntValue("isDeleted") == 0 ? 1 : 0);
			}
			return withEvent(e);
		});
		s.api("inspectionApi.putEventComment", c -> {
			JSONObject u = c.requireUser();
			JSONObject e = event(c.params.get("eId"), u);
			String text = c.params.getString("text");
			if (isBlank(text))
				throw new StubServer.Fail("请输入评论内容");
			long max = 0;
			for (Object o : Tables.rows(EVENTS))
				for (Object k : list((JSONObject) o, "eventComments"))
					max = Math.max(max, ((JSONObject) k).getLongValue("ecId"));
			JSONObject cm = new JSONObject(true);
			cm.put("ecId", max + 1);
			cm.put("uid", u.get("uid"));
			cm.put("userName", u.getString("userName"));
			cm.put("cTime", now());
			cm.put("text", text);
			list(e, "eventComments").add(cm);
			return withEvent(e);
		});
		s.api("inspectionApi.deleteEventComment", c -> {
			JSONObject u = c.requireUser();
			Object ecId = c.params.get("ecId");
			for (Object o : Tables.rows(EVENTS)) {
				JSONObject e = (JSONObject) o;
				JSONArray cms = list(e, "eventComments");
				for (int i = 0; i < cms.size(); i++) {
					JSONObject cm = cms.getJSONObject(i);
					if (Tables.compare(cm.get("ecId"), ecId) != 0)
						continue;
					if (Tables.compare(cm.get("uid"), u.get("uid")) != 0 && Tables.compare(e.get("uid"), u.get("uid")) != 0)
						throw new StubServer.Fail("只能删除自己的评论");
					cms.remove(i);
					return withEvent(e);
				}
			}
			throw new StubServer.Fail("评论不存在");
		});
		s.api("inspectionApi.uploadRes", c -> {
			c.requireUser();
			StubServer.Upload up = c.files == null ? null : c.files.get("upfile");
			if (up == null && c.files != null && !c.files.isEmpty())
				up = c.files.values().iterator().next();
			if (up == null || up.bytes == null || up.bytes.length == 0)
				throw new StubServer.Fail("没有收到上传文件");
			String name = up.fileName == null || up.fileName.isEmpty() ? "file.jpg" : up.fileName.replaceAll("[^\\w.\\-]", "_");
			JSONObject a;
			if ("uvideo".equals(c.params.getString("act"))) {
				// the thumbnail of an uploaded video, attached to that video's aid
				a = Tables.find(ATTACHMENTS, "aid", c.params.get("aid"));
				if (a == null)
					throw new StubServer.Fail("附件不存在");
				files.put("thumb/" + a.get("aid") + "/" + name, up.bytes);
				String url = RES + "thumb/" + a.get("aid") + "/" + name;
				a.put("url_thumb", url);
				a.put("url_preview", url);
				a.put("url_marker", url);
			} else {
				a = new JSONObject(true);
				Tables.insert(ATTACHMENTS, a, "aid");
				String lower = name.toLowerCase();
				boolean video = lower.endsWith(".mp4") || lower.endsWith(".avi") || lower.endsWith(".mov");
				files.put(a.get("aid") + "/" + name, up.bytes);
				String url = RES + a.get("aid") + "/" + name;
				a.put("type", video ? 2 : 1);
				a.put("url_raw", url);
				a.put("url_thumb", url);
				a.put("url_preview", url);
				a.put("url_marker", url);
			}
			JSONObject data = new JSONObject(true);
			data.put("attachment", Tables.copy(a));
			return data;
		});
		s.route(null, "/swjapp/inspection/res/", req -> {
			String key = req.path.substring(req.path.indexOf("/inspection/res/") + "/inspection/res/".length());
			byte[] b = files.get(key);
			if (b == null) // a file of the data file's own records: the plain placeholder
				return Fallback.reply(req);
			String k = key.toLowerCase();
			return new StubServer.Reply(200, k.endsWith(".png") ? "image/png" : k.endsWith(".mp4") ? "video/mp4" : "image/jpeg", b);
		});
		s.api("inspectionApi.getSurroudingStationsWithBPRP", c -> {
			double lng = c.params.getDoubleValue("longitude"), lat = c.params.getDoubleValue("latitude");
			double range = c.params.getDoubleValue("range");
			JSONArray sts = new JSONArray();
			for (Object o : Tables.rows("stations")) {
				JSONObject st = (JSONObject) o;
				if (st.get("LGTD") == null || st.get("LTTD") == null
						|| distance(lng, lat, st.getDoubleValue("LGTD"), st.getDoubleValue("LTTD")) > range)
					continue;
				JSONObject m = new JSONObject(true);
				for (String f : new String[] {"STCD", "STNM", "STTP", "RVNM", "HNNM", "LGTD", "LTTD"})
					m.put(f.toLowerCase(), st.get(f));
				sts.add(m);
			}
			JSONObject data = new JSONObject(true);
			data.put("STs", sts);
			return data;
		});
		s.api("inspectionApi.getInspectionTeams", c -> {
			String from = time(c.params.getString("startTime")), to = time(c.params.getString("endTime"));
			JSONArray list = new JSONArray();
			for (Object o : Tables.rows(TEAMS)) {
				JSONObject t = (JSONObject) o;
				if (!isBlank(to) && Tables.compare(t.getString("startTime"), to) > 0
						|| !isBlank(from) && !isBlank(t.getString("endTime")) && Tables.compare(t.getString("endTime"), from) < 0)
					continue;
				JSONObject m = new JSONObject(true);
				for (String f : new String[] {"itId", "teamName", "leaderUid", "startTime", "endTime"})
					m.put(f, t.get(f));
				JSONObject leader = Tables.find("users", "uid", t.get("leaderUid"));
				m.put("leaderUsername", leader == null ? null : leader.getString("userName"));
				m.put("eventCount", teamEvents(t).size());
				list.add(m);
			}
			JSONObject data = new JSONObject(true);
			data.put("inspectionteamlist", list);
			return data;
		});
		s.api("inspectionApi.getInspectionTeamMember", c -> {
			JSONObject t = team(c.params.get("itId"));
			JSONArray users = new JSONArray();
			for (Object uid : members(t)) {
				JSONObject u = Tables.find("users", "uid", uid);
				if (u != null) {
					JSONObject v = Tables.copy(u);
					for (String f : new String[] {"password", "visibleSTCDs", "thirdID", "token", "deviceToken"})
						v.remove(f);
					users.add(v);
				}
			}
			JSONObject data = new JSONObject(true);
			data.put("users", users);
			return data;
		});
		s.api("inspectionApi.getInspectionTeamEvent", c -> eventPage(teamEvents(team(c.params.get("itId"))), c.params));
		s.api("inspectionApi.getInspectionTeamLocation", c -> {
			JSONObject t = team(c.params.get("itId"));
			List<JSONObject> evs = teamEvents(t);
			JSONObject at = evs.isEmpty() ? t : evs.get(0);
			JSONObject loc = new JSONObject(true);
			loc.put("longitude", at.getDouble("longitude"));
			loc.put("latitude", at.getDouble("latitude"));
			JSONObject data = new JSONObject(true);
			data.put("location", loc);
			data.put("radius", t.getInteger("radius"));
			return data;
		});
	}

	/** Newest first, paged by pageSize/pageNumber: {events_count (all matches), events}. */
	private static JSONObject eventPage(List<JSONObject> hits, JSONObject p) {
		hits.sort((a, b) -> {
			int r = Tables.compare(b.getString("eventTime"), a.getString("eventTime"));
			return r != 0 ? r : Tables.compare(b.get("eid"), a.get("eid"));
		});
		int size = hits.size();
		if (p.getInteger("pageSize") != null && p.getInteger("pageNumber") != null)
			hits = Tables.page(hits, p.getIntValue("pageSize"), p.getIntValue("pageNumber"));
		JSONArray events = new JSONArray();
		for (JSONObject e : hits)
			events.add(Tables.copy(e));
		JSONObject data = new JSONObject(true);
		data.put("events_count", size);
		data.put("events", events);
		return data;
	}

	private static List<JSONObject> teamEvents(JSONObject t) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray uids = members(t);
		for (Object o : Tables.rows(EVENTS)) {
			JSONObject e = (JSONObject) o;
			String tm = e.getString("eventTime");
			boolean member = false;
			for (Object uid : uids)
				member |= Tables.compare(uid, e.get("uid")) == 0;
			if (member && e.getIntValue("isPublic") == 1 && Tables.compare(tm, t.getString("startTime")) >= 0
					&& (isBlank(t.getString("endTime")) || Tables.compare(tm, t.getString("endTime")) <= 0))
				out.add(e);
		}
		out.sort((a, b) -> Tables.compare(b.getString("eventTime"), a.getString("eventTime")));
		return out;
	}

	/** The leader first, then the other members. */
	private static JSONArray members(JSONObject t) {
		JSONArray uids = new JSONArray();
		uids.add(t.get("leaderUid"));
		for (Object uid : t.getJSONArray("memberUids") == null ? new JSONArray() : t.getJSONArray("memberUids"))
			if (Tables.compare(uid, t.get("leaderUid")) != 0)
				uids.add(uid);
		return uids;
	}

	private static JSONObject team(Object itId) throws StubServer.Fail {
		JSONObject t = itId == null ? null : Tables.find(TEAMS, "itId", itId);
		if (t == null)
			throw new StubServer.Fail("巡查小组不存在");
		return t;
	}

	private static JSONObject event(Object eid, JSONObject user) throws StubServer.Fail {
		JSONObject e = eid == null ? null : Tables.find(EVENTS, "eid", eid);
		if (e == null || !visible(e, user))
			throw new StubServer.Fail("巡查记录不存在");
		return e;
	}

	private static JSONObject ownEvent(StubServer.Call c, Object eid) throws StubServer.Fail {
		JSONObject u = c.requireUser();
		JSONObject e = event(eid, u);
		if (Tables.compare(e.get("uid"), u.get("uid")) != 0)
			throw new StubServer.Fail("只能删除自己的巡查记录");
		return e;
	}

	private static boolean visible(JSONObject e, JSONObject user) {
		return e.getIntValue("isPublic") == 1 || user != null && Tables.compare(e.get("uid"), user.get("uid")) == 0;
	}

	private static JSONArray list(JSONObject e, String field) {
		JSONArray a = e.getJSONArray(field);
		if (a == null)
			e.put(field, a = new JSONArray());
		return a;
	}

	private static JSONObject withEvent(JSONObject e) {
		JSONObject data = new JSONObject(true);
		data.put("event", Tables.copy(e));
		return data;
	}

	/** Great-circle distance in metres (haversine, earth radius 6371 km). */
	static double distance(double lng1, double lat1, double lng2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	/** Accepts "yyyy-MM-dd HH:mm:ss" and shorter "yyyy-MM-dd HH:mm" / "yyyy-MM-dd" forms as sent. */
	private static String time(String t) {
		if (isBlank(t))
			return t;
		t = t.trim().replace('/', '-');
		if (t.matches("\\d{4}-\\d{2}-\\d{2}"))
			return t + " 00:00:00";
		if (t.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"))
			return t + ":00";
		return t;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}
}
