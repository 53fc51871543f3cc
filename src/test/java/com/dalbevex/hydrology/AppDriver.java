package com.dalbevex.hydrology;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.umeng.message.PushAgent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import stubserver.StubServer;
import stubserver.Tables;

/**
 * Does the host's part for the start and the tests: launches the manifest's launcher activity,
 * follows every activity the app starts (handing results back), plays steps such as
 * "tap id", "tapText text", "type id text", "back", "wait", "push json", "notification title",
 * idles the main looper until the stub server's replies are handled, and prints/saves each screen.
 * An activity of launch mode singleTask that is in the stack comes back to the top instead.
 */
public class AppDriver {
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    final List<Integer> requestCodes = new ArrayList<>();
    ServiceController<? extends Service> pushService;
    int shot;

    /** The stub server's data file. */
    public static final File DATA = new File("stubs/server/data.json");

    /** Starts the stub server with the data file and points the JVM's HTTP proxy at it. */
    public static StubServer startServer(File data) throws Exception {
        StubServer server = StubServer.start(0, data);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // the phone's zone, where the data's times are local times
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+8"));
        return server;
    }

    /** The phone's position: 23.15N 114.35E (惠州, near 东江桥, inside the data's area). */
    static final String[][] POSITION = {{"baidu.location.lat", "23.15"}, {"baidu.location.lng", "114.35"}, {"baidu.location.addr", "惠州市惠城区江北街道"}};

    /** Puts the phone at POSITION, unless -Dbaidu.location.* already puts it elsewhere. */
    public static void placePhone() {
        for (String[] p : POSITION) System.setProperty(p[0], System.getProperty(p[0], p[1]));
    }

    /** Takes the phone's position away again: no fix comes. */
    public static void unplacePhone() {
        for (String[] p : POSITION) System.clearProperty(p[0]);
    }

    /** The day the tests' dates are written for: the shipped data file's writtenFor. */
    public static final String WRITTEN_FOR = "2026-12-16";

    /**
     * A date or time of the tests ("yyyy-MM-dd", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd HH:mm:ss") as the
     * stub server serves it (moved by the whole days from WRITTEN_FOR to today), in the pattern.
     */
    public static String moved(String tm, String pattern) throws Exception {
        Date d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss".substring(0, tm.length())).parse((String) Tables.move(tm, Tables.days(WRITTEN_FOR)));
        return new SimpleDateFormat(pattern).format(d);
    }

    /** The same, written as the data file writes it. */
    public static String moved(String tm) throws Exception {
        return moved(tm, "yyyy-MM-dd HH:mm:ss".substring(0, tm.length()));
    }

