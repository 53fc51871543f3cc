/*
 * The address book is kept on the device so its screens read it synchronously. syncAddressBook
 * fetches the whole book from addressBookApi.getAddressBook (data: {"orgs":[OrgTree...],
 * "users":[OrgUser...], "syncAt":"yyyy-MM-dd HH:mm:ss"}), replaces the stored copy and records
 * syncAt in the user's addressBookLastSyncAt. getChildOfOrg and getUser read the stored copy;
 * clearAll wipes it (and anything else kept under the address-book storage name) at sign-out.
 */
package com.dalbevex.hydrology.Manager.AddressBook;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalbevex.hydrology.HydrologyApplication;
import com.dalbevex.hydrology.Manager.UserManager;
import com.galbenia.Base.BaseManager;
import com.galbenia.Utils.SimpleStorageUtil;
import com.galbenia.Utils.connection.Conn;
import com.galbenia.Utils.connection.YCRequest;
import com.galbenia.Utils.connection.YCResponse;
import com.galbenia.Utils.connection.callback.ModelCallback;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Every read goes back to storage, so screens see the last completed sync without holding their
 * own copy.
 */
public class AddressBookManager extends BaseManager {
    private static final String STORAGE_NAME = "AddressBook";
    /**
     * The stored value is a list of OrgTree; loadList keeps only elements of that type.
     */
    private static final String KEY_ORGS = "orgs";
    /**
     * The stored value is a list of OrgUser, read by both getChildOfOrg and getUser.
     */
    private static final String KEY_USERS = "users";

    private Context mContext;
    private SimpleStorageUtil storage;

    public AddressBookManager(Context context) {
        mContext = context;
        storage = new SimpleStorageUtil(STORAGE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 同步通讯录（整本替换本地副本）
     */
    public void syncAddressBook(final ViewCallBack viewCallBack) {
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        // The same interface name is used below to pick this request's response out of the
        // returned lists.
        request.setInterface("addressBookApi.getAddressBook");
        conn.addRequest(request);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = getResponse(request.getInterfaceName(), respListOK);
                // A missing response or null data reports failure before anything is written, so
                // the previous stored copy stays.
                JSONObject joData = response == null ? null : JSONObject.parseObject(response.getData());
                if (joData == null) {
                    viewCallBack.onFailure("通讯录获取失败");
                    return;
                }
                // A missing "orgs" or "users" array is saved as an empty list, not skipped; for
                // example, a reply with only "orgs" leaves no stored users afterwards.
                storage.save(KEY_ORGS, toList(joData.getJSONArray(KEY_ORGS), OrgTree.class));
                storage.save(KEY_USERS, toList(joData.getJSONArray(KEY_USERS), OrgUser.class));
                // syncAt is recorded only while a user model exists, and UserManager.save persists
                // it; if the reply has no syncAt, null is stored.
                if (HydrologyApplication.userModel != null) {
                    HydrologyApplication.userModel.setAddressBookLastSyncAt(joData.getString("syncAt"));
                    UserManager.save();
                }
                // Success is reported only after both lists have been saved.
                viewCallBack.onSuccess();
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse response = getResponse(request.getInterfaceName(), respListError);
                // Falls back to a fixed message when the error list has no response for this
                // interface.
                viewCallBack.onFailure(response == null ? "通讯录获取失败" : response.getMsg());
            }
        });
    }

    /**
     * 某机构的直属人员（按拼音排序）和下级机构
     */
    public ChildUserOrg getChildOfOrg(String orgId) {
        ChildUserOrg result = new ChildUserOrg();
        for (OrgUser user : loadList(KEY_USERS, OrgUser.class)) {
            // A null orgId matches nothing, so the result comes back with both lists empty.
            if (orgId != null && orgId.equals(user.getOrg_id())) {
                result.userArray.add(user);
            }
        }
        // Users are ordered by lower-cased pinyin with String.compareTo, so "li" sorts before
        // "Wang"; a user with no pinyin name compares as "" and sorts first.
        Collections.sort(result.userArray, new Comparator<OrgUser>() {
            @Override
            public int compare(OrgUser u1, OrgUser u2) {
                return pinyin(u1).compareTo(pinyin(u2));
            }
        });
        // Child organisations keep their stored order; only users are sorted.
        for (OrgTree org : loadList(KEY_ORGS, OrgTree.class)) {
            if (orgId != null && orgId.equals(org.getParent_id())) {
                result.orgArray.add(org);
            }
        }
        return result;
    }

    /**
     * 按user_id查找人员，没有时返回null
     */
    public OrgUser getUser(String userId) {
        // Linear scan over the stored users; the first user with a matching user_id is returned.
        for (OrgUser user : loadList(KEY_USERS, OrgUser.class)) {
            if (userId != null && userId.equals(user.getUser_id())) {
                return user;
            }
        }
        return null;
    }

    /**
     * 清除本地通讯录及常用人信息
     */
    public void clearAll() {
        // Clears everything under STORAGE_NAME, not only the two keys above.
        storage.clear();
    }

    private static <T> ArrayList<T> toList(JSONArray ja, Class<T> type) {
        // A null array becomes an empty list, so the caller always has something to save.
        return ja == null ? new ArrayList<T>() : new ArrayList<>(ja.toJavaList(type));
    }

    private static String pinyin(OrgUser user) {
        return user.getUser_pyname() == null ? "" : user.getUser_pyname().toLowerCase();
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> loadList(String key, Class<T> type) {
        Object stored = storage.load(key);
        List<T> result = new ArrayList<>();
        // Anything other than a List under the key, including nothing stored, yields an empty
        // list, and elements that are not of the requested type are dropped rather than failing
        // the cast.
        if (stored instanceof List) {
            for (Object o : (List<Object>) stored) {
                if (type.isInstance(o)) {
                    result.add((T) o);
                }
            }
        }
        return result;
    }
}
