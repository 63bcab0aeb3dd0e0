/*
 * Native view embedded in Flutter that shows scrolling LED text. The constructor inflates led_view
 * and applies an optional "myContent" parameter. It also opens a method channel whose name ends in
 * the view id, so each instance gets its own commands, and starts the same bounce-scrolling
 * Handler loop as the full-screen display. onMethodCall changes text, size, spacing, color or
 * speed and then redraws. dispose stops the loop and detaches the channel handler.
 */
package com.velnovex.ticiqi.application.page;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.velnovex.ticiqi.R;
import com.velnovex.ticiqi.application.views.EZLedView;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

public class MyFlutterView implements PlatformView, MethodChannel.MethodCallHandler {
    private RelativeLayout relativeLayout;
    private EZLedView ezLedView;
    private MethodChannel methodChannel;
    Context context;
    // 可以控制滚动的频率，默认10ms刷新一次。
    long time = 10;
    // ticker可以实现横向滚动
    Handler handler = new Handler();
    int scrollX = 0; // 记录已经滚动的距离,初始值为0
    int direct = 1; // 滚动方向（1:向右，-1:向左）

    public MyFlutterView(Context context, BinaryMessenger messenger, int id, Map<String, Object> params) {
        this.context = context;
        relativeLayout = (RelativeLayout) LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.led_view, null);
        // 获取组件
        final HorizontalScrollView scrollView = relativeLayout.findViewById(R.id.scrollView);
        ezLedView = relativeLayout.findViewById(R.id.ledView);
        // Radius 1 keeps each scroll step small, since the step equals LED radius plus LED space.
        ezLedView.setLedRadius(1);

        if (params.containsKey("myContent")) {
            String myContent = (String) params.get("myContent");
            ezLedView.setText(myContent);
        }
        // Example: view id 3 listens on "plugins.flutter.io/custom_platform_view_3", so Dart must
        // build the same name to reach this instance.
        methodChannel = new MethodChannel(messenger, "plugins.flutter.io/custom_platform_view_" + id);
        methodChannel.setMethodCallHandler(this);

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Each frame scrolls by LED radius plus LED space pixels and reverses at either
                // end, clamping scrollX to 0 or to the content width minus the viewport width.
                scrollView.scrollTo(scrollX, 0);
                /*
                 * 每次滚动 (getLedRadius + getLedSpace) * direct 个像素,
                 * direct表示移动方向
                 * */
                scrollX += (ezLedView.getLedRadius() + ezLedView.getLedSpace()) * direct;

                // 当已经滚动到最左或者最右则直接转向
                if (scrollX <= 0
                        || scrollX >= (ezLedView.getWidth() - scrollView.getWidth())) {
                    scrollX = scrollX <= 0 ? 0 : ezLedView.getWidth() - scrollView.getWidth();
                    direct = -direct;
                }
                handler.postDelayed(this, time);
            }
        });
    }

    @Override
    public View getView() {
        return relativeLayout;
    }

    @Override
    public void dispose() {
        handler.removeCallbacksAndMessages(null);
        // Unregistering the handler after stopping the loop keeps later calls for a disposed view
        // from reaching ezLedView.
        methodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        switch (methodCall.method) {
            case "setText":
                String info = (String) methodCall.arguments;
                ezLedView.setText(info);
                break;
            case "setTextSize":
                Integer textSize = (Integer) methodCall.arguments;
                ezLedView.setLedTextSize(textSize);
                break;
            case "setLedSpace":
                Integer space = (Integer) methodCall.arguments;
                ezLedView.setLedSpace(space);
                break;
            case "setTextColor":
                try {
                    // Colors above 0x7FFFFFFF arrive as Long and are cast to an ARGB int. Smaller
                    // ones arrive as Integer, fail the cast and fall back to opaque white
                    // 0xFFFFFFFF.
                    long textColor = (long) methodCall.arguments;
                    ezLedView.setLedColor((int) textColor);
                } catch (Exception exception) {
                    ezLedView.setLedColor(0xFFFFFFFF);
                }
                break;
            case "setSpeed":
                Integer speed = (Integer) methodCall.arguments;
                // Same delay formula as the full-screen display: speed 10 gives 5 ms between
                // frames.
                time = (11 - speed) * 5;
                break;
        }
        // Every call, including unrecognized method names, triggers a redraw and a null success
        // reply.
        ezLedView.invalidate();
        result.success(null);
    }
}
