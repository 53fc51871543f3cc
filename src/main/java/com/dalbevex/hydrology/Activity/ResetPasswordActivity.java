/*
 * Resets a forgotten password in two steps: request a dynamic code for a phone number, then submit
 * that number with the code and a new password. sendVerificationCode stores the number in
 * strUsernameConfirm. It also starts a 60-second countdown that locks the send button, and asks
 * UserManager to send the code. doSubmit accepts only the exact number stored by that request, so
 * a code must be requested first. On success a dialog is shown, and dismissing it is the only path
 * that closes the screen.
 */
package com.dalbevex.hydrology.Activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalbevex.hydrology.Manager.UserManager;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.YCDialog;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    /** 获取动态密码间隔 */
    public final static int COUNT_DOWN_TIMER = 60;

    /** 获取动态密码计时器 */
    CountDownTimer cdTimer;
    /** 初始焦点的 View*/
    View vFirstFocus;
    /** 提交*/
    Button btnSubmit;
    /** 发送获取动态密码*/
    Button btnSendVC;
    /** 用户名*/
    EditText etUsername;
    /** 密码*/
    EditText etPassword;
    /** 动态密码*/
    EditText etVerificationCode;
    /** 用户名*/
    String strUsername;
    /** 确认过的用户名*/
    String strUsernameConfirm;
    /** 密码*/
    String strPassword;
    /** 动态密码*/
    String strVerificationCode;

    UserManager userManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        userManager = new UserManager();
        initTitlebar("忘记密码", true);
        initUI();
        initData();
    }

    @Override
    protected void onDestroy() {
        if(cdTimer!=null){
            cdTimer.cancel();
        }
        super.onDestroy();
    }

    private void initUI(){
        vFirstFocus = findViewById(R.id.View_ResetPasswordActivity_focus);
        // Parks focus on a placeholder view so no input field is focused when the screen opens.
        vFirstFocus.requestFocus();
        vFirstFocus.requestFocusFromTouch();
        btnSubmit = (Button) findViewById(R.id.Button_ResetPasswordActivity_submit);
        btnSubmit.setOnClickListener(this);
        btnSendVC = (Button) findViewById(R.id.Button_ResetPasswordActivity_sendVerificationCode);
        btnSendVC.setOnClickListener(this);
        etUsername = (EditText) findViewById(R.id.EditText_ResetPasswordActivity_username);
        etPassword = (EditText) findViewById(R.id.EditText_ResetPasswordActivity_password);
        etVerificationCode = (EditText) findViewById(R.id.EditText_ResetPasswordActivity_verificationCode);
    }

    private void initData(){
        fillUI();
    }

    private void fillUI(){

    }

    @Override
    public void onClick(View v) {
        // The title-bar right button and the submit button both lead to the same submit path.
        if (v==btnTitlebarRight || v == btnSubmit) { // 提交
            doSubmit();
        } else if(v == btnSendVC){ // 获取动态密码
            sendVerificationCode();
        }
    }

    /** 获取动态密码 */
    private void sendVerificationCode(){
        // The number is stored even when it is empty. An empty request therefore also clears any
        // earlier confirmed number, and a later submit then asks for a code again.
        strUsernameConfirm = etUsername.getText().toString();
        if(YCTool.isStringNull(strUsernameConfirm)){
            makeToast("请输入手机号码");
        }else{
            // Without this cancel, two timers could both write to the button and re-enable it
            // early.
            if(cdTimer!=null){
                cdTimer.cancel();
            }
            // Runs for 60 000 ms with a tick every 1000 ms. The first tick fires right after
            // start, so the button is disabled at once. tick/1000 truncates, e.g. 59 800 ms shows
            // "59".
            cdTimer = new CountDownTimer( COUNT_DOWN_TIMER * 1000, 1000 ) {
                @Override
                public void onTick( long tick ) {
                    btnSendVC.setEnabled( false );
                    btnSendVC.setText( ( tick / 1000 ) + "秒后重发" );
                }
                @Override
                public void onFinish() {
                    btnSendVC.setEnabled( true );
                    btnSendVC.setText("获取动态密码");
                }
            };
            cdTimer.start();
            makeToast("正在获取动态密码");
            // The request is sent after the countdown starts. On failure the countdown is
            // cancelled and the button restored, so the user can retry immediately.
            userManager.sendVerificationCode(2, strUsernameConfirm, new ViewCallBack() {
                @Override
                public void onSuccess() {
                    makeToast("动态密码发送成功");
                }

                @Override
                public void onFailure(String error) {
                    makeToast("动态密码发送失败："+error);
                    cdTimer.cancel();
                    btnSendVC.setText("获取动态密码");
                    btnSendVC.setEnabled( true );
                }
            });
        }
    }

    /** 提交*/
    private void doSubmit(){
        // Checks run in a fixed order: username, code requested, same number, code entered,
        // password. The first failing check shows a toast and stops.
        strUsername = etUsername.getText().toString();
        if(YCTool.isStringNull(strUsername)){
            makeToast("请输入用户名");
        }else if(YCTool.isStringNull(strUsernameConfirm)){
            makeToast("请先获取动态密码");
        }else if(!strUsernameConfirm.equals(strUsername)){
            makeToast("获取动态密码的手机号码 与 当前登录的手机号码 不一致哦");
        }else {
            strVerificationCode = etVerificationCode.getText().toString();
            if(YCTool.isStringNull(strVerificationCode)){
                makeToast("请先填写动态密码");
            }else {
                strPassword = etPassword.getText().toString();
                if(YCTool.isStringNull(strPassword)){
                    makeToast("请输入密码");
                }else{
                    progressShow("正在提交",false);
                    // Sends strUsernameConfirm, which equals strUsername at this point.
                    userManager.resetPassword(strUsernameConfirm, strVerificationCode, strPassword, new ViewCallBack() {
                        @Override
                        public void onSuccess() {
                            progressHide();
                            showSuccessDialog();
                        }

                        @Override
                        public void onFailure(String error) {
                            progressHide();
                            makeToast("重置密码发生错误："+error);
                        }
                    });
                }
            }

        }
    }

    /**
     * 显示成功后的弹出框
     */
    private void showSuccessDialog(){
        // The dialog has a single right button; clicking it dismisses the dialog and finishes the
        // activity, returning to the previous screen.
        final YCDialog dialog = new YCDialog(this);
        //设置主副标题
        dialog.setTitleAndMessage(null, "重置密码成功\n请用新密码进行登录。");
        dialog.setSingleButton(YCDialog.SINGLE_BUTTON_RIGHT);
        dialog.setRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ResetPasswordActivity.this.finish();
            }
        });
        dialog.show();
    }
}
