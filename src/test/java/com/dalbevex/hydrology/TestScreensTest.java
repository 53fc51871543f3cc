/*
 * Launches the developer test screens without a server and checks them through their views,
 * private fields and toasts. The field helper walks the class chain to read private helpers of the
 * chart screen. The touch helper builds one MotionEvent and dispatches it straight to a view, so
 * each gesture is a sequence of touch calls, with the main looper idled between them where timing
 * matters. Each toast is read with ShadowToast after app.settle has run the pending work.
 */
package com.dalbevex.hydrology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbevex.hydrology.Activity.TestChartActivity;
import com.dalbevex.hydrology.Activity.TestDSLVActivity;
import com.dalbevex.hydrology.Activity.TestFormActivity;
import com.dalbevex.hydrology.Activity.TestSendMsgActivity;
import com.galbenia.Widget.DragSortListView.DragSortListView;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The developer test screens (no server): chart, drag-sort list, form and message fields. */
@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own driver.
     */
    final AppDriver app = new AppDriver();

    /** A field of the screen's helpers that no getter shows (the chart's series and labels). */
    static Object field(Object o, String name) throws Exception {
        // Starts at the runtime class and climbs to each superclass, so the first class that
        // declares the name wins and a subclass's field hides a parent's.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }

    /** Sends a touch to the view at (x, y) in the view's own coordinates, as the window would. */
    static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are both now, and the meta state is 0.
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        v.dispatchTouchEvent(e);
        // The event is not used after dispatch, so it goes back to the pool.
        e.recycle();
    }

    @Test
    public void chartTapAnswersWithSeriesIndexAndValue() throws Exception {
        TestChartActivity a = app.launch(TestChartActivity.class, new Intent());
        LinearLayout box = (LinearLayout) app.find("LinearLayout_TestChartActivity_chartContainer");
        GraphicalView gv = (GraphicalView) box.getChildAt(0);
        // The chart must be laid out with a real size, or the center tap below would have nothing
        // to hit.
        assertTrue(gv.getWidth() > 0 && gv.getHeight() > 0);
        Object util = field(a, "multiLineChartUtil");
        // The 67 x labels match the 67 points of the first series.
        assertEquals(67, ((XYMultipleSeriesRenderer) field(util, "mXYMultipleSeriesRenderer")).getXTextLabels().size());
        Map<?, ?> series = (Map<?, ?>) field(util, "seriesMap");
        assertEquals(2, series.size());
        assertEquals(67, ((XYSeries) series.get(0)).getItemCount());

        // A tap is a down and an up at the same point, the chart's center.
        touch(gv, MotionEvent.ACTION_DOWN, gv.getWidth() / 2f, gv.getHeight() / 2f);
        touch(gv, MotionEvent.ACTION_UP, gv.getWidth() / 2f, gv.getHeight() / 2f);
        app.settle();
        String toast = ShadowToast.getTextOfLatestToast();
        // Captures the line index (one digit), the point index and the value. For example,
        // "第1条线，第30个点，值：12.5" gives series 1, point 30, value 12.5.
        Matcher m = Pattern.compile("第(\\d)条线，第(\\d+)个点，值：(.+)").matcher(String.valueOf(toast));
        assertTrue(toast, m.matches());
        XYSeries s = (XYSeries) series.get(Integer.parseInt(m.group(1)));
        int index = Integer.parseInt(m.group(2));
        // The center of 67 points should land well inside the series, between points 15 and 51.
        assertTrue(toast, index > 15 && index < 51);
        // A delta of 0 requires the value in the toast to equal the series value exactly.
        assertEquals(s.getY(index), Double.parseDouble(m.group(3)), 0);
    }

    @Test
    public void dragSortListShowsTenRowsAndDrags() {
        app.launch(TestDSLVActivity.class, new Intent());
        String screen = app.texts();
        for (int i = 0; i < 10; i++) assertTrue(screen, screen.contains("text" + i + " |"));
        DragSortListView list = (DragSortListView) app.find("DragSortListView_TestDSLVActivity_listView");
        assertEquals(10, list.getCount());
        // a long press on text0 picks it up; dropping it on the fourth row moves it there
        View first = list.getChildAt(0), fourth = list.getChildAt(3);
        // Presses on the middle of the first row.
        touch(list, MotionEvent.ACTION_DOWN, list.getWidth() / 2f, (first.getTop() + first.getBottom()) / 2f);
        // Idling the main looper for a second lets the long press fire before the move starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(list, MotionEvent.ACTION_MOVE, list.getWidth() / 2f, (fourth.getTop() + fourth.getBottom()) / 2f);
        touch(list, MotionEvent.ACTION_UP, list.getWidth() / 2f, (fourth.getTop() + fourth.getBottom()) / 2f);
        app.settle();
        String order = "";
        // Reads the labels of the first five visible rows, in order.
        for (int i = 0; i < 5; i++) order += ((TextView) list.getChildAt(i).findViewById(R.id.TextView_TestDSLV_label)).getText() + ",";
        assertEquals("text1,text2,text3,text0,text4,", order);
    }

    @Test
    public void formAnswersTitleRowAndPull() {
        app.launch(TestFormActivity.class, new Intent());
        String screen = app.texts();
        assertTrue(screen, screen.contains("站名") && screen.contains("数值5") && screen.contains("名字12") && screen.contains("125"));
        app.step("tapText 数值3");
        assertEquals("第3列", ShadowToast.getTextOfLatestToast());
        app.step("tapText 名字2");
        assertEquals("第2行", ShadowToast.getTextOfLatestToast());
        // pull the rows down from the top and let go
        View rows = (View) app.findText("名字1").getParent().getParent().getParent();
        // 120dp converted to pixels, which the two moves cover in two halves, so the view sees a
        // drag before the release.
        float pull = 120 * rows.getResources().getDisplayMetrics().density;
        touch(rows, MotionEvent.ACTION_DOWN, 40, 20);
        touch(rows, MotionEvent.ACTION_MOVE, 40, 20 + pull / 2);
        touch(rows, MotionEvent.ACTION_MOVE, 40, 20 + pull);
        touch(rows, MotionEvent.ACTION_UP, 40, 20 + pull);
        app.settle();
        assertEquals("下拉刷新", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendMessageNamesFirstEmptyField() {
        app.launch(TestSendMsgActivity.class, new Intent());
        assertTrue(app.texts().contains("测试推送"));
        // Sending with every field empty names the title first.
        app.step("tapText 发送");
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        app.type("EditText_TestSendMsgActivity_title", "汛情通知");
        // With the title filled, the message body is the next field named.
        app.step("tapText 发送");
        assertEquals("请输入消息内容", ShadowToast.getTextOfLatestToast());
    }
}
