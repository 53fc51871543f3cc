/*
 * Drives the login screen, where the user picks password or SMS dynamic-password mode through an
 * action sheet. The login button goes to the matching validator only when the agreement checkbox
 * image is toggled on. Both validators call UserManager with the shared loginViewCallback, which
 * on success returns RESULT_OK to the caller, opens MainActivity and finishes. Requesting a code
 * records the phone number in strUsernameConfirm and starts a resend countdown, and code login
 * later checks the entered number against that record. fillUI must run again whenever loginMode
 * changes so the visible fields match the mode.
 */
package com.dalbevex.hydrology.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevex.hydrology.Manager.StationManager;
import com.dalbevex.hydrology.Manager.UserManager;
import com.dalbevex.hydrology.R;
import com.galbenia.Base.BaseActivity;
import com.galbenia.Utils.YCTool;
import com.galbenia.Utils.connection.callback.ViewCallBack;
import com.galbenia.Widget.YCActionSheet;

import java.util.ArrayList;

/**
 * Acts as the click listener for every button and as the action-sheet callback, so onClick tells
 * the buttons apart by reference.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, YCActionSheet.YCActionSheetCallBack {


    /**
     * Countdown length in seconds; sendVerificationCode multiplies it by 1000, so 60 gives a 60000
     * ms timer that ticks once a second.
     */
    public static final int COUNT_DOWN_TIMER = 60; //短信倒计时 时长

    EditText etUsername;
    EditText etPassword;
    EditText etVerificationCode;
    Button btnLogin;
    Button btnRegister;
    Button btnSendVC;
    Button btnForgetPassword;
    Button btnChageMode;
    LinearLayout llPasswordLayout;
    LinearLayout llVerificationCodeLayout;
    YCActionSheet actionSheetChooseMode;
    /**
     * Changed only through the action sheet; fillUI reads it to choose the visible fields, and
     * onClick reads it to choose the validator.
     */
    LoginMode loginMode = LoginMode.LOGIN_MODE_VC;  //默认验证码登录
    /**
     * Kept in a field so a new request can cancel a running countdown first, and so a failed send
     * can stop it.
     */
    CountDownTimer cdTimer;
    ImageView ivPrivateselect;
    TextView tvUserPrivate;
    /**
     * Toggled by tapping ivPrivateselect; the login button refuses both modes while this is false.
     */
    boolean isSelect = false;//默认不选中

    UserManager userManager;
    StationManager stationManager;
    String strUsername;
    /**
     * Until a code has been requested it holds no value, and doLoginByVerificationCode then asks
     * the user to fetch a code first.
     */
    String strUsernameConfirm; //记录获取验证码的手机号， 避免用户获取验证码之后修改手机号的情况
    String strPassword;
    String strVerificationCode;
    /**
     * Takes focus in initUI before the input fields are bound, so focus starts here rather than in
     * a text field.
     */
    View vFirstFocus;


    String callFrom; //Activity 是从 哪个入口被打开的
    /**
     * Shared by both login paths; it hides the progress dialog that each path shows just before
     * calling UserManager.
     */
    ViewCallBack loginViewCallback = new ViewCallBack() {
        @Override
        public void onSuccess() {
            progressHide();
            makeToast("登录成功");
            // RESULT_OK matters to a caller that used startActivityForResult, because MainActivity
            // closes itself only on RESULT_CANCELED.
            setResult(RESULT_OK);
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }

        @Override
        public void onFailure(String errorMsg) {
            progressHide();
            makeToast(errorMsg);
        }
    };
    /**
     * Pages opened in the WebView activity by the two clickable spans: this one for the service
     * agreement, the next for the privacy policy.
     */
    String ysxyUrl = "http://hydrology.example:8016/swjapp/ysxy.html";
    String yszcUrl = "http://hydrology.example:8016/swjapp/yszc.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        userManager = new UserManager();
        stationManager = new StationManager();
        callFrom = getIntent().getStringExtra("callFrom");

        initUI();
    }

    @Override
    protected void onDestroy() {
        if (cdTimer != null) {
            cdTimer.cancel();
        }
        super.onDestroy();
    }


    private void initUI() {
        vFirstFocus = findViewById(R.id.View_LoginActivity_firstFocus);
        // Both focus calls are made so the placeholder also holds focus in touch mode.
        vFirstFocus.requestFocusFromTouch();
        vFirstFocus.requestFocus();


        btnLogin = (Button) findViewById(R.id.Button_LoginActivity_login);
        btnLogin.setOnClickListener(this);

        btnRegister = (Button) findViewById(R.id.Button_LoginActivity_register);
        btnRegister.setOnClickListener(this);

        etUsername = (EditText) findViewById(R.id.EditText_LoginActivity_username);
        etPassword = (EditText) findViewById(R.id.EditText_LoginActivity_password);
        etVerificationCode = (EditText) findViewById(R.id.EditText_LoginActivity_verificationCode);
        btnSendVC = (Button) findViewById(R.id.Button_LoginActivity_sendVerificationCode);
        btnSendVC.setOnClickListener(this);
        btnChageMode = (Button) findViewById(R.id.Button_LoginActivity_changeLoginMode);
        btnChageMode.setOnClickListener(this);

        llPasswordLayout = (LinearLayout) findViewById(R.id.LinearLayout_LoginActivity_passwordLayout);
        llVerificationCodeLayout = (LinearLayout) findViewById(R.id.LinearLayout_LoginActivity_verificationCodeLayout);
        btnForgetPassword = (Button) findViewById(R.id.Button_LoginActivity_forgetPassword);
        btnForgetPassword.setOnClickListener(this);
        tvUserPrivate = findViewById(R.id.tv_user_private);
        ivPrivateselect = findViewById(R.id.iv_private_select);
        // Flips isSelect and swaps the image together, so the picture always matches the flag that
        // gates login.
        ivPrivateselect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSelect) {
                    ivPrivateselect.setImageResource(R.drawable.icon_selected_empty);
                    isSelect = false;
                } else {
                    ivPrivateselect.setImageResource(R.drawable.icon_selected_full);
                    isSelect = true;
                }

            }
        });
        setTvLoginPrivacyPolicySpecialText(tvUserPrivate);
        // fillUI runs last so the initial loginMode decides which layout is visible from the
        // start.
        fillUI();
    }

    private void fillUI() {
        // Password mode shows the password row and the forget-password button; code mode hides
        // both and shows the code row instead.
        if (loginMode == LoginMode.LOGIN_MODE_PWD) {
            llPasswordLayout.setVisibility(View.VISIBLE);
            btnForgetPassword.setVisibility(View.VISIBLE);

            llVerificationCodeLayout.setVisibility(View.GONE);

        } else if (loginMode == LoginMode.LOGIN_MODE_VC) {

            llPasswordLayout.setVisibility(View.GONE);
            btnForgetPassword.setVisibility(View.GONE);

            llVerificationCodeLayout.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onClick(View v) {
        if (v == btnChageMode) {
            showChooseModeActionSheet();
        } else if (v == btnSendVC) {
            sendVerificationCode();
        } else if (v == btnRegister) {
            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
            startActivity(intent);
        } else if (v == btnLogin) {
            // Only login is gated on the agreement; register and reset-password open regardless of
            // isSelect.
            if (isSelect) {
                if (loginMode == LoginMode.LOGIN_MODE_PWD) {
                    doLoginByPassword(); //用户名密码登录
                } else if (loginMode == LoginMode.LOGIN_MODE_VC) {
                    doLoginByVerificationCode(); //手机验证码登录
                }
            } else {
                makeToast("请先勾选协议");
            }

        } else if (v == btnForgetPassword) {
            Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
            startActivity(intent);
        }
    }

    private void sendVerificationCode() {
        // The number is recorded before the empty check, so even a blank entry replaces an earlier
        // recorded number.
        strUsernameConfirm = etUsername.getText().toString();
        if (YCTool.isStringNull(strUsernameConfirm)) {
            makeToast("请输入手机号码");
        } else {
            // Cancelling the previous timer keeps two timers from writing to the same button.
            if (cdTimer != null) {
                cdTimer.cancel();
            }
            // 60 * 1000 = 60000 ms in total with a tick every 1000 ms; a tick with 42000 ms left
            // shows 42 followed by the resend text.
            cdTimer = new CountDownTimer(COUNT_DOWN_TIMER * 1000, 1000) {
                @Override
                public void onTick(long tick) {
                    // CountDownTimer calls onTick right after start, so the button is disabled at
                    // once rather than one second later.
                    btnSendVC.setEnabled(false);
                    btnSendVC.setText("" + tick / 1000 + "秒后重发");
                }

                @Override
                public void onFinish() {
                    btnSendVC.setEnabled(true);
                    btnSendVC.setText("获取动态密码");
                }
            };
            cdTimer.start();

            makeToast("正在获取动态密码");
            // The timer starts before this request so the button stays locked while the send is in
            // flight; the leading 1 is passed as is.
            userManager.sendVerificationCode(1, strUsernameConfirm, new ViewCallBack() {
                @Override
                public void onSuccess() {
                    makeToast("动态密码发送成功");

                }

                @Override
                public void onFailure(String errorMsg) {
                    makeToast("动态密码发送失败：" + errorMsg);
                    // The button is restored by hand here because cancelling a CountDownTimer does
                    // not call onFinish.
                    cdTimer.cancel();

                    btnSendVC.setText("获取动态密码");
                    btnSendVC.setEnabled(true);

                }
            });
        }
    }

    /**
     * Checks run in order: a username, then a requested code, then matching numbers, then a
     * filled-in code; the request goes out only when all of them pass.
     */
    private void doLoginByVerificationCode() {
        strUsername = etUsername.getText().toString();
        if (YCTool.isStringNull(strUsername)) {
            makeToast("请输入用户名");
        } else if (YCTool.isStringNull(strUsernameConfirm)) {
            makeToast("请先获取动态密码");
        } else if (!strUsernameConfirm.equals(strUsername)) {
            makeToast("获取动态密码的手机号码 与 当前登录的手机号码 不一致哦");
        } else {
            strVerificationCode = etVerificationCode.getText().toString();
            if (YCTool.isStringNull(strVerificationCode)) {
                makeToast("请先填写动态密码");
            } else {
                progressShow("正在登录中", false);
                // Sends strUsernameConfirm, which the checks above have made equal to the current
                // username.
                userManager.loginByVerificationCode(strUsernameConfirm, strVerificationCode, loginViewCallback);
            }
        }
    }

    /**
     * Password login needs no earlier code request and never reads strUsernameConfirm.
     */
    private void doLoginByPassword() {
        strUsername = etUsername.getText().toString();
        if (YCTool.isStringNull(strUsername)) {
            makeToast("请输入用户名");
        } else {
            // A two-character username gets a fixed prefix before sending, so "07" becomes
            // "19999999907", 11 characters in all; names of any other length are sent unchanged.
            if (strUsername.length() == 2) {
                strUsername = "199999999" + strUsername;
            }

            strPassword = etPassword.getText().toString();
            if (YCTool.isStringNull(strPassword)) {
                makeToast("请输入密码");
            } else {
                progressShow("正在登录中", false);
                userManager.loginByUsernamePassword(strUsername, strPassword, loginViewCallback);
            }
        }
    }

    /**
     * A new sheet is built on every tap; the order of the items fixes the indices handled in
     * onYCActionSheetItemClick, 0 for password and 1 for code.
     */
    private void showChooseModeActionSheet() {
        ArrayList<String> actionSheetText = new ArrayList<>();
        actionSheetText.add("用户名密码登录");
        actionSheetText.add("手机动态密码登录");

        actionSheetChooseMode = new YCActionSheet(this);
        actionSheetChooseMode.addItems(actionSheetText);
        actionSheetChooseMode.setYCActionSheetCallBack(this);
        actionSheetChooseMode.show();
    }

    @Override
    public void onYCActionSheetItemClick(YCActionSheet actionSheet, int index) {
        // Index 0 is the first sheet item and 1 the second; any other index keeps the current mode
        // but still refreshes the layout.
        if (index == 0) {
            loginMode = LoginMode.LOGIN_MODE_PWD;
            etUsername.setHint("请输入用户名");
        } else if (index == 1) {
            loginMode = LoginMode.LOGIN_MODE_VC;
            etUsername.setHint("请输入手机号");
        }
        fillUI();
    }


    private void getUserSTCDs() {
        stationManager.getUserAllVisibleSTCDs(new ViewCallBack() {
            @Override
            public void onSuccess() {

                Handler loginHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);

                        switch (msg.what) {
                            case 1:
                                progressHide();
                                makeToast("登录成功");
                                setResult(RESULT_OK);
                                finish();
                                break;
                            default:
                                break;
                        }
                    }
                };
            }

            @Override
            public void onFailure(String errorMsg) {
                makeToast(errorMsg);
                progressHide();
            }
        });

    }

    /**
     * Builds the agreement sentence piece by piece: a plain lead-in, a clickable service-agreement
     * span, a connector, a clickable privacy-policy span, then a full stop.
     */
    private void setTvLoginPrivacyPolicySpecialText(TextView textview) {
        String content = "我已阅读并同意";
        textview.setText(content);
        SpannableString clickString1 = new SpannableString("服务协议");
        clickString1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the in-app WebView activity and passes the page address and the title as
                // extras.
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("url", ysxyUrl);
                intent.putExtra("title", "服务协议");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The superclass call applies the default link styling, and then only the colour
                // is overridden to blue.
                ds.setColor(getResources().getColor(R.color.text_blue));
            }
        }, 0, clickString1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textview.append(clickString1);

        String content1 = new SpannableString(" 和").toString() + " ";
        textview.append(content1);
        SpannableString clickString2 = new SpannableString("隐私政策");
        clickString2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(mActivity, WebViewActivity.class);
                intent.putExtra("url", yszcUrl);
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.text_blue));
            }
        }, 0, clickString2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textview.append(clickString2);
        String end = "。";
        textview.append(end);
        // A transparent highlight hides the tap flash, and LinkMovementMethod is what makes
        // ClickableSpan respond to taps in a TextView.
        textview.setHighlightColor(Color.TRANSPARENT);
        textview.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * The two login modes; loginMode picks which fields fillUI shows and which validator onClick
     * calls.
     */
    private enum LoginMode {
        LOGIN_MODE_PWD, LOGIN_MODE_VC,
    }
}
