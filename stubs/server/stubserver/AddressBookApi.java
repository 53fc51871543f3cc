/*
 * addressBookApi.getAddressBook: the signed-in user's whole address book from tables "abOrgs"
 * (org_id, org_name, parent_id: "" for a top organisation) and "abUsers" (user_id, user_name,
 * user_pyname, mobile_phone, org_id), with syncAt, the time of the answer.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AddressBookApi {
	public static void register(StubServer s) {
		s.api("addressBookApi.getAddressBook", c -> {
			c.requireUser();
			JSONObject out = new JSONObject(true);
			out.put("orgs", Tables.query("abOrgs", null));
			out.put("users", Tables.query("abUsers", null));
			out.put("syncAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			return out;
		});
	}
}