    /** Index of the last of the data file's times (ascending) that, moved, is not after the next full hour: the end of the app's windows around now. */
    public static int lastByNextHour(String... tms) throws Exception {
        Calendar end = Calendar.getInstance();
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        end.add(Calendar.HOUR_OF_DAY, 1);
        String until = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end.getTime());
        int last = -1;
        for (int i = 0; i < tms.length; i++)
            if (moved(tms[i], "yyyy-MM-dd HH:mm:ss").compareTo(until) <= 0) last = i;
        return last;
    }

    public <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // the user allows what the app asks for
        Application app = RuntimeEnvironment.getApplication();
        try {
            String[] asked = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (asked != null) shadowOf(app).grantPermissions(asked);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        stack.add(c);
        requestCodes.add(-1);
        settle();
        return c.get();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Idles the main looper, letting background replies arrive, then follows started and finished activities. */
    public void settle() {
        for (int round = 0, quiet = 0, served = -1; round < 1500 && quiet < 5; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            boolean busy = follow() || HttpUtils.RUNNING.get() > 0 || StubServer.busy.get() > 0 || StubServer.served.get() != served;
            served = StubServer.served.get();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private boolean follow() {
        boolean changed = false;
        Activity top = top();
        if (top == null) return false;
        ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
        if (next != null && next.intent.getComponent() != null) {
            start(next.intent, next.requestCode);
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> done = stack.get(i);
            if (!done.get().isFinishing()) continue;
            stack.remove(i);
            int requestCode = requestCodes.remove(i);
            ShadowActivity finished = shadowOf(done.get());
            boolean wasTop = i == stack.size();
            if (wasTop) done.pause();
            done.stop().destroy();
            View decor = done.get().getWindow().peekDecorView();
            if (decor != null && decor.isAttachedToWindow()) {
                done.get().getWindowManager().removeViewImmediate(decor);
            }
            if (i > 0 && requestCode >= 0) {
                shadowOf(stack.get(i - 1).get()).receiveResult(done.getIntent(), finished.getResultCode(), finished.getResultIntent());
            }
            if (wasTop && !stack.isEmpty()) {
                stack.get(stack.size() - 1).restart().start().resume();
            }
            changed = true;
        }
        return changed;
    }

    /** Starts the intent's activity on top; a singleTask one in the stack gets it and comes back to the top. */
    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            int at = -1;
            if (top().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                for (int i = 0; i < stack.size(); i++) if (stack.get(i).get().getClass() == cls) at = i;
            }
            if (at >= 0) {
                // those above it are finished by follow
                for (int i = at + 1; i < stack.size(); i++) stack.get(i).get().finish();
                stack.get(at).newIntent(intent);
                return;
            }
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
            stack.get(stack.size() - 1).pause().stop();
            c.setup();
            stack.add(c);
            requestCodes.add(requestCode);
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The top activity's window and the windows above it (dialogs, pop-ups), top-most last. */
    public List<View> roots() {
        List<View> all = allRoots();
        int i = all.indexOf(top().getWindow().getDecorView());
        return i < 0 ? all : all.subList(i, all.size());
    }

    @SuppressWarnings("unchecked")
    static List<View> allRoots() {
        try {
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            Object global = g.getMethod("getInstance").invoke(null);
            Field f = g.getDeclaredField("mViews");
            f.setAccessible(true);
            List<View> views = new ArrayList<>();
            for (View v : (List<View>) f.get(global)) {
                if (v.isAttachedToWindow() && v.getVisibility() == View.VISIBLE) views.add(v);
            }
            return views;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public View find(String idName) {
        int id = top().getResources().getIdentifier(idName, "id", top().getPackageName());
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        throw new AssertionError("no view " + idName + " on " + top().getClass().getSimpleName());
    }

    public View findText(String text) {
        View found = findOnScreen(text);
        // not on screen: scroll the lists and scroll views on screen a page at a time and look again
        for (View root : roots()) {
            for (View v : lists(root, new ArrayList<View>())) {
                if (v instanceof ScrollView) {
                    ScrollView scroll = (ScrollView) v;
                    for (int y = 0; found == null && y < scroll.getChildAt(0).getHeight(); y += Math.max(1, scroll.getHeight() / 2)) {
                        scroll.scrollTo(0, y);
                        settle();
                        found = findOnScreen(text);
                    }
                    continue;
                }
                AdapterView<?> list = (AdapterView<?>) v;
                for (int pos = 0; found == null && pos < list.getCount(); pos += Math.max(1, list.getChildCount() - 1)) {
                    list.setSelection(pos);
                    settle();
                    found = findOnScreen(text);
                }
            }
        }
        if (found != null) return found;
        throw new AssertionError("no text " + text + " on " + top().getClass().getSimpleName() + ": " + texts());
    }

    private View findOnScreen(String text) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = findText(roots.get(i), text);
            if (v != null) return v;
        }
        return null;
    }

    private static List<View> lists(View v, List<View> out) {
        if (!onScreen(v)) return out;
        if (v instanceof AdapterView || v instanceof ScrollView && ((ScrollView) v).getChildCount() > 0) out.add(v);
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private static boolean onScreen(View v) {
        return v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect());
    }

    private static View findText(View v, String text) {
        if (!onScreen(v)) return null;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()).trim())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view, or the row of the list it stands in, or its nearest clickable parent. */
    public void tap(View v) {
        View row = v;
        while (row.getParent() instanceof View) {
            View parent = (View) row.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int pos = list.getPositionForView(row);
                if (!v.isClickable() || v == row) {
                    list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
                    settle();
                    return;
                }
            }
            if (v.isClickable()) break;
            row = parent;
            if (row.isClickable()) {
                v = row;
                break;
            }
        }
        v.performClick();
        settle();
    }

    public void type(String idName, String text) {
        ((EditText) find(idName)).setText(text);
        settle();
    }

    /** The back key, as the phone sends it to the top window. */
    public void back() {
        List<View> roots = roots();
        View window = roots.get(roots.size() - 1);
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    public String texts() {
        StringBuilder sb = new StringBuilder();
        for (View root : roots()) collect(root, sb);
        return sb.toString().trim();
    }

    private static void collect(View v, StringBuilder sb) {
        if (!onScreen(v)) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) sb.append(t.toString().trim()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), sb);
        }
    }

    /** Prints the screen's texts and writes a PNG of the top window under target/screens. */
    public void screen(String step) throws Exception {
        System.out.println("== " + step + " -> " + top().getClass().getSimpleName());
        System.out.println(texts());
        List<View> roots = roots();
        View root = roots.get(roots.size() - 1);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            File dir = new File("target/screens");
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d.png", ++shot)))) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
    }

    /** Launches the app as a phone does and signs in with the data file's first user. */
    public void signedIn() {
        launch(com.dalbevex.hydrology.Activity.MainActivity.class, new Intent(Intent.ACTION_MAIN));
        signIn("13800000001", "123456");
    }

    /** Signs in through the login screen in password mode, the agreement ticked. */
    public void signIn(String phone, String password) {
        step("tap Button_LoginActivity_changeLoginMode");
        step("tapText 用户名密码登录");
        type("EditText_LoginActivity_username", phone);
        type("EditText_LoginActivity_password", password);
        step("tap iv_private_select");
        step("tap Button_LoginActivity_login");
    }

    /** The push channel gives the message to the app's push agent; the phone runs the service it starts (created once). */
    @SuppressWarnings("unchecked")
    public void push(String message) {
        Application app = RuntimeEnvironment.getApplication();
        PushAgent.getInstance(app).receive(message);
        Intent started = shadowOf(app).getNextStartedService();
        try {
            if (pushService == null) pushService = Robolectric.buildService((Class<? extends Service>) Class.forName(started.getComponent().getClassName()), started).create();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        pushService.withIntent(started).startCommand(0, 1);
        settle();
    }

    /** Taps the posted notification with that title as the phone's shade does: sends its content intent, clears an auto-cancel one. */
    public void notification(String title) {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : nm.getActiveNotifications()) {
            Notification n = posted.getNotification();
            if (!title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) continue;
            try {
                n.contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                throw new IllegalStateException(e);
            }
            if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) nm.cancel(posted.getTag(), posted.getId());
            // started from outside the app: not for a result
            start(shadowOf(top()).getNextStartedActivityForResult().intent, -1);
            settle();
            return;
        }
        throw new AssertionError("no notification " + title);
    }

    /** Plays one step line; returns false for an unknown step. */
    public boolean step(String line) {
        String[] p = line.trim().split("\\s+", 3);
        switch (p[0]) {
            case "tap": tap(find(p[1])); return true;
            case "tapText": tap(findText(line.trim().substring(8).trim())); return true;
            case "type": type(p[1], p.length > 2 ? p[2] : ""); return true;
            case "back": back(); return true;
            case "wait": shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); settle(); return true;
            case "push": push(line.trim().substring(4).trim()); return true;
            case "notification": notification(line.trim().substring(12).trim()); return true;
            default: return false;
        }
    }
}
