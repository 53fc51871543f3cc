/*
 * Shows the settings screen: the signed-in account, the app version, an auto-refresh switch and a
 * logout button. onCreate creates the station manager and storage helper before initUI, because
 * initUI reads the stored "isAutoRefresh" flag straight away. Clicks go through onClick, which
 * keeps the in-memory flag and storage in step and starts the confirm-then-logout flow. A station
 * download chain (query, then load, then a success dialog) is defined here but not reached from
 * any click handler in this class.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevex.hydrology.HydrologyApplication;
import com.dalbevex.hydrology.Manager.AddressBook.AddressBookManager;
import com.dalbevex.hydrology.Manager.StationManager;
import com.dalbevex.hydrology.Manager.UserManager;
import com.dalbevex.hydrology.R;
import com.pgyersdk.update.PgyUpdateManager;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.SimpleStorageUtil;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.YCDialog;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout llUpdateData, llUserGuide;
    Button btnLogout, btnAutoRefresh;

    StationManager stationManager;

    TextView tvVersion, tvAccount;

    /**
     * Holds three states: null when nothing has been stored yet, which every check here treats as
     * off.
     */
    Boolean isAutoRefresh;
    /**
     * Storage helper shared by initUI, which reads the flag, and onClick, which writes it back.
     */
    SimpleStorageUtil sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // Must be created before initUI runs, since onCreate calls initUI next.
        stationManager = new StationManager();
        sp = new SimpleStorageUtil();

        initTitlebar("设置", true);
        initUI();
        initData();
    }

    private void initUI() {
        llUpdateData = (LinearLayout) findViewById(R.id.LinearLayout_SettingsActivity_updateData);
        llUpdateData.setOnClickListener(this);
        llUserGuide = (LinearLayout) findViewById(R.id.LinearLayout_SettingsActivity_userGuide);
        llUserGuide.setOnClickListener(this);
        llUserGuide.setVisibility(View.GONE);

        LinearLayout llVersion = (LinearLayout) findViewById(R.id.LinearLayout_SettingsActivity_version);
        llVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PgyUpdateManager.register(SettingsActivity.this, "com.dalbevex.szhsq");
            }
        });

        btnLogout = (Button) findViewById(R.id.Button_SettingsActivity_logout);
        btnLogout.setOnClickListener(this);

        btnAutoRefresh = (Button) findViewById(R.id.Button_SettingsActivity_autoRefresh);
        btnAutoRefresh.setOnClickListener(this);
        // A cast from whatever load returns, so the flag may be null on first use; the check on
        // the next line turns null into the off drawable.
        isAutoRefresh = (Boolean) sp.load("isAutoRefresh");
        btnAutoRefresh.setBackgroundResource(((isAutoRefresh != null) && isAutoRefresh) ? R.drawable.switch_on : R.drawable.switch_off);
        // The masked account line replaces this placeholder only when the phone number has at
        // least 11 characters.
        String account = " - ";
        tvAccount = (TextView) findViewById(R.id.TextView_SettingsActivity_account);
        String cellPhone = HydrologyApplication.userModel.getPhoneNumber();
        if (!YCTool.isStringNull(cellPhone) && cellPhone.length() >= 11) {
            // Keeps the first three and the last characters from index 7 onward, so "12345678901"
            // becomes "123****8901".
            cellPhone = cellPhone.substring(0, 3) + "****" + cellPhone.substring(7);
            account = "当前登录账户：" + cellPhone;
        }
        String loginName = HydrologyApplication.userModel.getLoginName();
        // Falls back to the bare login name only when no masked phone line was built; otherwise
        // the account line, or the placeholder, is shown.
        if (account.equals(" - ") && loginName.length() > 0) {
            tvAccount.setText(loginName);
        } else {
            tvAccount.setText(account);
        }

        tvVersion = (TextView) findViewById(R.id.TextView_SettingsActivity_version);
        PackageManager manager = getPackageManager();
        String version = "";
        String appName = "";

        // If the package lookup throws, the version text becomes "正在获取" and the screen still
        // renders.
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            version = info.versionName;

        } catch (Exception e) {
            version = "正在获取";
            e.printStackTrace();
        }
        appName = getResources().getString(R.string.app_name);
        tvVersion.setText("当前版本:" + appName + " " + version+" FC");
    }

    private void initData() {
        fillUI();
    }

    private void fillUI() {

    }

    @Override
    public void onClick(View v) {
        if (v == btnLogout) {//注销退出
            showLogoutDialog();
        } else if (v == llUpdateData) {//数据更新：不做处理
        } else if (v == llUserGuide) {//用户帮助
            makeToast("跳转到帮助中心");
        } else if (v == btnAutoRefresh) {//自动刷新
            // Toggling from null gives true, the same as toggling from false.
            if (isAutoRefresh != null && isAutoRefresh) {
                isAutoRefresh = false;
            } else {
                isAutoRefresh = true;
            }
            // Saves before redrawing, so the stored value and the switch image always match after
            // a click.
            sp.save("isAutoRefresh", isAutoRefresh);
            btnAutoRefresh.setBackgroundResource(((isAutoRefresh != null) && isAutoRefresh) ? R.drawable.switch_on : R.drawable.switch_off);
        }
    }

    /**
     * Asks for confirmation first; nothing is logged out unless the right button is pressed.
     */
    private void showLogoutDialog() {
        final YCDialog dialog = new YCDialog(this);
        dialog.setTitleAndMessage(null, "确定要注销重新登录吗？");
        dialog.setRightButtonText("确定注销");
        dialog.setRightButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Only starts the logout request; the code below opens LoginActivity and finishes
                // this screen without waiting for its callback.
                doLogout();

                // login again
                Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
                SettingsActivity.this.startActivity(intent);
                SettingsActivity.this.finish();
            }
        });
        dialog.show();
    }

    private void doLogout() {
        // On success the saved frequent contacts are cleared; a failed logout is ignored, and the
        // user still lands on the login screen.
        UserManager userManager = new UserManager();
        userManager.logout(new ViewCallBack() {
            @Override
            public void onSuccess() {
                AddressBookManager abm = new AddressBookManager(SettingsActivity.this);
                abm.clearAll(); // 注销时清掉常用人信息
            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });
    }


    /**
     * Runs in three steps: download with a null gid, then stationManager.load, then progressHide
     * and showSuccDialog; the progress text changes between the two stages.
     */
    private void queryStationList() {
        progressShow("正在下载最新测站数据，请稍候", true);
        long updataTime = System.currentTimeMillis();
        Integer gid = null;
        stationManager.queryStationList(gid, new ViewCallBack() {

            @Override
            public void onSuccess() {
                progressShow("正在处理数据", true);
                loadStationList();
            }

            @Override
            public void onFailure(String errorMsg) {
                progressHide();
                makeToast("下载数据出错" + errorMsg);
            }
        });

    }

    /**
     * Only the success path hides the progress indicator and shows the completion dialog.
     */
    private void loadStationList() {
        stationManager.load(new ViewCallBack() {

            @Override
            public void onSuccess() {
                progressHide();
                showSuccDialog();
            }

            @Override
            public void onFailure(String errorMsg) {
            }
        });

    }

    private void go2Login() {
        Intent intent = new Intent(mActivity, LoginActivity.class);
        // Starts login with request code 99, so the result comes back to mActivity's
        // onActivityResult.
        mActivity.startActivityForResult(intent, 99);
    }

    private void showSuccDialog() {
        YCDialog dialog = new YCDialog(this);
        dialog.setTitleAndMessage("加载成功", "数据更新完成");
        dialog.setSingleButton(YCDialog.SINGLE_BUTTON_LEFT);
        dialog.setLeftButtonText("确定");
        dialog.show();
    }
}
