/*
 * Shows the basic details of one cross-section in a fixed set of text views and lets the user dial
 * its duty phone. The model arrives ready-made as the serializable "xSInfoModel" intent extra.
 * When that extra is absent, it is fetched from XsmtManager using the "xsid" extra. Both routes
 * end in initData, which fills the views. The phone view is the only clickable field, and it reads
 * the number back from the same shared model, so a tap does nothing until a model is present.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalbevex.hydrology.Manager.XsmtManager;
import com.dalbevex.hydrology.Model.xsmts.XSInfoModel;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.YCDialog;

/**
 * 断面基本信息
 */
public class XsmtsBaseInfoActivity extends BaseActivity implements View.OnClickListener {
    TextView tvText0;//断面名称
    TextView tvText1;
    TextView tvText2;//所属河流
    TextView tvText3;//所属县市区
    TextView tvText4;//联系人
    TextView tvText5;//值班电话
    TextView tvText6;
    TextView tvText7;//监测频率
    TextView tvText8;//断面简介
    TextView tvText9;
    TextView tvText10;
    TextView tvText11;
    TextView tvText12;//断面类型
    /**
     * Set once from the intent or replaced by the fetched model; initData and the phone click both
     * read it.
     */
    XSInfoModel xSInfoModel;
    XsmtManager manager;
    /**
     * Used only when no model was passed in; it is the key sent to XsmtManager.xSInfo.
     */
    String xsid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xsmts_baseinfo);
        initUI();
    }

    private void initUI() {
        Intent intent=getIntent();
        // Read before the views are bound but used only in initData, so the views exist by the
        // time they are filled.
        xSInfoModel= (XSInfoModel) intent.getSerializableExtra("xSInfoModel");
        xsid=intent.getStringExtra("xsid");
        // Default title; initData replaces it with one prefixed by the section name once a model
        // is available.
        initTitlebar("断面基本信息", true);
        tvText0 = (TextView) findViewById(R.id.tv_text0);
        tvText1 = (TextView) findViewById(R.id.tv_text1);
        tvText2 = (TextView) findViewById(R.id.tv_text2);
        tvText3 = (TextView) findViewById(R.id.tv_text3);
        tvText4 = (TextView) findViewById(R.id.tv_text4);
        tvText5 = (TextView) findViewById(R.id.tv_text5);
        tvText6 = (TextView) findViewById(R.id.tv_text6);
        tvText7 = (TextView) findViewById(R.id.tv_text7);
        tvText8 = (TextView) findViewById(R.id.tv_text8);
        tvText10 = (TextView) findViewById(R.id.tv_text10);
        tvText11 = (TextView) findViewById(R.id.tv_text11);
        tvText12 = (TextView) findViewById(R.id.tv_text12);
        // Only the phone field reacts to taps; onClick dispatches on its id.
        tvText5.setOnClickListener(this);
        initData();
    }

    /**
     * Fills every bound view from the model, writing " - " for any null or empty field so no row
     * is left blank. Without a model it starts a fetch instead, whose success path stores the
     * result and calls back into this method.
     */
    private void initData() {
        if (xSInfoModel!=null){
            String xsnm=xSInfoModel.xsnm;
            initTitlebar(xsnm+"断面基本信息", true);
            String stcd=xSInfoModel.stcd;
            String rvnm=xSInfoModel.rvnm;
            String addvnm=xSInfoModel.addvnm;
            String contact=xSInfoModel.contact;
            String tel=xSInfoModel.tel;
            String intro=xSInfoModel.intro;
            String ctgy=xSInfoModel.ctgy;
            String xstp=xSInfoModel.xstp;
            String charge=xSInfoModel.charge;
            String stdesc=xSInfoModel.stdesc;
            String freq_fr=xSInfoModel.freq_fr;

            tvText0.setText(TextUtils.isEmpty(xsnm) ? " - " : xsnm);
            tvText1.setText(TextUtils.isEmpty(stcd) ? " - " : stcd);
            tvText2.setText(TextUtils.isEmpty(rvnm) ? " - " : rvnm);
            tvText3.setText(TextUtils.isEmpty(addvnm) ? " - " : addvnm);
            tvText4.setText(TextUtils.isEmpty(contact) ? " - " : contact);
            tvText5.setText(TextUtils.isEmpty(tel) ? " - " : tel);
            tvText6.setText(TextUtils.isEmpty(stdesc) ? " - " : stdesc);
            tvText7.setText(TextUtils.isEmpty(freq_fr) ? " - " : freq_fr);
            tvText8.setText(TextUtils.isEmpty(intro) ? " - " : intro);
            tvText10.setText(TextUtils.isEmpty(charge) ? " - " : charge);
            tvText11.setText(TextUtils.isEmpty(ctgy) ? " - " : ctgy);
            tvText12.setText(TextUtils.isEmpty(xstp) ? " - " : xstp);
        }else {
            xSInfo();
        }
    }

    private void xSInfo() {
        // The loading indicator is hidden on both success and failure, so it does not stay up
        // after the callback.
        progressShow("加载中", true);
        manager = new XsmtManager();
        manager.xSInfo(xsid, new ViewCallBack() {
            @Override
            public void onSuccess() {
                progressHide();
                // The fetched result is taken from the manager's field rather than from a callback
                // argument, so it has to be read inside onSuccess.
                xSInfoModel = manager.xSInfoModel;
                initData();
            }

            @Override
            public void onFailure(String errorMsg) {
                // On failure the views keep their layout defaults and no message is shown.
                progressHide();
            }
        });
    }

    /**
     * 拨打电话
     *
     * @param tel
     */
    private void telDialog(final String tel) {
        // Two-button confirmation; only the right button gets a listener here.
        final YCDialog ycDialog=new YCDialog(mActivity);
        ycDialog.setLeftButtonText("取消");
        ycDialog.setRightButtonText("继续");
        ycDialog.setTitleAndMessage("提示","即将拨打"+tel+"，要继续吗？");
        ycDialog.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in instead of calling
                // straight away. For example, tel "12345" becomes the URI "tel:12345".
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                ycDialog.dismiss();
            }
        });
        ycDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_text5:
                // A tap can arrive before the fetch finishes, while the model is still null.
                if (xSInfoModel == null) {
                    break;
                }
                String tel = xSInfoModel.tel;
                // With an empty number the field shows " - " and the tap is ignored.
                if (!TextUtils.isEmpty(tel)) {
                    telDialog(tel);
                }
                break;
            default:
                break;
        }
    }
}
