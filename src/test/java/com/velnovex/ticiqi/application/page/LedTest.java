/*
 * Tests the LED screen in two forms: LedDisplayActivity, started through Show_LED_Activity on the
 * base channel, and MyFlutterView, made through the engine's platform-view registry. Each
 * MyFlutterView is reached on a channel ending in its view id. Drawn output is checked by
 * rendering a view into a bitmap and counting pixels of one colour. Scrolling is checked by
 * advancing the main looper's clock. Each test starts from a fresh MainActivity and its engine.
 */
package com.velnovex.ticiqi.application.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.velnovex.ticiqi.MainActivity;
import com.velnovex.ticiqi.R;
import com.velnovex.ticiqi.application.views.EZLedView;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LedTest {

    private MainActivity main;
    private FlutterEngine engine;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        engine = main.getFlutterEngine();
    }

    /** Number of pixels of the given colour, at any alpha, in what the view draws. */
    private static int countPixels(View view, int color) {
        // The bitmap takes the view's laid-out size, so the view must have been laid out first;
        // createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                // A zero pixel was never drawn and is skipped. Masking with 0xFFFFFF compares only
                // RGB, so a partly transparent edge pixel such as 0x80FF0000 still counts as
                // 0xFFFF0000.
                count += pixel != 0 && (pixel & 0xFFFFFF) == (color & 0xFFFFFF) ? 1 : 0;
            }
        }
        return count;
    }

    private ActivityController<LedDisplayActivity> showLed(Object textColor) {
        // Sends fixed text, a text size of 200, landscape and speed 5, with the given colour, and
        // expects the reply 0.
        Object reply = engine.getDartExecutor().invokeMethod("com.velnovex.ticiqi/base_channel",
                new MethodCall("Show_LED_Activity", Map.of("textInfo", "Hello LED", "textSize", 200,
                        "textColor", textColor, "isLANDSCAPE", true, "speed", 5)));
        assertEquals(0, reply);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Builds the activity from the intent MainActivity actually started, so the extras arrive
        // as Android would hand them over.
        return Robolectric.buildActivity(LedDisplayActivity.class, intent).setup();
    }

    @Test
    public void showLedActivityShowsTheTextScrollingAndATapClosesIt() {
        // The colour is passed as a Long. The next test shows that an Integer colour is not used.
        ActivityController<LedDisplayActivity> controller = showLed(0xFFFF0000L);
        LedDisplayActivity led = controller.get();
        EZLedView ledView = led.findViewById(R.id.ledView);
        HorizontalScrollView scrollView = led.findViewById(R.id.scrollView);
        // A text at size 200 should come out wider than the scroll view, which leaves room to
        // scroll.
        assertTrue(ledView.getWidth() > scrollView.getWidth());
        assertTrue(countPixels(ledView, 0xFFFF0000) > 0);
        // time is 30 for speed 5 here, 45 with only textInfo set, and 10 with no extras at all.
        assertEquals(30, led.time);

        // Advancing the clock by 300 ms runs the scroll steps that fall due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(scrollView.getScrollX() > 0);

        // A tap on the LED view should finish the activity.
        ledView.performClick();
        assertTrue(led.isFinishing());
        // Once destroyed, the screen scrolls no more.
        controller.pause().stop().destroy();
        int stoppedAt = scrollView.getScrollX();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(stoppedAt, scrollView.getScrollX());
    }

    @Test
    public void ledScreenTakesALongColourOnlyAndDefaultsMissingExtras() {
        // 0xFF00FF00 fits in an int, so it is sent as an Integer. No green is drawn, and the dots
        // come out white.
        LedDisplayActivity led = showLed(0xFF00FF00).get();
        EZLedView ledView = led.findViewById(R.id.ledView);
        assertEquals(0, countPixels(ledView, 0xFF00FF00));
        assertTrue(countPixels(ledView, 0xFFFFFFFF) > 0);

        Intent textOnly = new Intent(main, LedDisplayActivity.class).putExtra("textInfo", "Hi");
        assertEquals(45, Robolectric.buildActivity(LedDisplayActivity.class, textOnly).setup().get().time);
        assertEquals(10, Robolectric.buildActivity(LedDisplayActivity.class).setup().get().time);
    }

    @Test
    public void platformViewShowsItsContentAndAnswersItsChannel() {
        MyFlutterView view = (MyFlutterView) engine.getPlatformViewRegistry()
                .createView("plugins.flutter.io/custom_platform_view", 7, Map.of("myContent", "Hi"));
        EZLedView ledView = view.getView().findViewById(R.id.ledView);
        // With an UNSPECIFIED spec, EZLedView's resolveSize returns its own width: columns ×
        // pitch. That width grows with both text length and text size.
        ledView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int shortWidth = ledView.getMeasuredWidth();
        assertTrue(shortWidth > 0);

        String channel = "plugins.flutter.io/custom_platform_view_7";
        engine.getDartExecutor().invokeMethod(channel, new MethodCall("setText", "Hello there"));
        ledView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int longWidth = ledView.getMeasuredWidth();
        assertTrue(longWidth > shortWidth);

        engine.getDartExecutor().invokeMethod(channel, new MethodCall("setTextSize", 100));
        ledView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertTrue(ledView.getMeasuredWidth() > longWidth);

        engine.getDartExecutor().invokeMethod(channel, new MethodCall("setLedSpace", 6));
        // The setting is read back through the getter, since spacing changes the grid rather than
        // the pixel colours.
        assertEquals(6, ledView.getLedSpace());

        engine.getDartExecutor().invokeMethod(channel, new MethodCall("setSpeed", 10));
        // The platform view gets time 5 for speed 10.
        assertEquals(5, view.time);

        // Gives the view a real size so countPixels can draw it.
        ledView.layout(0, 0, ledView.getMeasuredWidth(), ledView.getMeasuredHeight());
        engine.getDartExecutor().invokeMethod(channel, new MethodCall("setTextColor", 0xFF0000FFL));
        assertTrue(countPixels(ledView, 0xFF0000FF) > 0);
        // A colour that fits in 32 bits arrives as an Integer and gives white.
        engine.getDartExecutor().invokeMethod(channel, new MethodCall("setTextColor", 0x0000FF));
        assertEquals(0, countPixels(ledView, 0xFF0000FF));
        assertTrue(countPixels(ledView, 0xFFFFFFFF) > 0);
    }

    @Test
    public void eachPlatformViewAnswersItsOwnChannelUntilDisposed() {
        String type = "plugins.flutter.io/custom_platform_view";
        // Two views with ids 1 and 2 get separate channels. Only the first is changed, so the
        // second keeps EZLedView's default spacing of 3.
        MyFlutterView first = (MyFlutterView) engine.getPlatformViewRegistry().createView(type, 1, Map.of());
        MyFlutterView second = (MyFlutterView) engine.getPlatformViewRegistry().createView(type, 2, Map.of());
        assertNotSame(first.getView(), second.getView());
        String channel = "plugins.flutter.io/custom_platform_view_1";
        engine.getDartExecutor().invokeMethod(channel, new MethodCall("setText", "A long line of text"));
        engine.getDartExecutor().invokeMethod(channel, new MethodCall("setLedSpace", 6));
        assertEquals(6, ((EZLedView) first.getView().findViewById(R.id.ledView)).getLedSpace());
        assertEquals(3, ((EZLedView) second.getView().findViewById(R.id.ledView)).getLedSpace());

        View root = first.getView();
        // An exact 100 × 100 size makes the scroll view narrower than the long text, so there is
        // room to scroll.
        root.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 100, 100);
        HorizontalScrollView scrollView = root.findViewById(R.id.scrollView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(scrollView.getScrollX() > 0);
        // After dispose the view stops scrolling, and its channel no longer accepts calls: the
        // invoke throws IllegalArgumentException.
        first.dispose();
        int stoppedAt = scrollView.getScrollX();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(stoppedAt, scrollView.getScrollX());
        assertThrows(IllegalArgumentException.class,
                () -> engine.getDartExecutor().invokeMethod(channel, new MethodCall("setText", "Gone")));
    }
}
