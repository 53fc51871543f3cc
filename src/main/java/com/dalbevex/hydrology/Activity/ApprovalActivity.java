/*
 * Shows a station's dispatch approval PDF. It requests the approval records for the station code
 * from the intent and picks the record whose UPTIME contains the current year. It then looks in
 * the app folder for a cached copy named by the MD5 of that record's file name. A non-empty cached
 * file is opened in the PDFView directly; otherwise the file is first downloaded there with
 * progress shown, then opened. A render error offers a dialog that downloads the file again to the
 * same path.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevex.hydrology.Manager.StationDetailManager;
import com.dalbevex.hydrology.Model.StationDetail.ApprovalModel;
import com.dalbevex.hydrology.R;
import com.dalbevex.hydrology.Utils.PathUtil;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.DateTimeUtil;
import com.galbenia.Utils.MD5;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.YCDialog;

import java.io.File;

public class ApprovalActivity extends BaseActivity {
    ApprovalActivity activity;
    PDFView pdfView;
    String stationCode;
    public StationDetailManager manager;
    LinearLayout llDownloading;
    TextView tvDownloading;
    ApprovalModel approvalModel;
    String filePath;
    YCDialog dialog;

    TextView tvNoApproval;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval);

        activity = this;
        initTitlebar("调度批复",true);
        initUI();
        initData();
    }
    private void initUI(){
        pdfView = (PDFView) findViewById(R.id.pdfView);
        llDownloading = (LinearLayout) findViewById(R.id.LinearLayout_ApprovalFragment_downloading);
        tvDownloading = (TextView) findViewById(R.id.TextView_ApprovalFragment_downloading);
        tvNoApproval = (TextView) findViewById(R.id.TextView_ApprovalFragment_noApproval);

        manager = new StationDetailManager();

        Intent getIntent = getIntent();
        // Only the station code is read from the intent, and it is the sole key for the approval
        // request.
        stationCode = getIntent.getStringExtra("stationCode");
    }
    private void initData() {
        activity.manager.getReservoirApproval(stationCode, new ViewCallBack() {
            @Override
            public void onSuccess() {
                String thisYear = DateTimeUtil.getThisYear();

                showFileInYear(thisYear);
            }

            @Override
            public void onFailure(String error) {
                // A failed request only shows the no-approval text; nothing is retried.
                tvNoApproval.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showFileInYear(String year) {
        // Starts from manager.approvalModel and is replaced by each record whose UPTIME contains
        // the year, so the last match in list order wins. With no match the starting model is
        // used, and if that is null nothing is shown.
        approvalModel = activity.manager.approvalModel;
        for (ApprovalModel model : activity.manager.approvalList) {
            if (model.getUPTIME().contains(year)) {
                approvalModel = model;
            }
        }
        if (approvalModel != null) {
            String fileName = approvalModel.getFILENAME();
            if (YCTool.isStringNull(fileName)) {
                tvNoApproval.setVisibility(View.VISIBLE);
                return;
            }
            // Hashing the file name gives a stable cache name, so the same approval maps to the
            // same local path on every visit and is downloaded only once while the file stays
            // non-empty.
            String md5 = MD5.getMD5(fileName);
            filePath = PathUtil.getFolderPathOfAPP() + md5;
            File file = new File(filePath);
            // A zero-length file counts as missing and is downloaded again.
            if (file.exists() && file.length() > 0) {
                doOpen(filePath);
            } else {
                doDownload(filePath, approvalModel.getUrl());
            }
        }
    }

    private void fillUI(){

    }

    private void doOpen(String filePath){
        File file = new File(filePath);
        pdfView.fromFile(file)
                .swipeVertical(true)
                .onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        // filePath and approvalModel still refer to the file that failed, so the
                        // re-download replaces that same cache entry.
                        dialog = getReDownloadDialog();
                        dialog.show();
                    }
                })
                .load();
    }

    /**
     * Builds the dialog once and returns the same instance on later calls.
     */
    private YCDialog getReDownloadDialog() {
        if (dialog == null) {
            dialog = new YCDialog(activity);
            dialog.setTitle("文件错误");
            dialog.setMessage("PDF文件载入错误，是否尝试重新读取?");
            dialog.setRightButtonText("确定");
            dialog.setRightButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    doDownload(filePath, approvalModel.getUrl());
                }
            });
        }
        return dialog;
    }

    private void doDownload(final String filePath, String url) {
        HttpUtils http = new HttpUtils();
        http.download(url, filePath, false, false, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                llDownloading.setVisibility(View.VISIBLE);
                tvDownloading.setText("正在连接...");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                llDownloading.setVisibility(View.VISIBLE);
                // The percent is computed with integer math, so current 250 of total 1000 gives
                // "25"; a total of 0 or less shows the text without a number.
                if (total > 0) {
                    String percent = String.format("%d", 100 * current / total);
                    tvDownloading.setText("正在取得文档" + "\n" + percent + "%");
                } else {
                    tvDownloading.setText("正在取得文档");
                }
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                llDownloading.setVisibility(View.GONE);
                // Opens the file from the same path the download wrote to.
                doOpen(filePath);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the progress panel is hidden and the no-approval text is shown.
                llDownloading.setVisibility(View.GONE);
                tvNoApproval.setVisibility(View.VISIBLE);
            }
        });
    }
}
