/*
 * Manages the signed-in user's session: each login path sends one request, stores the returned
 * UserModel in the static HydrologyApplication.userModel and persists it under SP_KEY before
 * reporting success. isLogin reloads that stored model and treats a missing token, or one equal to
 * the shared public token, as signed out; clear and logout reset to that public token. Third-party
 * login is a two-step chain in which an external HTTP lookup turns an ID into a login name that
 * loginWithUMS then exchanges for a session. formatUsernameForAddressBook derives a short pinyin
 * key from the stored user name.
 */
package com.dalbevex.hydrology.Manager;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalbevex.hydrology.HydrologyApplication;
import com.dalbevex.hydrology.Model.UserModel;
import com.galbenia.Base.BaseManager;
import com.galbenia.Utils.MD5;
import com.galbenia.Utils.SimpleStorageUtil;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.Conn;
import com.galbenia.Utils.connection.YCRequest;
import com.galbenia.Utils.connection.YCResponse;
import com.galbenia.Utils.connection.callback.ModelCallback;
import com.galbenia.Utils.connection.callback.PlainTextCallBack;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class UserManager extends BaseManager {

    private Context mContext;
    private StationManager stationManager;
    /**
     * Storage key shared by load, save and clear; changing it means load no longer finds sessions
     * saved under the old key.
     */
    private static final String SP_KEY="UserModel";

    public UserManager(){

    }

    /**
     * Keeps the context and builds a StationManager; the no-argument constructor leaves both
     * fields null.
     */
    public UserManager(Context context){
        mContext=context;
        stationManager=new StationManager();
    }

    /**
     * After this call userModel is never null: when nothing is stored under SP_KEY an empty model
     * is used instead. Any unsaved in-memory changes are replaced by the stored copy.
     */
    public static void load(){
        HydrologyApplication.userModel=(UserModel) new SimpleStorageUtil().load(SP_KEY);
        if(HydrologyApplication.userModel==null)
            HydrologyApplication.userModel=new UserModel();
    }

    public static void save(){
        new SimpleStorageUtil().save(SP_KEY, HydrologyApplication.userModel);
    }

    /**
     * The signed-out state is a fresh model holding the public token rather than a null token, and
     * it is persisted at once so a later load returns the same state.
     */
    public static void clear(){
        HydrologyApplication.userModel=new UserModel();
        HydrologyApplication.userModel.setToken(HydrologyApplication.public_token);
        save();
    }

    /**
     * Calls load first, so the answer reflects what is persisted. Signed in means a non-empty
     * token that differs from the public token; a model set by clear therefore counts as signed
     * out.
     */
    public static boolean isLogin(){
        load();
        return !(HydrologyApplication.userModel==null
                || YCTool.isStringNull(HydrologyApplication.userModel.getToken()))
                && !HydrologyApplication.userModel.getToken().equals(HydrologyApplication.public_token);
    }

    /**
     * 用密码登录
     * @param username
     * @param password
     * @param viewCallback
     */
    public void loginByUsernamePassword(final String username, final String password, final ViewCallBack viewCallback){

        // The flag is raised before the request is sent, so it stays set even if the login then
        // fails.
        HydrologyApplication.isNeedRefreshFavorList = new Integer(1);

        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("userApi.loginByPassword");
        request.addProperty("phoneNumber", username);
        // Only the MD5 digest of the password is sent; resetPassword and loginByPasswordWithUMS
        // hash the same way.
        request.addProperty("password", MD5.getMD5(password));
        request.addProperty("deviceToken", HydrologyApplication.device_token);
        // deviceType 0 is sent by every login request built in this class.
        request.addProperty("deviceType", 0);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = getResponse(request.getInterfaceName(), respListOK);

                if(response!=null){
                    // The server data replaces the whole in-memory model, and save persists it
                    // before the view is told, so a following isLogin reads the new model back
                    // from storage.
                    HydrologyApplication.userModel= JSON.parseObject(response.getData(),UserModel.class);
                    UserManager.save();
                    viewCallback.onSuccess();
                }else
                    viewCallback.onFailure("数据请求失败，请稍后再试。");
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                // The message shown comes from the server's error response for this interface.
                viewCallback.onFailure(resp.getMsg());
            }
        });
    }

    /**
     * 发送验证码
     * @param username
     * @param viewCallback
     */
    public void sendVerificationCode(int mode,final String username,final ViewCallBack viewCallback){
        String interfaceName = "userApi.sendLoginVC";
        // Mode 1 requests a login code and mode 2 a password-reset code; any other value keeps the
        // login-code interface set as the default above.
        if (mode == 1){
            interfaceName = "userApi.sendLoginVC";
        }else if (mode == 2){
            interfaceName = "userApi.sendResetVC";
        }
        Conn conn=new Conn();
        final YCRequest request=new YCRequest();
        request.setInterface(interfaceName);
        request.addProperty("phoneNumber", username);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response=getResponse(request.getInterfaceName(), respListOK);

                // Success here means only that the send request was answered; no user state
                // changes.
                if(response!=null){
                    viewCallback.onSuccess();
                }else
                    viewCallback.onFailure("数据请求失败，请稍后再试。");
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallback.onFailure(resp.getMsg());
            }
        });
    }

    /**
     * 用验证码登录
     * @param username
     * @param viewCallback
     */
    public void loginByVerificationCode(final String username, final String code, final ViewCallBack viewCallback){
        // The same refresh flag as the password login is raised before the request goes out.
        HydrologyApplication.isNeedRefreshFavorList = new Integer(1);
        Conn conn=new Conn();
        final YCRequest request=new YCRequest();
        request.setInterface("userApi.loginByLoginVC");
        request.addProperty("phoneNumber", username);
        request.addProperty("code", code);
        request.addProperty("deviceToken", HydrologyApplication.device_token);
        request.addProperty("deviceType", 0);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response=getResponse(request.getInterfaceName(), respListOK);

                if(response!=null){
                    HydrologyApplication.userModel= JSON.parseObject(response.getData(),UserModel.class);
                    UserManager.save();
                    viewCallback.onSuccess();
                }else
                    viewCallback.onFailure("数据请求失败，请稍后再试。");
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallback.onFailure(resp.getMsg());
            }
        });
    }

    /**
     * 重置密码
     * @param username
     * @param viewCallback
     */
    public void resetPassword(final String username, final String code, final String password, final ViewCallBack viewCallback){
        Conn conn=new Conn();
        final YCRequest request=new YCRequest();
        request.setInterface("userApi.resetPassword");
        request.addProperty("phoneNumber", username);
        request.addProperty("code", code);
        // The new password is hashed as at login, so later password logins send a digest computed
        // the same way.
        request.addProperty("newPassword", MD5.getMD5(password));
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response=getResponse(request.getInterfaceName(), respListOK);

                if(response!=null){
                    // A successful reset also replaces and persists the user model from the reply,
                    // exactly as after a login.
                    HydrologyApplication.userModel= JSON.parseObject(response.getData(),UserModel.class);
                    UserManager.save();
                    viewCallback.onSuccess();
                }else
                    viewCallback.onFailure("数据请求失败，请稍后再试。");
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallback.onFailure(resp.getMsg());
            }
        });
    }

    /**
     * 登出
     * @param viewCallBack
     */
    public void logout(ViewCallBack viewCallBack){
        // Nothing happens, and no callback fires, when isLogin is false.
        if(isLogin()){
            Conn conn=new Conn();
            final YCRequest request=new YCRequest();
            request.setInterface("userApi.quit");
            conn.addRequest(request);
            // The quit request's outcome is ignored: both callbacks do nothing, and the local
            // sign-out below runs right after the request is started, without waiting for the
            // reply.
            conn.startWithCallbacks(viewCallBack, new ModelCallback() {
                @Override
                public void handleResponse(List<YCResponse> respListOK) {
                    YCResponse response=getResponse(request.getInterfaceName(), respListOK);
                    if(response!=null&&response.getData()!=null){

                    }
                }

                @Override
                public void handleErrorResponse(List<YCResponse> respListError) {
                }
            });
            // Sets isChangeUser, resets to the public-token model and reports success
            // synchronously, before the quit request has answered.
            HydrologyApplication.isChangeUser = true;
            UserManager.clear();
            viewCallBack.onSuccess();
        }
    }

    /**
     * Produces a compact pinyin key: characters with no pinyin reading are copied unchanged, the
     * first Chinese character contributes its full toneless lowercase syllable, and every later
     * one adds only its first letter. For "水文站" that is "shui" + "w" + "z" = "shuiwz"; a leading
     * "A" would give "Ashuiwz". An empty name gives "".
     */
    public static String formatUsernameForAddressBook(){
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so the pinyin letters contain no ü.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        String rawName = HydrologyApplication.userModel.getUserName();

        String result = "";
        // Becomes true after the first Chinese character, which switches every later one to its
        // initial only.
        boolean meetsChinese = false;

        char[] cs = rawName.toCharArray();
        for(char c : cs){
            // For polyphonic characters only the first reading vals[0] is used. A format exception
            // skips that character entirely after printing the stack trace.
            try {
                String[] vals = PinyinHelper.toHanyuPinyinStringArray(c,format);
                if (vals == null){
                    result += c;
                }else if (!meetsChinese){
                    result += vals[0];
                    meetsChinese = true;
                }else {
                    result += vals[0].charAt(0);
                }
            } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
                badHanyuPinyinOutputFormatCombination.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Posts {"thirdID": tID} as the raw body to a fixed service address and expects plain text
     * back. On success it hands off to loginWithUMS, so the view callback fires once, from
     * whichever step ends the chain.
     */
    public void loginWithThirdID(final String tID,final ViewCallBack viewCallback){
        JSONObject jo = new JSONObject();
        jo.put("thirdID",tID);
        Conn conn = new Conn();
        conn.setUrl("http://service.example:8084/swj/api/User/GetLoginNameByThirdUserToken");
        conn.startWithBodyStringParamsAndCallbacks(jo.toJSONString(), viewCallback, new PlainTextCallBack() {
            @Override
            public void onSuccess(String resultStr) {
                YCDebug.println(resultStr);
                // Empty text, a body that parses to null, and a Status that is missing or not 1
                // all yield the same failure message.
                if (YCTool.isStringNull(resultStr)){
                    viewCallback.onFailure("用户验证失败，请稍后再试");
                    return;
                }
                JSONObject rootObject = JSONObject.parseObject(resultStr);
                if (rootObject == null){
                    viewCallback.onFailure("用户验证失败，请稍后再试");
                    return;
                }
                Integer status = rootObject.getInteger("Status");
                if (status == null || status != 1){
                    viewCallback.onFailure("用户验证失败，请稍后再试");
                    return;
                }
                // Result carries the login name passed to the second step; it is not checked for
                // emptiness here.
                String loginname = rootObject.getString("Result");
                loginWithUMS(loginname, viewCallback);
            }

            @Override
            public void onFailure() {
                viewCallback.onFailure("用户验证失败，请稍后再试");
            }
        });
    }

    /**
     * Second step of third-party login: exchanges the looked-up login name for a session, with the
     * same store-and-save handling as the other logins.
     */
    private void loginWithUMS(String loginname, final ViewCallBack viewCallBack){
        HydrologyApplication.isNeedRefreshFavorList = new Integer(1);


        Conn conn=new Conn();
        final YCRequest request=new YCRequest();
        request.setInterface("userApi.loginByLoginName");
        request.addProperty("loginName", loginname);
        request.addProperty("deviceToken", HydrologyApplication.device_token);
        request.addProperty("deviceType", 0);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response=getResponse(request.getInterfaceName(), respListOK);

                if(response!=null){
                    HydrologyApplication.userModel= JSON.parseObject(response.getData(),UserModel.class);
                    UserManager.save();
                    viewCallBack.onSuccess();
                }else
                    viewCallBack.onFailure("数据请求失败，请稍后再试。");
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }

    /**
     * Same flow as loginByUsernamePassword, but it identifies the user by login name instead of
     * phone number.
     */
    public void loginByPasswordWithUMS(String username,String password,final ViewCallBack viewCallback){
        HydrologyApplication.isNeedRefreshFavorList = new Integer(1);

        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("userApi.loginByLoginNamePassword");
        request.addProperty("loginName", username);
        request.addProperty("password", MD5.getMD5(password));
        request.addProperty("deviceToken", HydrologyApplication.device_token);
        request.addProperty("deviceType", 0);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = getResponse(request.getInterfaceName(), respListOK);

                if(response!=null){
                    HydrologyApplication.userModel= JSON.parseObject(response.getData(),UserModel.class);
                    UserManager.save();
                    viewCallback.onSuccess();
                }else
                    viewCallback.onFailure("数据请求失败，请稍后再试。");
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallback.onFailure(resp.getMsg());
            }
        });
    }

    /**
     * Unlike the login paths, this checks for response code 1 and otherwise reports the server's
     * message.
     */
    public void requestUserProfile(final ViewCallBack viewCallback){
        Conn conn=new Conn();
        final YCRequest request=new YCRequest();
        request.setInterface("userApi.fetch");
        request.addProperty("deviceToken", HydrologyApplication.device_token);
        conn.addRequest(request);
        conn.startWithCallbacks(viewCallback, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = getResponse(request.getInterfaceName(), respListOK);
                if(response==null)
                    viewCallback.onFailure("数据请求失败，请稍后再试。");
                else if(response.getCode()!=1)
                    viewCallback.onFailure(response.getMsg());
                else{
                    // The sync time is read before the model is replaced and written back after,
                    // because the fresh model is built only from server data; every other field is
                    // taken from the server.
                    String addressBookLastSyncAt = HydrologyApplication.userModel.getAddressBookLastSyncAt();
                    HydrologyApplication.userModel= JSON.parseObject(response.getData(),UserModel.class);
                    HydrologyApplication.userModel.setAddressBookLastSyncAt(addressBookLastSyncAt);
                    UserManager.save();
                    viewCallback.onSuccess();
                }
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallback.onFailure(resp.getMsg());
            }
        });
    }

    /**
     * Forwards startmodule, userid, username and signature unchanged; on success the session is
     * stored like the other logins.
     */
    public void loginByLoginNameSign(String startmodule, String userid,String username,String signature,final ViewCallBack viewCallBack){
        HydrologyApplication.isNeedRefreshFavorList = new Integer(1);

        Conn conn=new Conn();
        final YCRequest request=new YCRequest();
        request.setInterface("userApi.loginByLoginNameSign");
        request.addProperty("startmodule", startmodule);
        request.addProperty("userid", userid);
        request.addProperty("username", username);
        request.addProperty("signature", signature);
        request.addProperty("deviceToken", HydrologyApplication.device_token);
        // The device token is sent under both deviceToken and umengDeviceToken.
        request.addProperty("umengDeviceToken", HydrologyApplication.device_token);
        request.addProperty("deviceType", 0);
        conn.addRequest(request);

        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response=getResponse(request.getInterfaceName(), respListOK);

                if(response!=null){
                    HydrologyApplication.userModel= JSON.parseObject(response.getData(),UserModel.class);
                    UserManager.save();
                    viewCallBack.onSuccess();
                }else
                    viewCallBack.onFailure("数据请求失败，请稍后再试。");
            }

            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                YCResponse resp = getResponse(request.getInterfaceName(), respListError);
                viewCallBack.onFailure(resp.getMsg());
            }
        });
    }
}
