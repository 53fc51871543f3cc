/*
 * Checks for app updates and records downloads against two backends. checkUpdate asks the shared
 * connection layer for the version list, while getCheckVersion and takeNotesVersion send plain GET
 * requests to a version service. Every call is asynchronous: the reply is stored in the public
 * fields versionList, lastVersion or versionModel, and only then is the caller's ViewCallBack
 * told. Callers therefore read those fields inside onSuccess, since the callback itself carries no
 * data.
 */
package com.dalbevex.hydrology.Manager;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalbevex.hydrology.HydrologyApplication;
import com.dalbevex.hydrology.Model.VersionModel;
import com.dalbevex.hydrology.Utils.SharePreferenceUtils;
import com.galbenia.Base.BaseManager;
import com.galbenia.Utils.SystemUtils;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.connection.Conn;
import com.galbenia.Utils.connection.ConnGET;
import com.galbenia.Utils.connection.YCRequest;
import com.galbenia.Utils.connection.YCResponse;
import com.galbenia.Utils.connection.callback.ModelCallback;
import com.galbenia.Utils.connection.callback.PlainTextCallBack2;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import java.util.List;

public class VersionManager extends BaseManager {

    /**
     * Filled by checkUpdate with every version the server returned; isNeedUpdate reads it and
     * copies its first entry into lastVersion.
     */
    public List<VersionModel> versionList;
    public VersionModel lastVersion;
    /**
     * Set by getCheckVersion only when the reply's data field is non-empty, otherwise it keeps
     * whatever value it held before.
     */
    public VersionModel versionModel;

    /**
     * Sends empty criteria with a single order key, then calls onSuccess only when the list is
     * non-empty and an update is needed; when no update is found, no callback method is called
     * from here, while error replies go to onFailure with a fixed message.
     */
    public void checkUpdate(final int currentVersionCode, final ViewCallBack viewCallBack) {
        YCDebug.Print("systemVersionApi.query currentVersionCode: " + currentVersionCode);
        Conn conn = new Conn();
        final YCRequest request = new YCRequest();
        request.setInterface("systemVersionApi.query");
        JSONObject joConditions = new JSONObject();
        JSONObject joCriterias = new JSONObject();
        JSONArray jaOrders = new JSONArray();
        jaOrders.add("vid_1");
        joConditions.put("criterias", joCriterias);
        joConditions.put("orders", jaOrders);
        request.addProperty("conditions", joConditions);
        conn.addRequest(request);
        conn.startWithCallbacks(viewCallBack, new ModelCallback() {
            @Override
            public void handleResponse(List<YCResponse> respListOK) {
                YCResponse response = getResponse(request.getInterfaceName(), respListOK);
                if (response != null && response.getData() != null) {
                    versionList = JSONArray.parseArray(response.getData(), VersionModel.class);
                    // The null and size checks must come first, because isNeedUpdate reads index 0
                    // without checking the list.
                    if (versionList != null && versionList.size() > 0
                            && isNeedUpdate(currentVersionCode)) {
                        viewCallBack.onSuccess();
                    }
                }
            }
            @Override
            public void handleErrorResponse(List<YCResponse> respListError) {
                viewCallBack.onFailure("获取版本更新数据出错");
            }
        });
    }

    // 以列表第一项作为最新版本，与当前版本号比较
    private boolean isNeedUpdate(int currentVersionCode) {
        // Stores the entry in lastVersion even when no update is needed, so it reflects the latest
        // reply either way.
        lastVersion = versionList.get(0);
        Integer lastVid = lastVersion.getVid();
        // Example: currentVersionCode 5 with vid 7 returns true; vid 5, vid 3 or a null vid return
        // false.
        return lastVid != null && currentVersionCode < lastVid;
    }

    //获取更新的版本数据
    public void getCheckVersion(final ViewCallBack viewCallBack) {
        //版本号识别码
        String vesCode = "YOUR_VERSION_APP_ID";

        //用户名
        String username = HydrologyApplication.userModel.getUserName();
        //当前版本号
        int buildVersion = HydrologyApplication.versionCode;

        //checkVersion/版本号识别码/版本号?username=用户名
        String url =   "http://version.example/api/checkVersion/" + vesCode + "/" + buildVersion + "?";
        // The path carries the app id segment and the build version from HydrologyApplication, and
        // the user name goes as a parameter.
        ConnGET connGet = new ConnGET();

        connGet.setUrl(url);
        connGet.addParam("username",username);

        connGet.startWithCallBack(new PlainTextCallBack2() {
            @Override
            public void onSuccess(String resultStr) {
                JSONObject jsonObject = JSON.parseObject(resultStr);
                String data = jsonObject.getString("data");
                if (!TextUtils.isEmpty(data)) {
                    versionModel = JSON.parseObject(data, VersionModel.class);
                }
                // onSuccess fires even when data was empty, so callers may see a null or earlier
                // versionModel at this point.
                viewCallBack.onSuccess();
            }

            @Override
            public void onFailure(String errorMsg) {
                viewCallBack.onFailure(errorMsg);
            }
        });
    }

    //记录下载
    public void takeNotesVersion(Activity mActivity, final ViewCallBack viewCallBack) {
        // Both values come from shared preferences with an empty default; an empty packageID
        // leaves the last path segment empty.
        String packageID = SharePreferenceUtils.getString(mActivity,"packageID","");
        String downloadTime = SharePreferenceUtils.getString(mActivity,"downloadTimeCurrentDate","");
        String username = HydrologyApplication.userModel.getUserName();
        // The OS name is built from the platform release string, for example "android 10".
        String osName =  "android " + Build.VERSION.RELEASE;
        String deviceResolution = SystemUtils.getPixelsXY(mActivity); //分辨率
        String ipAddress = SystemUtils.getIPAddress(mActivity);//Ip地址

        String url =   "http://version.example/api/saveUpdate/" + packageID + "?";
        ConnGET connGet = new ConnGET();
        connGet.setUrl(url);
        connGet.addParam("osName",osName);
        connGet.addParam("clientType","Mobile");
        connGet.addParam("deviceResolution",deviceResolution);
        connGet.addParam("username",username);
        connGet.addParam("downloadIP",ipAddress);
        connGet.addParam("downloadTime",downloadTime);
        // The reply body is ignored; only success or failure is passed on to the caller.
        connGet.startWithCallBack(new PlainTextCallBack2() {
            @Override
            public void onSuccess(String resultStr) {
                viewCallBack.onSuccess();
            }

            @Override
            public void onFailure(String errorMsg) {
                viewCallBack.onFailure(errorMsg);
            }
        });
    }

}
