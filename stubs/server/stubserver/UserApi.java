/*
 * userApi.*: sign-in, verification codes, password reset, profile, sign-out and visible stations,
 * plus the third-party login-name service (service.example:8084). Users are rows of table
 * "users": uid, userName, loginName, phoneNumber, password (MD5 hex of the password, as the app
 * sends it; compared ignoring case), authority, menus, queryLimitByDay, inoutState, optional
 * thirdID (for GetLoginNameByThirdUserToken) and visibleSTCDs (missing = every STCD of table
 * "stations"). A sign-in returns the user (without password) with a fresh token; later calls
 * carrying that token belong to that user (StubServer.Call.user()).
 * Verification codes are random 6-digit numbers, printed as they are sent and readable through
 * sentCode(phone) or GET /stub/vc?phone=...; a code is used up by the call that accepts it.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class UserApi {
	private static final Map<String, Integer> sessions = new ConcurrentHashMap<String, Integer>();
	/** "login:phone" or "reset:phone" -> code */
	private static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	/** phone -> the kind ("login" or "reset") of the last code sent to it */
	private static final Map<String, String> lastKind = new ConcurrentHashMap<String, String>();
	private static final Random random = new Random();

	static void reset() {
		sessions.clear();
		codes.clear();
		lastKind.clear();
	}

	/** The last code sent to phone (for sign-in or reset) that is not used up yet, or null. */
	public static String sentCode(String phone) {
		String kind = phone == null ? null : lastKind.get(phone);
		return kind == null ? null : codes.get(kind + ":" + phone);
	}

	public static JSONObject userForToken(String token) {
		Integer uid = token == null ? null : sessions.get(token);
		return uid == null ? null : Tables.find("users", "uid", uid);
	}

	public static void register(StubServer s) {
		s.api("userApi.loginByPassword", c -> {
			JSONObject u = userBy("phoneNumber", c.params.getString("phoneNumber"));
			return signIn(checkPassword(u, c.params.getString("password")), c);
		});
		s.api("userApi.loginByLoginNamePassword", c -> {
			JSONObject u = userBy("loginName", c.params.getString("loginName"));
			return signIn(checkPassword(u, c.params.getString("password")), c);
		});
		s.api("userApi.loginByLoginName", c -> signIn(userBy("loginName", c.params.getString("loginName")), c));
		s.api("userApi.loginByLoginNameSign", c -> {
			// The signature is the MD5 hex of userid followed by username (the login name).
			String userid = c.params.getString("userid"), username = c.params.getString("username");
			JSONObject u = userBy("loginName", username);
			if (!md5(userid + username).equalsIgnoreCase(String.valueOf(c.params.getString("signature"))))
				throw new StubServer.Fail("签名验证失败");
			return signIn(u, c);
		});
		s.api("userApi.sendLoginVC", c -> sendCode("login", c));
		s.api("userApi.sendResetVC", c -> sendCode("reset", c));
		s.api("userApi.loginByLoginVC", c -> {
			String phone = c.params.getString("phoneNumber");
			JSONObject u = userBy("phoneNumber", phone);
			useCode("login", phone, c.params.getString("code"));
			return signIn(u, c);
		});
		s.api("userApi.resetPassword", c -> {
			String phone = c.params.getString("phoneNumber");
			JSONObject u = userBy("phoneNumber", phone);
			String pw = c.params.getString("newPassword");
			if (pw == null || pw.isEmpty())
				throw new StubServer.Fail("请输入新密码");
			useCode("reset", phone, c.params.getString("code"));
			u.put("password", pw.toLowerCase());
			return signIn(u, c);
		});
		s.api("userApi.fetch", c -> {
			JSONObject u = c.requireUser();
			if (c.params.containsKey("deviceToken"))
				u.put("deviceToken", c.params.getString("deviceToken"));
			return view(u, c.token);
		});
		s.api("userApi.quit", c -> {
			if (c.token != null)
				sessions.remove(c.token);
			return null;
		});
		s.api("userApi.getAllVisibleSTCDs", c -> {
			JSONObject u = c.requireUser();
			JSONArray codes = u.getJSONArray("visibleSTCDs");
			if (codes == null) {
				codes = new JSONArray();
				for (Object row : Tables.rows("stations"))
					codes.add(((JSONObject) row).getString("STCD"));
			}
			JSONObject data = new JSONObject(true);
			data.put("visibleSTCDs", codes);
			return data;
		});
		// POST {"thirdID":..} -> {"Status":1,"Result":loginName}, or Status 0 when no user has it.
		s.route("service.example", "/swj/api/User/GetLoginNameByThirdUserToken", req -> {
			JSONObject body = JSONObject.parseObject(req.bodyText());
			String thirdID = body == null ? null : body.getString("thirdID");
			JSONObject u = thirdID == null ? null : Tables.find("users", "thirdID", thirdID);
			JSONObject out = new JSONObject(true);
			out.put("Status", u == null ? 0 : 1);
			out.put("Result", u == null ? null : u.getString("loginName"));
			return StubServer.Reply.json(out);
		});
	}

	private static JSONObject userBy(String field, String value) throws StubServer.Fail {
		if (value == null || value.isEmpty())
			throw new StubServer.Fail("请输入用户名");
		JSONObject u = Tables.find("users", field, value);
		if (u == null)
			throw new StubServer.Fail("用户不存在");
		return u;
	}

	private static JSONObject checkPassword(JSONObject u, String md5Password) throws StubServer.Fail {
		if (md5Password == null || !md5Password.equalsIgnoreCase(u.getString("password")))
			throw new StubServer.Fail("密码错误");
		return u;
	}

	private static JSONObject signIn(JSONObject u, StubServer.Call c) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, u.getInteger("uid"));
		if (c.params.containsKey("deviceToken"))
			u.put("deviceToken", c.params.getString("deviceToken"));
		return view(u, token);
	}

	private static JSONObject view(JSONObject u, String token) {
		JSONObject v = Tables.copy(u);
		v.remove("password");
		v.remove("visibleSTCDs");
		v.remove("thirdID");
		v.put("token", token);
		return v;
	}

	private static Object sendCode(String kind, StubServer.Call c) throws StubServer.Fail {
		String phone = c.params.getString("phoneNumber");
		userBy("phoneNumber", phone);
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(kind + ":" + phone, code);
		lastKind.put(phone, kind);
		System.out.println("[stub] verification code for " + phone + ": " + code);
		return null;
	}

	private static void useCode(String kind, String phone, String code) throws StubServer.Fail {
		String sent = codes.get(kind + ":" + phone);
		if (sent == null || !sent.equals(code))
			throw new StubServer.Fail("验证码错误");
		codes.remove(kind + ":" + phone);
	}

	static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
