/*
 * Lets a reviewer record a verdict and an optional note on one submitted report, then send both to
 * the server. The report arrives as the serialized "reportRecordModel" extra. Tapping the
 * conclusion row opens an action sheet that sets rvst, and tapping the note row opens a text
 * dialog that sets rvnt. The OK button shows a confirmation dialog only once a verdict exists; its
 * continue button posts rrid, rvst and rvnt through ReportManager. On success the activity returns
 * result code 200 and closes.
 */
package com.dalbevex.hydrology.Activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevex.hydrology.Manager.ReportManager;
import com.dalbevex.hydrology.Model.Report.OldCode.ReportRecordModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.YCActionSheet;
import com.galbenia.Widget.YCDialog;

import java.util.ArrayList;

public class ReportCheckHandleActivity extends BaseActivity implements View.OnClickListener, YCActionSheet.YCActionSheetCallBack {

    // Manager
    ReportManager reportManager;

    // Model
    ReportRecordModel reportRecordModel;

    // UI
    TextView tvReportCheckConclusion, tvReportCheckNote;
    TextView btnCancel, btnOk;
    YCActionSheet selectWeather;

    /**
     * Review verdict sent to the server. -1 means nothing has been chosen yet and blocks
     * submission; 1 is pass and 0 is fail. Only onYCActionSheetItemClick sets it.
     */
    int rvst = -1;
    /**
     * Review note. It stays null until the note dialog confirms non-empty text, and goes back to
     * null when the dialog is confirmed with empty text.
     */
    String rvnt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_check_handle);
        initUI();
    }

    private void initUI() {
        initTitlebar("报送审核", true);
        reportManager = new ReportManager();

        // The confirmation dialog later reads rrid from this model without a null check, so the
        // extra must be present.
        reportRecordModel = (ReportRecordModel) getIntent().getSerializableExtra("reportRecordModel");

        tvReportCheckConclusion = (TextView) findViewById(R.id.tv_report_check_conclusion);
        tvReportCheckNote = (TextView) findViewById(R.id.tv_report_check_note);
        btnOk = (Button) findViewById(R.id.btn_ok);

        tvReportCheckConclusion.setOnClickListener(this);
        tvReportCheckNote.setOnClickListener(this);
        btnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // 提交数据
                if (rvst == -1) {
                    // Nothing is sent while rvst still holds its initial -1.
                    makeToast("请选定审核结论");
                } else {
                    subitSuccess();
                }
                break;
            case R.id.tv_report_check_conclusion:
                // 审核结论
                showSelectSheet();
                break;
            case R.id.tv_report_check_note:
                // 审核注记
                addDialog("smnt", "审核注记", "", tvReportCheckNote);
                break;
        }
    }

    private void subitSuccess() {
        final YCDialog dialog = new YCDialog(mActivity);
        dialog.setTitle("注意");
        // The warning text depends on the verdict. onClick only calls this method after rvst has
        // left -1, so one of the two messages always applies.
        if (rvst == 1) {
            dialog.setMessage("操作施行后，报送数据将被正式写入实时库,要继续吗?");
        } else if (rvst == 0) {
            dialog.setMessage("报汛数据的审核未通过，将直接取消。继续吗？");
        }
        dialog.setLeftButtonText("取消");
        dialog.setLeftButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightButtonText("继续");
        // Only the right-hand button submits. The left one just dismisses, keeping rvst and rvnt
        // so the user can submit again.
        dialog.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getRrid returns an Integer, which is unboxed into putReportReview's int
                // parameter.
                Integer rrid = reportRecordModel.getRrid();
                putReportReview(rrid);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // 选择审核结论
    private void showSelectSheet() {
        final ArrayList<String> actionSheetText = new ArrayList<String>();
        actionSheetText.add("审核通过");
        actionSheetText.add("审核不通过");

        selectWeather = new YCActionSheet(mActivity);
        selectWeather.addItems(actionSheetText);
        selectWeather.setYCActionSheetCallBack(this);
        selectWeather.show();
    }

    @Override
    public void onYCActionSheetItemClick(YCActionSheet actionSheet, int position) {
        // Positions follow the order the items were added in showSelectSheet: 0 is pass (rvst 1)
        // and 1 is fail (rvst 0). Any other position leaves rvst and the label unchanged.
        switch (position) {
            case 0:
                rvst = 1;
                tvReportCheckConclusion.setText("审核通过");
                break;
            case 1:
                rvst = 0;
                tvReportCheckConclusion.setText("审核不通过");
                break;
        }
    }

    // 添加数据
    private void addDialog(final String key, final String title, String symbol, final TextView textView) {
        // Shared text-entry dialog. The key picks which field receives the entered text; only
        // "smnt" stores anything, so any other key just closes the dialog.
        final Dialog dialog = new Dialog(mActivity, R.style.YCDialogStyle);

        LinearLayout view = (LinearLayout)
                View.inflate(mActivity, R.layout.dialog_report_edit_data, null);

        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_lable1 = (TextView) view.findViewById(R.id.tv_lable1);
        TextView tv_lable2 = (TextView) view.findViewById(R.id.tv_lable2);

        tv_title.setText(title);
        tv_lable1.setText(title);
        tv_lable2.setText(symbol);

        final EditText etValue1 = (EditText) view.findViewById(R.id.et_value1);

        etValue1.setInputType(InputType.TYPE_CLASS_TEXT);

        TextView cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView ok = (TextView) view.findViewById(R.id.tv_ok);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value1 = etValue1.getText().toString();

                // Non-empty text is shown in the row and stored. Empty text clears rvnt and
                // restores the placeholder, "填写" followed by the title.
                if (!TextUtils.isEmpty(value1)) {
                    if (key.equals("smnt")) {
                        // 备注
                        textView.setText(value1);
                        ReportCheckHandleActivity.this.rvnt = value1;
                    }

                    dialog.cancel();
                } else {
                    rvnt = null;

                    textView.setText("填写" + title);
                    dialog.cancel();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.cancel();
                }
            }
        });
        dialog.show();
        // With cancelable off, back presses and outside touches do not close the dialog; only its
        // two buttons do.
        dialog.setCancelable(false);
        dialog.setContentView(view);
    }

    // 提交报送审核数据
    private void putReportReview(int rrid) {

        // Both outcomes show a toast. On failure the activity stays open with its inputs intact,
        // so the user can retry.
        reportManager.putReportReview(rrid, rvst, rvnt, new ViewCallBack() {
            @Override
            public void onSuccess() {
                makeToast("审核成功");
                // Result code 200 tells the caller that the review was saved.
                setResult(200);
                mActivity.finish();
            }

            @Override
            public void onFailure(String errorMsg) {
                makeToast(errorMsg);
            }
        });

    }
}
