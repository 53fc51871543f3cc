/*
 * The application named in the manifest. It keeps the process-wide state that managers, screens
 * and the connection layer share through static fields: the signed-in user, the public token sent
 * while nobody is signed in, the version code sent with every request, the cached station and area
 * lists, the favourites and the fixed rainfall levels. onCreate records the instance first, because
 * SimpleStorageUtil reaches SharedPreferences through getInstance, then reads the version code from
 * the package info and loads the saved user, so userModel is never null afterwards. It registers
 * the push agent, which fills device_token and hands each push message to YCPushService.
 */
package com.dalbevex.hydrology;

import android.app.Application;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.dalbevex.hydrology.Manager.UserManager;
import com.dalbevex.hydrology.Model.AreaRainModel;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.dalbevex.hydrology.Model.FavoriteObject;
import com.dalbevex.hydrology.Model.PrecipitationLevelModel;
import com.dalbevex.hydrology.Model.StationModel;
import com.dalbevex.hydrology.Model.UserModel;
import com.galbenia.Receiver.YCPushService;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

public class HydrologyApplication extends Application {

    private static HydrologyApplication instance;

    /** 当前用户，未登录时为只带public_token的空用户 */
    public static UserModel userModel;
    /** 未登录时请求使用的公共token */
    public static String public_token = "PUBLIC_TOKEN";
    /** 推送设备号，随登录请求上送 */
    public static String device_token = "";
    /** 随每个请求上送的版本号，onCreate中从包信息读取 */
    public static int versionCode;

    /** 切换用户后MainActivity重建界面 */
    public static boolean isChangeUser = false;
    /** 为null或0时MainActivity注册一次更新检查 */
    public static Integer isNeedCheckUpdate = null;
    /** 为1时关注列表在onResume中重新加载 */
    public static Integer isNeedRefreshFavorList = 1;

    /** 全部站点（stcd -> 站点JSON），StationManager.load填充 */
    public static JSONObject stationList;
    /** 过滤后的站点列表，StationManager.load填充 */
    public static List<StationModel> sortedStationList;
    /** 面雨量区域列表，AreaRainManager.getArea填充 */
    public static List<AreaRainModel> areaRainList = new ArrayList<>();
    /** 关注站点及其顺序，FavoriteManager填充 */
    public static List<FavoriteObject> favoriteStations = new ArrayList<>();

    /**
     * 降水等级（mm）：sid 1..6 依次为 [0.1,10) [10,25) [25,50) [50,100) [100,250) [250,∞)，
     * 服务端按sid统计各等级站数
     */
    private static final String PRECIPITATION_LEVELS = "["
            + "{\"sid\":1,\"sectionDescribe\":\"0-10mm\",\"sectionColor\":\"#A6F28F\"},"
            + "{\"sid\":2,\"sectionDescribe\":\"10-25mm\",\"sectionColor\":\"#3DBA3D\"},"
            + "{\"sid\":3,\"sectionDescribe\":\"25-50mm\",\"sectionColor\":\"#61B8FF\"},"
            + "{\"sid\":4,\"sectionDescribe\":\"50-100mm\",\"sectionColor\":\"#0000FE\"},"
            + "{\"sid\":5,\"sectionDescribe\":\"100-250mm\",\"sectionColor\":\"#FA00FA\"},"
            + "{\"sid\":6,\"sectionDescribe\":\">250mm\",\"sectionColor\":\"#800040\"}]";
    public static List<PrecipitationLevelModel> precipitationLevel = JSON.parseObject(PRECIPITATION_LEVELS,
            new TypeReference<List<PrecipitationLevelModel>>() {}, Feature.SupportNonPublicField);

    public static HydrologyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = 0;
        }
        // 读取保存的用户
        UserManager.load();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // 注册推送，推送消息交给YCPushService
        PushAgent pushAgent = PushAgent.getInstance(this);
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                device_token = deviceToken;
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });
        pushAgent.setPushIntentServiceClass(YCPushService.class);
    }
}
