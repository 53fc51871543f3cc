/*
 * Robolectric tests drive the app from a launcher start through password sign-in, code sign-in,
 * password reset and registration, with AppDriver typing, tapping and pressing back, and a stub
 * server answering every request. setUp starts a fresh server from AppDriver.DATA and launches
 * MainActivity on a new driver, and tearDown stops that server, so no test sees another's server
 * state. Results are read from the top activity, UserManager's login flag, the application's user
 * model, the latest toast and the stub server's tables.
 */
package com.dalbevex.hydrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.LoginActivity;
import com.dalbevex.hydrology.Activity.MainActivity;
import com.dalbevex.hydrology.Activity.RegisterActivity;
import com.dalbevex.hydrology.Activity.ResetPasswordActivity;
import com.dalbevex.hydrology.Manager.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


import stubserver.StubServer;
import stubserver.Tables;
import stubserver.UserApi;

/** The sign-in screens and the main shell, from the app's start, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Assigned in setUp and stopped in tearDown, so each test runs against its own server
     * instance.
     */
    StubServer server;
    AppDriver app;

    @Before
    public void setUp() throws Exception {
        // The server must be running before the launch, because the app opens the sign-in screen
        // right away and the sign-in steps call it.
        server = AppDriver.startServer(AppDriver.DATA);
        app = new AppDriver();
        // A MAIN intent starts the app as the launcher would; with nobody signed in, LoginActivity
        // is expected on top after this.
        app.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void passwordSignInOpensTheShellAndItsTabs() {
        assertTrue(app.top() instanceof LoginActivity);
        // The number and password have to match a user in the stub data, or the isLogin check that
        // follows fails.
        app.signIn("13800000001", "123456");
        assertTrue(UserManager.isLogin());
        assertEquals("张三", HydrologyApplication.userModel.getUserName());
        assertTrue(app.top() instanceof MainActivity);
        // the update check ran once against the version service
        assertEquals(1, Tables.rows("downloadRecords").size());
        // Steps are strings the driver reads: a verb, then a view id name or the visible text to
        // act on.
        app.step("tapText 主菜单");
        assertTrue(app.texts().contains("汛情摘要 | 重点关注站"));
        app.step("tapText 我的关注");
        assertTrue(app.texts().contains("河道站"));
        // Kept so the test can check that the first back press leaves the shell open.
        android.app.Activity shell = app.top();
        app.back();
        // The first back press only shows the exit prompt toast; the shell is not finishing until
        // the second press.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(shell.isFinishing());
        app.back();
        // the shell that opened the sign-in is the only one: the app closes
        assertTrue(app.stack.isEmpty());
    }

    @Test
    public void wrongOrEmptyPasswordIsRefused() {
        // An empty password is turned away with a toast, and the driver stays on the sign-in
        // screen.
        app.signIn("13800000001", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // A wrong password is typed into the same form. The toast check below accepts any text
        // that mentions the password, not one exact wording.
        app.type("EditText_LoginActivity_password", "bad");
        app.step("tap Button_LoginActivity_login");
        assertTrue(app.top() instanceof LoginActivity);
        assertFalse(UserManager.isLogin());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("密码"));
    }

    @Test
    public void smsCodeSignInChecksTheNumber() {
        // code mode: the password row is hidden
        assertFalse(app.top().findViewById(R.id.EditText_LoginActivity_password).isShown());
        app.type("EditText_LoginActivity_username", "13800000001");
        // The code is requested for the first number. Afterwards the send button's label holds a
        // number rather than its plain caption.
        app.step("tap Button_LoginActivity_sendVerificationCode");
        assertEquals("动态密码发送成功", ShadowToast.getTextOfLatestToast());
        assertTrue(((TextView) app.find("Button_LoginActivity_sendVerificationCode")).getText().toString().matches(".*\\d+.*"));
        // UserApi.sentCode reads back the code that the stub server issued for that number.
        String code = UserApi.sentCode("13800000001");
        // The number is changed after the code was sent for another one, so login is refused with
        // the mismatch toast.
        app.type("EditText_LoginActivity_username", "19999999907");
        app.type("EditText_LoginActivity_verificationCode", code);
        app.step("tap iv_private_select");
        app.step("tap Button_LoginActivity_login");
        assertEquals("获取动态密码的手机号码 与 当前登录的手机号码 不一致哦", ShadowToast.getTextOfLatestToast());
        // Only the number is put back. The code typed earlier is still in its field, and login now
        // succeeds.
        app.type("EditText_LoginActivity_username", "13800000001");
        app.step("tap Button_LoginActivity_login");
        assertTrue(UserManager.isLogin());
        assertTrue(app.top() instanceof MainActivity);
    }

    @Test
    public void resetPasswordThenSignInWithIt() {
        // Switches from code mode to password mode through the mode chooser that this tap opens.
        app.step("tap Button_LoginActivity_changeLoginMode");
        app.step("tapText 用户名密码登录");
        // password mode: the code row is hidden and the password is masked
        assertFalse(app.texts(), app.texts().contains("获取动态密码"));
        assertTrue(((TextView) app.find("EditText_LoginActivity_password")).getTransformationMethod() instanceof PasswordTransformationMethod);
        // Opens the reset screen, whose password field is masked as well.
        app.step("tap Button_LoginActivity_forgetPassword");
        assertTrue(app.top() instanceof ResetPasswordActivity);
        assertTrue(((TextView) app.find("EditText_ResetPasswordActivity_password")).getTransformationMethod() instanceof PasswordTransformationMethod);
        app.type("EditText_ResetPasswordActivity_username", "19999999907");
        app.step("tap Button_ResetPasswordActivity_sendVerificationCode");
        // The code comes from the stub for the number just used, so the reset passes the code
        // check.
        app.type("EditText_ResetPasswordActivity_verificationCode", UserApi.sentCode("19999999907"));
        app.type("EditText_ResetPasswordActivity_password", "newpass");
        app.step("tap Button_ResetPasswordActivity_submit");
        // Confirming the success dialog returns to LoginActivity.
        app.step("tapText 确定");
        assertTrue(app.top() instanceof LoginActivity);
        // Signing in with the new password proves the reset reached the server: the user model now
        // holds the second user.
        app.type("EditText_LoginActivity_username", "19999999907");
        app.type("EditText_LoginActivity_password", "newpass");
        app.step("tap iv_private_select");
        app.step("tap Button_LoginActivity_login");
        assertTrue(UserManager.isLogin());
        assertEquals("李四", HydrologyApplication.userModel.getUserName());
    }

    @Test
    public void registerScreenAndLeavingSignInClosesTheApp() {
        app.step("tap Button_LoginActivity_register");
        assertTrue(app.top() instanceof RegisterActivity);
        // Submitting the empty form only shows a toast and stays on the register screen.
        app.step("tap Button_RegisterActivity_submit");
        assertEquals("提交注册", ShadowToast.getTextOfLatestToast());
        // The first back press returns to sign-in. The second leaves sign-in, and the shell under
        // it closes with it, which leaves the stack empty.
        app.back();
        app.back();
        assertTrue(app.stack.isEmpty());
    }
}
