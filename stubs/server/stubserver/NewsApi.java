/*
 * News: the channels, their news and the news pages. Tables: "newsChannels" (id, title),
 * "newsSubscriptions" (userid, cid, sort: a user's channels in tab order), "news" (id, cid, title,
 * pubtime, author, topkind "1" for pinned, inout 0 for everyone or 1 for staff only, content),
 * "newsLikes" (userid, id) and "newsCarousel" (subpath, url, title).
 * - webchannelsApi.getChannels (call.nut): {"channels":[{id, title}]}, every channel.
 * - GET http://www.hydrology.example/data/sc.action?scid=...: the reply is the call.nut envelope,
 *   one response named after the scid (app.channels for app.channels.user):
 *   app.url {"channels"} every channel; app.channels.user {"channels"} the user's in order;
 *   app.channels.user.tate subscribes cid or cancels it; app.channels.user.sort stores the order
 *   of cids (comma-separated); app.page {"list"} page pageno (10 a page) of channel cid, pinned
 *   first then newest, staff-only news only when inout is 1; app.news {like "0"/"1", liketotal};
 *   app.news.like likes or unlikes; app.carousel {"blist"} the carousel.
 * - http://www.cjh.com.cn/...: the page of a news item (scid 3g.news or app.news.content with id,
 *   or a path ending in _<id>.html) as plain HTML; other pages and images as Fallback answers.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsApi {
	static final int PAGE_SIZE = 10;

	public static void register(StubServer s) {
		s.api("webchannelsApi.getChannels", c -> channels(Tables.rows("newsChannels")));
		s.route("www.hydrology.example", "/data/sc.action", req -> {
			String scid = String.valueOf(req.query.get("scid"));
			String userid = req.query.get("userid");
			Object data;
			switch (scid) {
				case "app.url":
					data = channels(Tables.rows("newsChannels"));
					break;
				case "app.channels.user":
					scid = "app.channels";
					data = channels(userChannels(userid));
					break;
				case "app.channels.user.tate": {
					String cid = req.query.get("cid");
					if (remove("newsSubscriptions", "cid", cid, userid) == 0) {
						JSONObject sub = new JSONObject(true);
						sub.put("userid", userid);
						sub.put("cid", cid);
						sub.put("sort", userChannels(userid).size() + 1);
						Tables.rows("newsSubscriptions").add(sub);
					}
					data = channels(userChannels(userid));
					break;
				}
				case "app.channels.user.sort": {
					String[] cids = String.valueOf(req.query.get("cids")).split(",");
					for (Object o : Tables.rows("newsSubscriptions")) {
						JSONObject sub = (JSONObject) o;
						if (same(sub.get("userid"), userid))
							for (int i = 0; i < cids.length; i++)
								if (same(sub.get("cid"), cids[i].trim()))
									sub.put("sort", i + 1);
					}
					data = channels(userChannels(userid));
					break;
				}
				case "app.page": {
					boolean staff = "1".equals(req.query.get("inout"));
					List<JSONObject> list = new ArrayList<JSONObject>();
					for (Object o : Tables.rows("news")) {
						JSONObject n = (JSONObject) o;
						if (same(n.get("cid"), req.query.get("cid")) && (staff || n.getIntValue("inout") == 0)) {
							JSONObject item = new JSONObject(true);
							for (String f : new String[]{"id", "title", "pubtime", "author", "topkind"})
								item.put(f, n.getString(f) == null ? "" : n.getString(f));
							list.add(item);
						}
					}
					list.sort((a, b) -> a.getString("topkind").equals(b.getString("topkind"))
							? b.getString("pubtime").compareTo(a.getString("pubtime")) : b.getString("topkind").compareTo(a.getString("topkind")));
					int pageno = req.query.get("pageno") == null ? 1 : Integer.parseInt(req.query.get("pageno"));
					JSONObject out = new JSONObject(true);
					out.put("pageno", pageno);
					out.put("total", list.size());
					out.put("list", Tables.page(list, PAGE_SIZE, pageno));
					data = out;
					break;
				}
				case "app.news":
					data = likes(userid, req.query.get("id"));
					break;
				case "app.news.like": {
					String id = req.query.get("id");
					if (remove("newsLikes", "id", id, userid) == 0) {
						JSONObject like = new JSONObject(true);
						like.put("userid", userid);
						like.put("id", id);
						Tables.rows("newsLikes").add(like);
					}
					data = likes(userid, id);
					break;
				}
				case "app.carousel": {
					JSONObject out = new JSONObject(true);
					out.put("blist", Tables.rows("newsCarousel"));
					data = out;
					break;
				}
				default:
					return envelope(scid, 0, "未知的scid: " + scid, null);
			}
			return envelope(scid, 1, "", data);
		});
		s.route("www.cjh.com.cn", "/", req -> {
			String id = null, scid = req.query.get("scid");
			if ("3g.news".equals(scid) || "app.news.content".equals(scid))
				id = req.query.get("id");
			Matcher m = Pattern.compile("_(\\d+)\\.s?html?$").matcher(req.path);
			if (id == null && m.find())
				id = m.group(1);
			if (id == null)
				return Fallback.reply(req);
			JSONObject n = Tables.find("news", "id", id);
			if (n == null)
				return StubServer.Reply.text(404, "text/html; charset=UTF-8", "<html><head><title>404</title></head><body>新闻不存在</body></html>");
			return StubServer.Reply.text(200, "text/html; charset=UTF-8", "<html><head><meta charset=\"UTF-8\"><title>" + n.getString("title")
					+ "</title></head><body><h3>" + n.getString("title") + "</h3><p>" + n.getString("pubtime") + " " + n.getString("author")
					+ "</p><p>" + n.getString("content") + "</p></body></html>");
		});
	}

	static StubServer.Reply envelope(String name, int code, String msg, Object data) {
		JSONObject r = new JSONObject(true);
		r.put("interfaceName", name);
		r.put("code", code);
		r.put("msg", msg);
		r.put("data", data);
		JSONObject out = new JSONObject(true);
		out.put("responses", new JSONArray(java.util.Collections.singletonList(r)));
		return StubServer.Reply.json(out);
	}

	/** Removes the user's rows whose field equals value; returns how many. */
	static int remove(String table, String field, String value, String userid) {
		int n = 0;
		JSONArray rows = Tables.rows(table);
		for (int i = rows.size() - 1; i >= 0; i--)
			if (same(rows.getJSONObject(i).get(field), value) && same(rows.getJSONObject(i).get("userid"), userid)) {
				rows.remove(i);
				n++;
			}
		return n;
	}

	static boolean same(Object a, Object b) {
		return a != null && b != null && Tables.compare(a, b) == 0;
	}

	static JSONObject channels(List<?> rows) {
		JSONArray list = new JSONArray();
		for (Object o : rows) {
			JSONObject ch = new JSONObject(true);
			ch.put("id", ((JSONObject) o).getString("id"));
			ch.put("title", ((JSONObject) o).getString("title"));
			list.add(ch);
		}
		JSONObject out = new JSONObject(true);
		out.put("channels", list);
		return out;
	}

	/** The user's subscribed channels, by their sort. */
	static List<JSONObject> userChannels(String userid) {
		List<JSONObject> subs = new ArrayList<JSONObject>();
		for (Object o : Tables.rows("newsSubscriptions"))
			if (same(((JSONObject) o).get("userid"), userid))
				subs.add((JSONObject) o);
		subs.sort((a, b) -> Tables.compare(a.get("sort"), b.get("sort")));
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject sub : subs)
			for (Object ch : Tables.rows("newsChannels"))
				if (same(((JSONObject) ch).get("id"), sub.get("cid")))
					out.add((JSONObject) ch);
		return out;
	}

	static JSONObject likes(String userid, String id) {
		int total = 0;
		boolean mine = false;
		for (Object o : Tables.rows("newsLikes")) {
			JSONObject like = (JSONObject) o;
			if (same(like.get("id"), id)) {
				total++;
				mine |= same(like.get("userid"), userid);
			}
		}
		JSONObject out = new JSONObject(true);
		out.put("like", mine ? "1" : "0");
		out.put("liketotal", String.valueOf(total));
		return out;
	}
}
