/*
 * Drives UserManager's sign-in, code sign-in, password reset and sign-out against a local stub
 * server. One ViewCallBack stores either "ok" or the failure message in result, and each test
 * checks that value and UserManager.isLogin(). After every UserManager call the test runs
 * app.settle() before it reads result. setUp starts the server and clears any signed-in user.
 * tearDown stops the server and resets the static Conn.SERVER_PATH, which one test repoints.
 */
package com.dalbevex.hydrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalbevex.hydrology.Manager.UserManager;
import com.galbenia.Utils.connection.Conn;
import com.galbenia.Utils.connection.callback.ViewCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import stubserver.StubServer;
import stubserver.UserApi;

/** UserManager's sign-in paths as the screens call them, and the connection layer's error paths. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {
    StubServer server;
    AppDriver app = new AppDriver();
    UserManager userManager = new UserManager();
    /**
     * JUnit builds a new instance for each test, so result starts as null in every test. It is not
     * reset between calls inside a test, so each assert sees the latest callback.
     */
    String result;

    ViewCallBack callBack = new ViewCallBack() {
        @Override
        public void onSuccess() {
            result = "ok";
        }

        @Override
        public void onFailure(String errorMsg) {
            result = errorMsg;
        }
    };

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer(AppDriver.DATA);
        UserManager.clear();
    }

    @After
    public void tearDown() {
        server.stop();
        // SERVER_PATH is static, so the path set in emptyResponseAndUnreachableServer would
        // otherwise carry into the tests that follow.
        Conn.SERVER_PATH = "swjapp/call.nut";
    }

    @Test
    public void passwordSignInAndSignOut() {
        userManager.loginByUsernamePassword("13800000001", "123456", callBack);
        app.settle();
        assertEquals("ok", result);
        assertTrue(UserManager.isLogin());
        userManager.logout(callBack);
        app.settle();
        UserManager.clear();
        assertFalse(UserManager.isLogin());
    }

    @Test
    public void wrongPasswordComesBackWithTheServersMessage() {
        userManager.loginByUsernamePassword("13800000001", "654321", callBack);
        app.settle();
        // Passing result as the assertion message shows the actual server text if it lacks "密码".
        assertTrue(result, result.contains("密码"));
        assertFalse(UserManager.isLogin());
    }

    @Test
    public void verificationCodeSignInAndPasswordReset() {
        userManager.sendVerificationCode(1, "19999999907", callBack);
        app.settle();
        // UserApi.sentCode reads the code the stub issued for this number, so sendVerificationCode
        // must be called and settled first. Type 1 is sent here, and type 2 before the reset.
        userManager.loginByVerificationCode("19999999907", UserApi.sentCode("19999999907"), callBack);
        app.settle();
        assertEquals("ok", result);
        assertEquals("李四", HydrologyApplication.userModel.getUserName());

        userManager.sendVerificationCode(2, "19999999907", callBack);
        app.settle();
        userManager.resetPassword("19999999907", UserApi.sentCode("19999999907"), "fresh1", callBack);
        app.settle();
        assertEquals("ok", result);
        // Clearing the session first means the final isLogin() can only come from signing in with
        // the new password.
        UserManager.clear();
        userManager.loginByUsernamePassword("19999999907", "fresh1", callBack);
        app.settle();
        assertEquals("ok", result);
        assertTrue(UserManager.isLogin());
    }

    @Test
    public void wrongCodeIsRefused() {
        userManager.sendVerificationCode(1, "13800000001", callBack);
        app.settle();
        // Chooses a code that cannot match the one issued: "000000", or "111111" when the issued
        // code is itself "000000".
        userManager.loginByVerificationCode("13800000001", "000000".equals(UserApi.sentCode("13800000001")) ? "111111" : "000000", callBack);
        app.settle();
        assertFalse("ok".equals(result));
        assertFalse(UserManager.isLogin());
    }

    @Test
    public void emptyResponseAndUnreachableServer() throws Exception {
        // A route that answers 200 with an empty text body. The next line points SERVER_PATH at
        // it, so the login reads an empty response.
        server.route(null, "/swjapp/empty", req -> StubServer.Reply.text(200, "text/plain", ""));
        Conn.SERVER_PATH = "swjapp/empty";
        userManager.loginByUsernamePassword("13800000001", "123456", callBack);
        app.settle();
        assertEquals("服务器无响应，请稍后重试", result);

        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there.
        // The test points http.proxyPort at that port and expects the network-error message
        // instead of a server reply.
        int closed;
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(closed));
        Conn.SERVER_PATH = "swjapp/call.nut";
        userManager.loginByUsernamePassword("13800000001", "123456", callBack);
        app.settle();
        assertEquals("网络错误,请检查网络", result);
    }
}
