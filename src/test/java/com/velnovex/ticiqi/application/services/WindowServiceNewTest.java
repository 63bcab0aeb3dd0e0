/*
 * Tests WindowServiceNew, the floating text window, by starting it the way the app does. open
 * sends showSystemWindow on MainActivity's base channel, then runs the started service intent
 * through create and startCommand. Tests press the window's buttons and send it touches, then
 * check the window manager's added views, the window's layout params and the saved settings.
 * SettingView.SCROLL_SPEED_Interval is static, so the last value set by one window is what the
 * others read. RecordingActivityManager replaces the activity manager only in the one test
 * configured with it.
 */
package com.velnovex.ticiqi.application.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.velnovex.ticiqi.MainActivity;
import com.velnovex.ticiqi.R;
import com.velnovex.ticiqi.application.utils.SharedPreferencesKeys;
import com.velnovex.ticiqi.application.views.SettingView;

import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class WindowServiceNewTest {

    /**
     * Kept so a test can destroy the service and check what remains afterwards.
     */
    private ServiceController<WindowServiceNew> controller;
    private WindowServiceNew service;

    /** Records the tasks moved to the front, which Robolectric's ActivityManager leaves undone. */
    @Implements(ActivityManager.class)
    public static class RecordingActivityManager extends ShadowActivityManager {
        /**
         * Static, because Robolectric creates the shadow instance itself and the test can only
         * reach it through the class.
         */
        static final List<Integer> movedTasks = new ArrayList<>();

        @Implementation
        protected void moveTaskToFront(int taskId, int flags) {
            movedTasks.add(taskId);
        }
    }

    /** Asks MainActivity for the window as Dart does, then starts the service as Android does. */
    private void open(String text) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The call should reply true before the service intent is read from the activity.
        assertEquals(true, main.getFlutterEngine().getDartExecutor().invokeMethod(
                "com.velnovex.ticiqi/base_channel", new MethodCall("showSystemWindow", Map.of("info", text))));
        // Runs the service with flags 0 and start id 1. A later test sends start id 2 to the same
        // service.
        controller = Robolectric.buildService(WindowServiceNew.class, shadowOf(main).getNextStartedService())
                .create().startCommand(0, 1);
        service = controller.get();
        // Runs the work the service posted while starting, such as adding its windows.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<View> windows() {
        // The shadow window manager's list holds the views currently added, so contains tells
        // whether a window is showing.
        return ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private WindowManager.LayoutParams mainParams() {
        // These are the WindowManager params the window was added with. Its x, y and width are
        // read from them after moves.
        return (WindowManager.LayoutParams) service.mainView.getView().getLayoutParams();
    }

    private static MotionEvent touch(int action, float x, float y) {
        // downTime and metaState are 0. Only the action and the coordinates matter to the code
        // under test.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences(SharedPreferencesKeys.PreferencesName, Context.MODE_PRIVATE);
    }

    /** Waits, running the main looper, until the condition holds, for up to 10 seconds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Sleeps in real time between runs of the main looper, so work timed by the clock and work
        // posted to the looper both get to run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void showSystemWindowStartsInTheForegroundWithTheSavedLook() {
        // commit writes the values synchronously, so they are stored before the service reads
        // them.
        settings().edit().putInt(SharedPreferencesKeys.TextColor, Color.BLUE).putInt(SharedPreferencesKeys.TextSize, 30)
                .putInt(SharedPreferencesKeys.Transparency, 200).putInt(SharedPreferencesKeys.ScrollSpeed, 3).commit();
        open("Hello window");

        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertTrue(windows().contains(service.mainView.getView()));
        TextView text = service.mainView.show_text;
        assertEquals("Hello window", text.getText().toString());
        assertEquals(Color.BLUE, text.getCurrentTextColor());
        // The saved size is in sp, so 30 becomes 30 × scaledDensity pixels.
        assertEquals(30 * service.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);
        // Transparency 200 shows up as the background's alpha, within one step.
        assertEquals(200, service.mainView.getView().getBackground().getAlpha(), 1);
        // ScrollSpeed 3 gives an interval of 40. The settings test shows 10 giving 5, 1 giving 50
        // and 7 giving 20.
        assertEquals(40, SettingView.SCROLL_SPEED_Interval);
    }

    @Test
    public void dragMovesTheWindowPastAOnePixelThreshold() {
        open("Drag me");
        View root = service.mainView.getView();
        // A down is not consumed. A move of half a pixel in each direction leaves x at 0.
        assertFalse(service.onTouch(root, touch(MotionEvent.ACTION_DOWN, 100, 100)));
        service.onTouch(root, touch(MotionEvent.ACTION_MOVE, 100.5f, 100.5f));
        assertEquals(0, mainParams().x);
        service.onTouch(root, touch(MotionEvent.ACTION_MOVE, 150, 130));
        // A move from (100, 100) to (150, 130) shifts the window by the same 50 and 30.
        assertEquals(50, mainParams().x);
        assertEquals(30, mainParams().y);
        // An up that ends a drag is consumed.
        assertTrue(service.onTouch(root, touch(MotionEvent.ACTION_UP, 150, 130)));
    }

    @Test
    public void moveButtonResizesTheWindowDownToAMinimum() {
        open("Resize me");
        View move = service.mainView.move_btn;
        int maxHeight = service.mainView.show_text.getMaxHeight();
        move.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 400));
        move.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 250, 420));
        // A down at (300, 400) and a move to (250, 420) set the width to 250 and raise the text's
        // max height by 20, the y change.
        assertEquals(250, mainParams().width);
        assertEquals(maxHeight + 20, service.mainView.show_text.getMaxHeight());
        // Under 130dp the width stays.
        move.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 400));
        assertEquals(250, mainParams().width);
        // Past the display's edge the move is dropped.
        move.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 5000, 400));
        assertEquals(250, mainParams().width);
    }

    @Test
    public void playCountsDownThenScrollsAndPauseStops() throws InterruptedException {
        StringBuilder text = new StringBuilder();
        // A hundred lines make the text taller than the window, so it can scroll.
        for (int line = 1; line <= 100; line++) {
            text.append("Line ").append(line).append('\n');
        }
        open(text.toString());
        TextView shown = service.mainView.show_text;
        Set<Thread> scrollThreads = ConcurrentHashMap.newKeySet();
        // Records every thread on which the text scrolls.
        shown.setOnScrollChangeListener((view, x, y, oldX, oldY) -> scrollThreads.add(Thread.currentThread()));
        service.mainView.playing_btn.performClick();
        // While playing, the button shows the pause icon and the top bar is hidden.
        assertEquals(R.mipmap.pause, shadowOf(service.mainView.playing_btn.getDrawable()).getCreatedFromResId());
        assertEquals(View.INVISIBLE, service.mainView.top_layout.getVisibility());

        // The countdown window shows its numbers, then removes itself.
        waitFor(() -> service.showCountDownView != null && !windows().contains(service.showCountDownView.getView()));
        // The last number the countdown showed is 1.
        assertEquals("1", service.showCountDownView.countDownView.getText().toString());
        waitFor(() -> shown.getScrollY() > 0);
        service.mainView.playing_btn.performClick();
        assertEquals(R.mipmap.play, shadowOf(service.mainView.playing_btn.getDrawable()).getCreatedFromResId());
        // Waits two intervals so a step already due lands before the paused position is read. Four
        // more intervals must leave it unchanged.
        Thread.sleep(2 * SettingView.SCROLL_SPEED_Interval);
        idle();
        int pausedAt = shown.getScrollY();
        Thread.sleep(4 * SettingView.SCROLL_SPEED_Interval);
        idle();
        assertEquals(pausedAt, shown.getScrollY());

        service.mainView.playing_btn.performClick();
        waitFor(() -> shown.getScrollY() > pausedAt);
        // Closing first means no scroll can still be recorded when the thread set is checked.
        service.mainView.close_btn.performClick();
        // The text is scrolled on the main thread only.
        assertEquals(Set.of(Looper.getMainLooper().getThread()), scrollThreads);
    }

    @Test
    public void countDownShowsThreeTwoOneThenRemovesItsWindow() {
        open("Count");
        // Creates the countdown window directly, without pressing play.
        service.createCountDownWindow();
        TextView count = service.showCountDownView.countDownView;
        List<String> shown = new ArrayList<>();
        // The watcher is attached before the looper runs, so it sees every number that is set.
        count.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int after) {
                shown.add(s.toString());
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
            }
        });
        assertTrue(windows().contains(service.showCountDownView.getView()));
        idle();
        // A single idle is expected to show 3, 2 and 1, then hide the text and remove the window.
        assertEquals(Arrays.asList("3", "2", "1"), shown);
        assertEquals(View.GONE, count.getVisibility());
        assertFalse(windows().contains(service.showCountDownView.getView()));
    }

    @Test
    public void settingsApplyAtOnceAreSavedAndReadByTheNextWindow() {
        open("Settings");
        service.mainView.setting_btn.performClick();
        idle();
        View panel = service.settingView.getView();
        assertTrue(windows().contains(panel));
        // Saved values come back on the panel's controls.
        assertEquals(16, service.settingView.seekBar_fontSize.getProgress());
        assertEquals("50", service.settingView.text_transparency.getText().toString());

        View picker = service.settingView.colorPickerView;
        // Aims at the middle of the second cell of an eight-colour bar. With width W, x = 1.5W/8,
        // and pick computes (1.5W/8) × 8 / W = 1.5, which cuts to cell 1. The test expects that
        // cell to be blue.
        float blue = picker.getWidth() * 1.5f / 8;
        picker.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, blue, 5));
        // The up ends the tracking that the down started.
        picker.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, blue, 5));
        assertEquals(Color.BLUE, service.mainView.show_text.getCurrentTextColor());
        // Each control should change the main text at once, before the panel is closed.
        service.settingView.seekBar_fontSize.setProgress(40);
        assertEquals(40 * service.getResources().getDisplayMetrics().scaledDensity,
                service.mainView.show_text.getTextSize(), 0.01);
        service.settingView.seekBar_transparency.setProgress(120);
        assertEquals(120, service.mainView.show_text.getBackground().getAlpha(), 1);
        service.settingView.seekBar_scrollSpeed.setProgress(10);
        assertEquals(5, SettingView.SCROLL_SPEED_Interval);
        service.settingView.seekBar_scrollSpeed.setProgress(1);
        assertEquals(50, SettingView.SCROLL_SPEED_Interval);
        service.settingView.seekBar_scrollSpeed.setProgress(7);

        service.settingView.ibt_close.performClick();
        assertFalse(windows().contains(panel));

        // Zeroing the static shows that the next window re-reads the saved progress, 7, which
        // gives 20, rather than keeping a leftover value.
        SettingView.SCROLL_SPEED_Interval = 0;
        // Starts a second window through the same service, with start id 2.
        service.onStartCommand(new Intent().putExtra("IsCreateWindow", true).putExtra("textInfo", "Next"), 0, 2);
        assertEquals(Color.BLUE, service.mainView.show_text.getCurrentTextColor());
        assertEquals(40 * service.getResources().getDisplayMetrics().scaledDensity,
                service.mainView.show_text.getTextSize(), 0.01);
        assertEquals(120, settings().getInt(SharedPreferencesKeys.Transparency, 0));
        assertEquals(20, SettingView.SCROLL_SPEED_Interval);
        service.mainView.setting_btn.performClick();
        assertEquals(7, service.settingView.seekBar_scrollSpeed.getProgress());
    }

    @Test
    public void listShowsSavedScriptsInTableOrderAndAPickFillsTheWindow() {
        open("List");
        service.mainView.list_btn.performClick();
        assertEquals(0, service.changeListView.list_view.getAdapter().getCount());
        // A click on the list window's root is expected to close it.
        service.changeListView.getView().performClick();
        assertFalse(windows().contains(service.changeListView.getView()));

        // The Dart side's rows; one with no title is left out.
        SQLiteDatabase db = service.openOrCreateDatabase("flutter.db", Context.MODE_PRIVATE, null);
        for (String title : new String[] {"First", "Second", null, "Fourth"}) {
            ContentValues row = new ContentValues();
            row.put("title", title);
            // The content is the title plus " script", so the untitled row gets "null script".
            row.put("content", title + " script");
            db.insert("base_taiben", null, row);
        }
        db.close();

        service.mainView.list_btn.performClick();
        idle();
        ListView list = service.changeListView.list_view;
        // Three rows are shown, in insertion order; the untitled one is left out.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("First", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        assertEquals("Second", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        assertEquals("Fourth", ((TextView) list.getAdapter().getView(2, null, list)).getText().toString());
        // Picking position 1 puts that row's content in the main window and closes the list.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("Second script", service.mainView.show_text.getText().toString());
        assertFalse(windows().contains(service.changeListView.getView()));
    }

    @Test
    public void orientationTurnsTheWindowToLandscapeAndBack() {
        open("Turn me");
        View root = service.mainView.getView();
        int maxHeight = service.mainView.show_text.getMaxHeight();
        service.mainView.orientation_btn.performClick();
        idle();
        // In landscape, the root's first child is turned 270 degrees and the text's max height is
        // 350. Turning back restores 0 degrees and the earlier max height.
        assertTrue(service.isHORIZONTAL);
        assertEquals(270, ((android.view.ViewGroup) root).getChildAt(0).getRotation(), 0);
        assertEquals(350, service.mainView.show_text.getMaxHeight());

        service.mainView.orientation_btn.performClick();
        idle();
        assertFalse(service.isHORIZONTAL);
        assertEquals(0, ((android.view.ViewGroup) root).getChildAt(0).getRotation(), 0);
        assertEquals(maxHeight, service.mainView.show_text.getMaxHeight());
    }

    @Test
    public void dismissCollapsesToTheLogoInLandscapeAndTheLogoBringsItBack() {
        open("Collapse me");
        View root = service.mainView.getView();
        // Turns the window to landscape first, so the logo's 270-degree rotation can be checked.
        service.mainView.orientation_btn.performClick();
        service.mainView.dismiss_btn.performClick();
        View logo = service.logoView.getView();
        assertTrue(windows().contains(logo));
        assertEquals(270, logo.getRotation(), 0);
        // The main window is hidden with GONE rather than removed, so the logo can show it again.
        assertEquals(View.GONE, root.getVisibility());

        service.logoView.logoBtn.performClick();
        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals(View.GONE, logo.getVisibility());

        service.mainView.dismiss_btn.performClick();
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertEquals(View.GONE, root.getVisibility());
    }

    @Test
    @Config(shadows = RecordingActivityManager.class)
    public void homeMovesTheAppsTaskToTheFront() {
        open("Home");
        // Two tasks, with another app's listed first. Home is expected to bring only task 7 to the
        // front, five times, and never task 3.
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.id = 3;
        other.baseActivity = new ComponentName("com.other", "com.other.Main");
        ActivityManager.RunningTaskInfo app = new ActivityManager.RunningTaskInfo();
        app.id = 7;
        app.baseActivity = new ComponentName("com.velnovex.ticiqi", "com.velnovex.ticiqi.MainActivity");
        ActivityManager activityManager = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setTasks(Arrays.asList(other, app));

        service.mainView.home_btn.performClick();
        idle();
        assertEquals(Arrays.asList(7, 7, 7, 7, 7), RecordingActivityManager.movedTasks);
    }

    @Test
    public void closeRemovesTheWindowStopsTheServiceAndItsNotification() {
        open("Close me");
        View root = service.mainView.getView();
        service.mainView.close_btn.performClick();
        assertFalse(windows().contains(root));
        // Close removes the window and stops the service. After destroy, no notification remains.
        assertTrue(shadowOf(service).isStoppedBySelf());

        controller.destroy();
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
