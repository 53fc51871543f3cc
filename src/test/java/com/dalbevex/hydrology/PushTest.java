package com.dalbevex.hydrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalbevex.hydrology.Activity.ConsultActivity;
import com.dalbevex.hydrology.Activity.MainActivity;
import com.dalbevex.hydrology.Activity.SplashActivity;
import com.dalbevex.hydrology.Receiver.NotificationActionReceiver;
import com.umeng.message.UTrack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

/**
 * Two push messages (a warning, message 1 of user 1, then analysis results, message 3) reach
 * YCPushService through the push agent: two notifications are posted; tapping the first opens the
 * warning, the second its message, whose button leads to the analysis results; the click action
 * through NotificationActionReceiver opens the app, and a dismissed notification is recorded.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    static final String MESSAGE = "{\"msg_id\":\"uL1\",\"body\":{\"title\":\"定制信息：东湖水库日报\",\"text\":\"东湖水库今日水位45.20米\"},"
            + "\"extra\":{\"msgid\":\"3\",\"action\":\"2\",\"type\":\"2\",\"dname\":\"东湖水库\",\"title\":\"东湖水库日报\",\"url\":\"\"}}";
    static final String WARNING = "{\"msg_id\":\"uL2\",\"body\":{\"title\":\"西河站超警戒水位\",\"text\":\"西河站水位12.35米，超警戒水位0.35米\"},"
            + "\"extra\":{\"msgid\":\"1\",\"action\":\"1\",\"type\":\"3\",\"dname\":\"西河\",\"title\":\"西河站超警戒水位\",\"url\":\"\"}}";
    StubServer server;
    AppDriver app;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer(AppDriver.DATA);
        UTrack.CLICKED.clear();
        UTrack.DISMISSED.clear();
        app = new AppDriver();
        app.signedIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pushPostsNotificationThatOpensTheMessageModule() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        app.step("push " + WARNING);
        app.step("push " + MESSAGE);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(nm).getAllNotifications().size());

        // the first still opens its own message, the warning; a tapped notification goes
        app.step("notification 西河站超警戒水位");
        assertTrue(app.texts(), app.texts().contains("前往超警查询"));
        app.back();
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("定制信息：东湖水库日报", String.valueOf(shadowOf(n).getContentTitle()));
        assertEquals("东湖水库今日水位45.20米", String.valueOf(shadowOf(n).getContentText()));
        // tapping the second: the message opens (the clicks are counted) with the way to the analysis results
        app.step("notification 定制信息：东湖水库日报");
        assertEquals(2, UTrack.CLICKED.size());
        String screen = app.texts();
        assertTrue(screen, screen.contains("东湖水库今日水位45.20米") && screen.contains("前往分析成果"));
        app.step("tap Button_MessageReadActivity_bottomBar");
        assertTrue(app.top() instanceof ConsultActivity);
        assertTrue(app.texts().contains("水情分析"));

        // the click action through the receiver opens the app by the splash screen
        new NotificationActionReceiver().onReceive(ctx, new Intent("com.dalbevex.hydrology.NOTIFICATION_ACTION")
                .putExtra("MessageJSONString", MESSAGE).putExtra("action", "click"));
        assertEquals(3, UTrack.CLICKED.size());
        Intent splash = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        app.launch(SplashActivity.class, splash);
        assertTrue(app.top() instanceof MainActivity);
        // the shell already there comes back, the screens above it closed
        assertEquals(1, app.stack.size());

        // dismissing the notification sends the ignore action
        n.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UTrack.DISMISSED.size() >= 1);
        assertEquals("uL1", UTrack.DISMISSED.get(0).msg_id);
    }
}
