/*
 * Checks the server for a newer app version and offers it in a dialog. When the user accepts, it
 * downloads the APK, checks that it is signed with the same certificates as the running app and
 * hands it to the system installer. checkUpdate starts this flow, and its callback saves the
 * package id and force-update flag that the cancel button later reads. Download progress is shown
 * in the layout and text view passed to the constructor. saveUpdate separately reports the running
 * version code until the server accepts it, remembering the accepted code under
 * saveUpdateVersionCode.
 */
package com.dalbevex.hydrology.Utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevex.hydrology.HydrologyApplication;
import com.dalbevex.hydrology.Manager.VersionManager;
import com.dalbevex.hydrology.Model.VersionModel;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.galbenia.Utils.DateTimeUtil;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.YCDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

/**
 * Description：更新版本的工具类
 */
public class VersionUtils {

    Activity mActivity;

    TextView tvDownloading;
    LinearLayout llDownloading;
    VersionManager versionManager;
    /**
     * When true, checkUpdate shows an up-to-date notice if no version model comes back; false
     * keeps the check silent.
     */
    public boolean isShowToast = false;
    public VersionUtils(Activity activity,LinearLayout linearLayout,TextView textView) {
        mActivity = activity;
        llDownloading = linearLayout;
        tvDownloading = textView;
        versionManager = new VersionManager();
    }

    public void checkUpdate() {
        versionManager.getCheckVersion(new ViewCallBack() {
            @Override
            public void onSuccess() {
                VersionModel versionModel = versionManager.versionModel;
                // A null model is treated as already up to date.
                if (versionModel != null) {
                    String packageID = versionModel.packageID;
                    String forceUpdate = versionModel.forceUpdate;
                    // apk downloads path
                    final String apkPath = versionModel.url;
                    final String apkMamo = versionModel.memo;
                    //显示是否下载的对话框
                    showUpdateDialog(apkPath, apkMamo);

                    //保存版本号
                    SharePreferenceUtils.setString(mActivity, "packageID", packageID);
                    //保存强制更新
                    SharePreferenceUtils.setString(mActivity, "forceUpdate", forceUpdate);

                } else {
                    if(isShowToast){
                        showInfo();

                    }
                }
            }

            @Override
            public void onFailure(String str) {
                //获取失败
            }
        });
    }

    private void showInfo() {
        final YCDialog dialog = new YCDialog(mActivity);
        dialog.setTitle("提示");
        dialog.setMessage("当前版本为最新版本");
        dialog.setSingleButton(YCDialog.SINGLE_BUTTON_LEFT);
        dialog.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 记录更新操作
     */
    public void saveUpdate() {
        // The stored code is compared with HydrologyApplication.versionCode as a string; an empty
        // or different value triggers the report, and an equal one skips it.
        String saveUpdateVersionCode = SharePreferenceUtils.getString(mActivity, "saveUpdateVersionCode", "");
        if (!TextUtils.isEmpty(saveUpdateVersionCode)) {
            int versionCode = HydrologyApplication.versionCode;
            String versionCodeStr = String.valueOf(versionCode);
            if (!versionCodeStr.equals(saveUpdateVersionCode)) {
                takeNotesVersion();
            }
        } else {
            takeNotesVersion();
        }
    }

    /**
     * 记录版本更新
     */
    public void takeNotesVersion() {
        versionManager.takeNotesVersion(mActivity, new ViewCallBack() {
            @Override
            public void onSuccess() {
                //获取成功
                int versionCode = HydrologyApplication.versionCode;
                //保存版本,判断不做操作
                SharePreferenceUtils.setString(mActivity, "saveUpdateVersionCode", String.valueOf(versionCode));
            }

            @Override
            public void onFailure(String str) {
                //获取失败
            }
        });
    }

    private void showUpdateDialog(final String url, String apkMemo) {
        final YCDialog dialog = new YCDialog(mActivity);
        dialog.setTitle("更新提醒");
        dialog.setMessage(apkMemo);
        dialog.setRightButtonText("下载");
        dialog.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dowloadAPK(url);

                dialog.dismiss();
            }
        });
        dialog.setLeftButtonText("取消");
        dialog.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                String forceUpdate = SharePreferenceUtils.getString(mActivity, "forceUpdate", "");
                // A force-update flag of "1" makes cancelling reset isNeedCheckUpdate to 0 and
                // finish the activity that hosts the dialog.
                if ("1".equals(forceUpdate)) {
                    //需要强制更新,直接退出，不进主界面 1 强制更新
                    HydrologyApplication.isNeedCheckUpdate = 0;
                    mActivity.finish();
                }
            }
        });

        // Touching outside the dialog does not close it, so the user has to press one of its
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 下载APK
     *
     * @param url APK地址
     */
    private void dowloadAPK(String url) {
        // The start time is recorded first, even if the download later fails.
        savwDownTime();
        String APK_URL = url;
        // The file name is fixed, so each download replaces the previous APK; any old file is
        // deleted first.
        final String APK_PATH = PathUtil.getFolderPathOfAPP()+"CJSQ.apk";
        File f = new File(APK_PATH);
        if (f.exists()) {
            f.delete();
        }
        HttpUtils httpUtils = new HttpUtils();
        final File apkFile = new File(APK_PATH);
        httpUtils.download(APK_URL, APK_PATH, false, false, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                llDownloading.setVisibility(View.VISIBLE);
                tvDownloading.setText("正在连接...");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                llDownloading.setVisibility(View.VISIBLE);
                if (total > 0) {
                    // The long arithmetic multiplies before dividing so the percentage is not
                    // truncated to 0: 3,000 of 12,000 bytes gives 25. A total of 0 or less means
                    // the size is unknown, so no percentage is shown.
                    String re = String.format("%d", (100 * current) / total);
                    tvDownloading.setText("正在下载更新文件\n" + re + "%");
                } else {
                    tvDownloading.setText("正在下载更新文件");
                }
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                llDownloading.setVisibility(View.GONE);
                // An APK whose signatures differ from the installed app's is deleted and not
                // installed, with no message.
                if (!hasAppSignature(apkFile)) {
                    apkFile.delete();
                    return;
                }
                if (Build.VERSION.SDK_INT >= 24) {
                    start7Install(apkFile);
                } else {
                    openFile(apkFile);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                //失败
                llDownloading.setVisibility(View.GONE);
            }
        });
    }

    private boolean hasAppSignature(File file) {
        PackageManager pm = mActivity.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // A null or empty signature list means the archive could not be parsed or is unsigned, so
        // the APK is rejected.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Comparing sets ignores order and duplicates; the archive must carry exactly the
            // installed app's set of certificates.
            return new HashSet<Signature>(Arrays.asList(installed.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void openFile(File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        mActivity.startActivity(intent);
    }

    public void start7Install(File file) {

        // The authority must match the FileProvider declared in the manifest, and the file must
        // lie under a path that provider exposes; otherwise getUriForFile throws.
        Uri contentUri = FileProvider.getUriForFile(mActivity
                , "com.dalbevex.hydrology"
                , file);

        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        //授予读取权限
        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        installIntent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        mActivity.startActivity(installIntent);
    }

    //保存系统当前的时间
    public void savwDownTime(){
        // The date is stored as formatted by DateTimeUtil under downloadTimeCurrentDate; this
        // class never reads it back.
        Date nowDate = new Date();
        String nowDateString = DateTimeUtil.getDateString(nowDate);
        SharePreferenceUtils.setString(mActivity,"downloadTimeCurrentDate", nowDateString);
    }
}
