/*
 * Hosts the logged-in shell, a view pager of fragments driven by a four-item tab bar. Every
 * onResume checks login. When logged out it starts LoginActivity for a result and finishes if that
 * comes back RESULT_CANCELED. When logged in it builds the UI once, or again after a user change,
 * then refreshes the user profile and registers the update check once per process. The tab,
 * back-press and message-count methods read tabBar, viewPager and fragmentAdapter, which only
 * initUI assigns, so they rely on it having run.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbevex.hydrology.Adapter.FragmentAdapter;
import com.dalbevex.hydrology.Fragment.MessageNewFragment;
import com.dalbevex.hydrology.HydrologyApplication;
import com.dalbevex.hydrology.Manager.UserManager;
import com.dalbevex.hydrology.Manager.VersionManager;
import com.dalbevex.hydrology.Model.MessageEventTypeModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Utils.VersionUtils;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.pgyersdk.update.PgyUpdateManager;
import com.galbenia.Base.BaseFragment;
import com.galbenia.Base.BaseFragmentActivity;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.YCTabBar;
import com.galbenia.Widget.YCViewPager;

import java.util.List;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, YCTabBar.YCTabBarCallback {
    YCViewPager viewPager;
    public YCTabBar tabBar;
    UserManager userManager;
    FragmentAdapter fragmentAdapter;
    /**
     * Together with HydrologyApplication.isChangeUser this gates initUI in onResume.
     */
    boolean isFirstIn = true; //为了在 onResume 中 解决其被调用时 重新加载fragment UI的问题
    VersionManager versionManager;
    LinearLayout llDownloading;
    TextView tvDownloading;
    /**
     * Read from the launching intent; initUI uses it to pick the starting tab and whether the bar
     * is shown.
     */
    public String startmodule;
    String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        HydrologyApplication.isNeedRefreshFavorList = new Integer(1);
        Intent intent = getIntent();
        startmodule = intent.getStringExtra("startmodule");
        from = intent.getStringExtra("from");
        if (!TextUtils.isEmpty(from) || "SplashActivity".equals(from)){
            isFirstIn = true;
        }
        versionManager = new VersionManager();
        userManager = new UserManager();

    }


    @Override
    protected void onResume() {
        super.onResume();

        String thirdID = getIntent().getStringExtra("thirdID");
        if (!YCTool.isStringNull(thirdID)) {
            YCDebug.println("<<<<< thirdID is:" + thirdID + " >>>>>");
        } else {
            YCDebug.println("<<<<< no thirdID >>>>>");
        }

        if (UserManager.isLogin()) {

            // Both flags are reset after building, so later resumes skip initUI unless the user
            // changes again.
            if (isFirstIn || HydrologyApplication.isChangeUser) {
                initUI();
                isFirstIn = false;
                HydrologyApplication.isChangeUser = false;
            }

            requstUserProfileForAuthority();


            // The flag is shared process-wide, so registration happens only while it is null or 0
            // and then stays skipped once set to 1.
            if (HydrologyApplication.isNeedCheckUpdate == null || HydrologyApplication.isNeedCheckUpdate.intValue() == 0) {
                PgyUpdateManager.register(this, "com.dalbevex.hydrology");
                HydrologyApplication.isNeedCheckUpdate = 1;
            }
        } else {
            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
            // Request code 99 is never checked in onActivityResult; only the result code decides
            // what happens.
            startActivityForResult(intent, 99);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result of RESULT_CANCELED closes this screen, whatever the request code; leaving
        // LoginActivity without logging in produces it, so the app exits instead of showing empty
        // tabs.
        super.onActivityResult(requestCode, resultCode, data);

        //log_in failed
        if (resultCode == RESULT_CANCELED) {
            finish(); //exit this app
        }
    }

    private void initUI() {
        // After a user change the manager still holds the last user's pages (and the message
        // pages they added) under the pagers' tags, and new adapters would show those instead of
        // their own; they go first.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : getSupportFragmentManager().getFragments())
            transaction.remove(fragment);
        transaction.commitNow();
        fragmentAdapter = new FragmentAdapter(getSupportFragmentManager());
        viewPager = null;
        viewPager = (YCViewPager) findViewById(R.id.ViewPager_Fragment_container);
        viewPager.setAdapter(fragmentAdapter);
        // Keeping every page alive off-screen means switching tabs never recreates a fragment.
        viewPager.setOffscreenPageLimit(fragmentAdapter.getCount());

        tabBar = (YCTabBar) findViewById(R.id.YCTabBar_MainActivity_tabbar);
        // Tabs are cleared first because initUI runs again after a user change; the order added
        // here fixes the indices, with 1 as the message tab.
        tabBar.removeAllTabItems();
        tabBar.addTabItem("我的关注", R.drawable.tab_index_n, R.drawable.tab_index_s);
        tabBar.addTabItem("消息中心", R.drawable.tab_message_n, R.drawable.tab_message_s);
        tabBar.addTabItem("水情综述", R.drawable.tab_flood_n, R.drawable.tab_flood_s);
        tabBar.addTabItem("主菜单", R.drawable.tab_menu_n, R.drawable.tab_menu_s);

        tabBar.setYCTabBarCallback(this);
        // "app_syq" opens the message tab with the bar hidden; every other value, including none,
        // opens index 2.
        if ("app_syq".equals(startmodule)) {
            tabBar.setSelectedItem(1);
            tabBar.setVisibility(View.GONE);
        } else if ("app_index".equals(startmodule)) {
            tabBar.setSelectedItem(2);
        } else {
            tabBar.setSelectedItem(2);
        }
        llDownloading = (LinearLayout) findViewById(R.id.LinearLayout_MainActivity_downloading);
        tvDownloading = (TextView) findViewById(R.id.TextView_MainActivity_downloading);
        // Any exception from the update check is caught and ignored, so it cannot stop the main
        // screen from loading.
        try {
            VersionUtils versionUtils = new VersionUtils(mActivity, llDownloading, tvDownloading);
            versionUtils.checkUpdate();
            versionUtils.saveUpdate();
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void selectedYCTabBarIndex(int index) {
        // Passing false switches pages without the slide animation.
        viewPager.setCurrentItem(index, false);
        // On the message tab, a missing or empty event type list makes the fragment run
        // getPermissions; any exception is logged and ignored.
        if (index == 1){
            try {
                //获取当前Fragment的实例
                MessageNewFragment messageFragment = fragmentAdapter.messageFragment;
                List<MessageEventTypeModel> messageEventTypeList = messageFragment.messageEventTypeList;
                if (messageEventTypeList == null || messageEventTypeList.size() == 0){
                    messageFragment.getPermissions();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Clears the message fragment's event type list; the catch also absorbs the case where
            // initUI never ran and fragmentAdapter is unset.
            fragmentAdapter.messageFragment.messageEventTypeList = null;

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The current fragment gets the back press first, and the two-press exit runs only when it
        // returns false.
        BaseFragment curFragment = (BaseFragment) fragmentAdapter.getItem(viewPager.getCurrentItem());
        if (!curFragment.onBackPressed()) {
            exit();
        }

    }

    private long clickTime = 0;

    /**
     * Example: a press at 10000 ms shows the toast and stores the time; a second press at 11500 ms
     * is 1500 ms later, not over 2000, so the activity finishes.
     */
    private void exit() {
        if (System.currentTimeMillis() - clickTime > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
            clickTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }

    /**
     * Item 1 is the message tab as added in initUI; invalidate redraws the bar so the new count
     * appears.
     */
    public void setMessageNumber(int number) {
        YCTabBar.YCTabBarItem item = (YCTabBar.YCTabBarItem) tabBar.listItem.get(1);
        item.setNumber(number);
        tabBar.invalidate();
    }

    /**
     * Keeps the bar and the pager on the same index; this pager switch is animated, unlike the one
     * in selectedYCTabBarIndex.
     */
    public void setTabSelected(int index) {
        tabBar.setSelectedItem(index);
        viewPager.setCurrentItem(index);
    }

    /**
     * Called on every resume while logged in.
     */
    private void requstUserProfileForAuthority() {
        userManager.requestUserProfile(new ViewCallBack() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(String errorMsg) {

            }
        });
    }

    /**
     * Requests the camera, microphone, storage and location groups in one prompt; both result
     * callbacks are empty, so nothing here acts on the outcome.
     */
    public void getCamerapermissions() {

        XXPermissions.with(mActivity)
                .permission(Permission.Group.CAMERA,
                        Permission.Group.MICROPHONE,
                        Permission.Group.STORAGE,
                        Permission.Group.LOCATION)
                .request(new OnPermission() {

                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                    }
                });
    }


}
