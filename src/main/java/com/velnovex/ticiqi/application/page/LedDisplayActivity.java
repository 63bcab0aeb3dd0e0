/*
 * Full-screen scrolling LED text display. initState copies text, size, color and speed from the
 * launching intent into fields. onCreate then configures the EZLedView and starts a Handler loop
 * that scrolls the surrounding HorizontalScrollView back and forth, and onDestroy cancels that
 * loop. A tap on the LED view closes the activity.
 */
package com.velnovex.ticiqi.application.page;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.Toast;

import com.velnovex.ticiqi.R;
import com.velnovex.ticiqi.application.views.EZLedView;

public class LedDisplayActivity extends Activity {

    private String textInfo = "你说啥？ 大点声!";
    private int textSize = 100; // 字号
    private int textColor = 0XFF000000; // 字体颜色
    private boolean isLANDSCAPE = true; //是否横屏
    // 可以控制滚动的频率，默认10ms刷新一次。
    long time = 10;
    // ticker可以实现横向滚动
    Handler handler = new Handler();
    /**
     * The loop keeps scrollX between 0 and the ledView width minus the scrollView width by
     * clamping it at each end.
     */
    int scrollX = 0; // 记录已经滚动的距离,初始值为0
    int direct = 1; // 滚动方向（1:向右，-1:向左）


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the ledView setters below, which read the fields it fills.
        initState();
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        //全屏效果
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_led_display);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // 获取组件
        final HorizontalScrollView scrollView = findViewById(R.id.scrollView);
        final EZLedView ledView = findViewById(R.id.ledView);
        ledView.setText(textInfo);
        ledView.setLedColor(textColor);
        ledView.setLedTextSize(textSize);
        ledView.setLedRadius(7);
        // 设置监听点击事件(退出展示)
        ledView.setOnClickListener( v -> finish());

        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(scrollX, 0);
                /*
                 * 每次滚动 (getLedRadius + getLedSpace) * direct 个像素,
                 * direct表示移动方向
                 * */
                scrollX += (ledView.getLedRadius() + ledView.getLedSpace()) * direct;

                // 当已经滚动到最左或者最右则直接转向
                if (scrollX <= 0
                        || scrollX >= (ledView.getWidth() - scrollView.getWidth())) {
                    // Example: a 2000 px ledView inside a 1000 px scroll view caps scrollX at
                    // 1000. Stepping past that clamps it to 1000 and flips direct, so the text
                    // sweeps back.
                    scrollX = scrollX <= 0 ? 0 : ledView.getWidth() - scrollView.getWidth();
                    direct = -direct;
                }

                handler.postDelayed(this, time);
            }
        });
        Toast.makeText(getApplicationContext(), "双击退出展示。", Toast.LENGTH_SHORT).show();

    }

    @Override
    protected void onDestroy() {
        // Removing all queued callbacks stops the self-reposting scroll runnable; without it the
        // loop would keep running and holding this activity after destruction.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initState() {
        // With no intent or no extras, the field defaults above are kept.
        if (this.getIntent() == null || this.getIntent().getExtras() == null) {
            return;
        }

        this.textInfo = this.getIntent().getStringExtra("textInfo");
        this.textSize = this.getIntent().getIntExtra("textSize", 50);
        int speed = this.getIntent().getIntExtra("speed", 2);
        try {
            long textColor = this.getIntent().getLongExtra("textColor", 0XFF000000);
            // The cast keeps the low 32 bits, so 0xFFFF0000L (4294901760) becomes the ARGB int
            // 0xFFFF0000.
            this.textColor = (int) textColor;
        } catch (Exception exception) {
            this.textColor = 0xFFFFFFFF;
        }

        // Maps speed to a frame delay in milliseconds: the default 2 gives 45 ms and 10 gives 5
        // ms, so a larger speed scrolls faster.
        this.time = (11 - speed) * 5;
    }
}
