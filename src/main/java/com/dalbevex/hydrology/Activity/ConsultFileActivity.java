/*
 * Lists the PDF documents of one consult category, chosen by the ccid intent extra. The user can
 * narrow the list to one of the last five years, and a tapped document opens in an external viewer
 * app. Loading runs through ConsultManager.queryConsultFiles, and its success callback makes
 * fillUI read the cached list back with getFileList; pull-to-refresh repeats the same query.
 * listDataDocs holds every row map, and the year filter always builds its filtered adapter from
 * it, so one filter never narrows another. A tap first requests storage permission, then opens a
 * local copy named by the MD5 of the target URL, downloading it there first if it is not yet on
 * disk.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalbevex.hydrology.Base.BaseFileName;
import com.dalbevex.hydrology.Manager.ConsultManager;
import com.dalbevex.hydrology.Model.ConsultFileModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Utils.PathUtil;
import com.dalbevex.hydrology.Widget.ScrollPicker.ScrollPickerView;
import com.dalbevex.hydrology.Widget.ScrollPicker.StringScrollPicker;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.MD5;
import com.galbenia.Utils.YCDebug;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.PullToRefresh.PullToRefreshLayout;
import com.galbenia.Widget.PullToRefresh.PullableListView;
import com.galbenia.Widget.YCDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsultFileActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshLayout.OnRefreshListener {

    ConsultManager manager;
    PullToRefreshLayout pullToRefreshLayout;
    PullableListView lvDocs;
    LinearLayout llDownloading;
    TextView tvDownloading;
    String title;
    SimpleAdapter adapterDocs;
    List<ConsultFileModel> fileList;
    List<Map<String, Object>> listDataDocs;
    /**
     * Category id taken from the intent; it is -1 when the caller passed none, and it is sent to
     * the query as it is.
     */
    int ccid;
    /**
     * Set only by onRefresh, so stopPullRefresh ends the pull animation only for loads the user
     * started, not for the first load from onCreate.
     */
    boolean isPullRefresh;

    private ArrayList<String> actionSheetText;//选项列表
    private final String timeFormat = "yyyy";//年份格式
    String year;
    /**
     * Index into actionSheetText that survives between popups, so the picker reopens on the last
     * position; index 0 is always the current year.
     */
    int popWinSelect = 0;//自定义PopupWindow中选择的项


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consult_file);

        manager = new ConsultManager();
        title = getIntent().getStringExtra("title");
        title = YCTool.isStringNull(title) ? "" : title;
        initTitlebar(title, true);
        setTitlebarRightButton("年份选择", this);
        ccid = getIntent().getIntExtra("ccid", -1);

        initUI();

        initData();
    }

    private void initUI() {
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.PullToRefreshLayout_ConsultFileActivity_pullToRefresh);
        pullToRefreshLayout.setOnRefreshListener(this);

        lvDocs = (PullableListView) findViewById(R.id.PullableListView_ConsultFileActivity_docs);
        lvDocs.setOnItemClickListener(this);
        llDownloading = (LinearLayout) findViewById(R.id.LinearLayout_ConsultFileActivity_downloading);
        tvDownloading = (TextView) findViewById(R.id.TextView_ConsultFileActivity_downloading);
    }

    /**
     * Both callbacks hide the progress indicator and pass 0 on success or 1 on failure to the pull
     * layout; on failure the rows already shown stay on screen.
     */
    private void initData() {
        progressShow("加载中", true);
        manager.queryConsultFiles(ccid, new ViewCallBack() {
            @Override
            public void onSuccess() {
                progressHide();
                stopPullRefresh(0);
                fillUI();
            }

            @Override
            public void onFailure(String errorMsg) {
                progressHide();
                stopPullRefresh(1);
                makeToast(errorMsg);
            }
        });
    }

    private void fillUI() {
        // Reads back the list that the successful query left in the manager for this ccid.
        List<ConsultFileModel> tempList = manager.getFileList(ccid);
        fileList = new ArrayList<>();
        //筛选pdf列表
        for (ConsultFileModel cfm:tempList){
            // Keeps only URLs whose text ends in "pdf"; the test is case-sensitive.
            if (cfm.getFileUrl().endsWith("pdf")){
                fileList.add(cfm);
            }
        }
        // With no matching files the method returns before building an adapter, so whatever
        // adapter the list already had stays in place.
        if (fileList == null || fileList.size() < 1) {
            makeToast("文献列表中没有发现有效文件");
            return;
        }

        // Each row map stores the display name under "text" and the two URLs under "url" and
        // "targetUrl"; onItemClick and the year filter read the rows back by these keys.
        listDataDocs = new ArrayList<Map<String, Object>>();
        for (ConsultFileModel element : fileList) {
            Map<String, Object> map = new HashMap<String, Object>();

            map.put("text", BaseFileName.getConsultFileName(element.getNODENAME()));
            map.put("url", element.getFileUrl());
            map.put("targetUrl", element.getTNameUrl());

            listDataDocs.add(map);
        }

        // Only "text" is bound to the row label; the URLs travel in the map for the click handler.
        adapterDocs = new SimpleAdapter(this, listDataDocs,
                R.layout.item_consult_file_activity, new String[] { "text" },
                new int[] { R.id.TextView_ConsultFileListViewItem_label });

        lvDocs.setAdapter(adapterDocs);

    }

    @Override
    public void onClick(View v) {
        // btnTitlebarRight is the button set up by setTitlebarRightButton in onCreate.
        if (v == btnTitlebarRight){
            showYearopupWindow();
        }
    }

    /**
     * 选择年份选择控件，PopupWindow
     */
    private void showYearopupWindow() {

        // Rebuilt on every open, so the year list follows the clock at the moment the popup is
        // shown.
        initPopData();
        //设置contentView
        View contentView = LayoutInflater.from(this).inflate(R.layout.popwin_year_select, null);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);

        // A full-screen focusable window gives contentView the focus, so the back key reaches the
        // key listener below instead of the activity.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        //dismiss事件
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Back closes only the popup and consumes the event; every other key is passed on.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });

        StringScrollPicker mSheet = (StringScrollPicker) contentView.findViewById(R.id.ssp_sheet);
        //防止滑动冲突
        mSheet.setDisallowInterceptTouch(true);
        //滑动选择器填充数据
        mSheet.setData(actionSheetText);
        //默认选中上次选择的项
        mSheet.setSelectedPosition(popWinSelect);
        //滑动选择器监听
        mSheet.setOnSelectedListener(new ScrollPickerView.OnSelectedListener() {
            @Override
            public void onSelected(ScrollPickerView scrollPickerView, int position) {
                // The position is stored as soon as the picker settles, so even after cancel the
                // next popup opens on the position last scrolled to.
                popWinSelect = position;
            }
        });
        contentView.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭popupWindow，完成选择
                List<Map<String, Object>> listyear = new ArrayList<>();
                // Before the first successful load listDataDocs is null and confirm only closes
                // the popup. Otherwise a row is kept when its display name contains the chosen
                // year string; with the current year formatted as Y, position 2 keeps names
                // containing the text of Y-2.
                if (listDataDocs != null) {
                    for (int i = 0; i < listDataDocs.size(); i++) {
                        Map<String, Object> stringObjectMap = listDataDocs.get(i);
                        String text = (String) stringObjectMap.get("text");
                        if (text.contains(actionSheetText.get(popWinSelect))) {
                            listyear.add(stringObjectMap);
                        }
                    }
                    // Only the adapter is replaced and listDataDocs is left whole, so the next
                    // filter starts from all rows; a refresh brings back the unfiltered list
                    // through fillUI.
                    adapterDocs = new SimpleAdapter(ConsultFileActivity.this, listyear,
                            R.layout.item_consult_file_activity, new String[] { "text" },
                            new int[] { R.id.TextView_ConsultFileListViewItem_label });

                    lvDocs.setAdapter(adapterDocs);
                }
                popupWindow.dismiss();
            }
        });
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭popupWindow，退出选择
                popupWindow.dismiss();
            }
        });

        //SelectPicPopupWindow弹出窗体动画效果
        popupWindow.setAnimationStyle(R.style.anim_popup_bottombar);
        popupWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);

    }

    //新建PopupWindow，需要重新给数据
    private void initPopData() {

        // Yields five strings, newest first: the current year from the "yyyy" format and the four
        // years before it, each made by parsing the string to an int and subtracting 1 to 4.
        actionSheetText = new ArrayList<String>();
        long currentTime = System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
        year = dateFormat.format(currentTime);
        actionSheetText.add(year);
        actionSheetText.add(String.valueOf(Integer.valueOf(year) - 1));
        actionSheetText.add(String.valueOf(Integer.valueOf(year) - 2));
        actionSheetText.add(String.valueOf(Integer.valueOf(year) - 3));
        actionSheetText.add(String.valueOf(Integer.valueOf(year) - 4));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // All the work for a tap happens inside the grant callback, so nothing opens or downloads
        // until storage permission is held.
        XXPermissions.with(mActivity)
                .permission(Permission.Group.STORAGE).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> granted, boolean isAll) {
                //检查权限成功
                Map<String, Object> data = (Map<String, Object>) parent.getItemAtPosition(position);
                String url = (String) data.get("url");
                String text = (String) data.get("text");
                String targetUrl = (String) data.get("targetUrl");

                // Compares the last four characters of url with ".pdf" ignoring case. A URL ending
                // in "pdf" without the dot passed fillUI but goes to WebViewActivity here.
                String pdf = url.substring(url.length() - 4);
                if (pdf.toLowerCase().equals(".pdf")) {
                    // fileType is the lowercased last four characters of targetUrl, e.g. ".pdf".
                    // The path is the app folder plus the MD5 of targetUrl plus fileType, so the
                    // same target always maps to the same file and a second tap opens it without
                    // downloading.
                    String fileType = targetUrl.substring(targetUrl.length() - 4).toLowerCase();
                    String filePath = PathUtil.getFolderPathOfAPP()
                            + MD5.getMD5(targetUrl) + fileType;
                    File file = new File(filePath);
                    if (file.exists()) {
                        doOpen(fileType, filePath);
                    } else {
                        doDownload(targetUrl, fileType, filePath);
                    }
                }
                else {
                    Intent intent = new Intent(mActivity, WebViewActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", text);
                    startActivity(intent);
                }

            }

            @Override
            public void noPermission(List<String> denied, boolean quick) {
                // When quick is true, the user gets a dialog that leads to the system permission
                // settings; otherwise the user only gets a toast.
                if (quick){
                    showPermissionsDialog();
                }else {
                    makeToast("获取文件访问权限失败");
                }
            }
        });

    }

    private void showPermissionsDialog() {
        YCDialog ycDialog = new YCDialog(mActivity);
        ycDialog.setTitleAndMessage("提示", "被永久拒绝授权，请手动授予文件访问权限");
        ycDialog.setRightButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ycDialog.dismiss();
                //跳转到系统设置权限页面
                XXPermissions.gotoPermissionSettings(mActivity);
            }
        });
        ycDialog.setRightButtonText("确定");
        ycDialog.show();
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // The flag is set before initData so that its callbacks finish the pull animation.
        isPullRefresh = true;
        initData();
    }

    /**
     * Left empty, so pulling up loads nothing more.
     */
    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
    }

    /**
     * result is 0 on success and 1 on failure, as passed by the initData callbacks.
     */
    private void stopPullRefresh(int result) {
        if (isPullRefresh) {
            isPullRefresh = false;
            pullToRefreshLayout.refreshFinish(result);
        }
    }

    private void doDownload(String url, final String fileType, final String filePath) {
        HttpUtils http = new HttpUtils();
        http.download(url, filePath, false, false, new RequestCallBack<File>() {

            @Override
            public void onStart() {

                makeToast("正在连接...");
                llDownloading.setVisibility(View.VISIBLE);
                tvDownloading.setText("正在连接...");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                makeToast("下载中...");
                llDownloading.setVisibility(View.VISIBLE);
                // Integer percent, e.g. current 512 of total 2048 gives 51200 / 2048 = 25. When
                // total is zero or less the size is unknown, and the text shows no percent.
                if (total > 0) {
                    String percent = String.format("%d", current * 100 / total);
                    tvDownloading.setText("正在取得文档\n" + percent + "%");
                } else {
                    tvDownloading.setText("正在取得文档");
                }

            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {

                makeToast("下载成功");
                llDownloading.setVisibility(View.GONE);

                // Opens the same path that onItemClick checked, so later taps on this document
                // find the file and skip the download.
                doOpen(fileType, filePath);
            }

            @Override
            public void onFailure(HttpException e, String s) {
                new File(filePath).delete();
                llDownloading.setVisibility(View.GONE);
                makeToast(s);
            }

        });
    }

    private void doOpen(String fileType, final String filePath) {
        //面对打开pdf识别不出来的情况，采用指定第三方软件打开的方法,此处选用WPS
        if (isAvilible(this, wpsPachageName)) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // These extras are read by the receiving viewer and ask it to open the file read-only.
            bundle.putString("OpenMode", "ReadOnly");
            bundle.putBoolean("ClearTrace", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName(wpsPachageName,"cn.wps.moffice.documentmanager.PreStartActivity2");
            File file = new File(filePath);
            // The authority must match a FileProvider declared for this app; getUriForFile throws
            // IllegalArgumentException when the file lies outside that provider's configured
            // paths.
            Uri apkUri = FileProvider.getUriForFile(mActivity, "com.dalbevex.hydrology", file);
            intent.setDataAndType(apkUri, "application/pdf");
            intent.putExtras(bundle);
            startActivity(intent);
        }else {
            YCDebug.Print("没有安装WPS");
            showDownloadWPS();
        }
    }

    private void showDownloadWPS() {
        YCDialog ycDialog = new YCDialog(this);
        ycDialog.setTitleAndMessage("没有安装WPS", "现在就去下载并安装WPS吗？");
        ycDialog.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ycDialog.dismiss();
                Uri uri = Uri.parse("http://www.wps.cn/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        ycDialog.setRightButtonText("去下载");
        ycDialog.show();
    }

    /**
     * Scans all installed packages and compares names ignoring case; returns false when none
     * match.
     */
    private boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        for (int i = 0; i < pinfo.size(); i++) {
            if (pinfo.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }

    /**
     * WPS的包名与本地安装包文件名
     */
    private String wpsPachageName = "cn.wps.moffice_eng";
    /**
     * Name of the asset holding the viewer installer, reused as the file name of the local copy.
     */
    private String wpsAPKName = "wps.apk";

    /**
     * The asset is copied to the app folder only once; the install intent then always points at
     * that local file.
     */
    private void installWPS() {
        YCDebug.Print("正在安装WPS");
        makeToast("准备安装WPS以开启文件");
        String filePath = PathUtil.getFolderPathOfAPP()
                + wpsAPKName;
        File apkFile = new File(filePath);
        // When the copy succeeds, the empty branch lets the method go on to the install intent.
        if (!apkFile.exists()){//如果不存在，从assets中拷贝
            if (copyApkFromAssets(this, wpsAPKName, filePath)){

            }else {
                makeToast("未发现有效的本地存储，WPS无法安装");
                return;
            }

        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(apkFile),
                "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * Copy asset apk
     * @param mContext 上下文
     * @param fileName apk在asset的文件名称
     * @param outPath  输出到本地的路径
     * @return true:Copy数据成功
     */
    public boolean copyApkFromAssets(Context mContext, String fileName, String outPath) {
        // Stays false when any IOException is thrown, so the caller shows a toast and stops.
        boolean copyIsFinish = false;
        try {
            InputStream is = mContext.getAssets().open(fileName);
            File file = new File(outPath);
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] temp = new byte[1024];
            int i = 0;
            // read returns -1 at end of stream, which ends the loop; each pass writes only the
            // bytes actually read into the 1024-byte buffer.
            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }
            fos.close();
            is.close();
            copyIsFinish = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return copyIsFinish;
    }
}
