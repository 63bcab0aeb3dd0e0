package com.velnovex.ticiqi.application.views;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Counts down from startCount in a TextView, one number a second, playing the animation on each.
 * After the last number the text is hidden and the listener is told.
 */
public class CountDownAnimation {

    private final TextView textView;
    private Animation animation;
    private int startCount;
    private int currentCount;
    private CountDownListener listener;
    private final Handler handler = new Handler();

    private final Runnable countDown = new Runnable() {
        @Override
        public void run() {
            if (currentCount > 0) {
                textView.setText(currentCount + "");
                textView.startAnimation(animation);
                currentCount--;
                handler.postDelayed(this, 1000);
            } else {
                textView.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onCountDownEnd(CountDownAnimation.this);
                }
            }
        }
    };

    public CountDownAnimation(TextView textView, int startCount) {
        this.textView = textView;
        this.startCount = startCount;
    }

    public void start() {
        handler.removeCallbacks(countDown);
        currentCount = startCount;
        textView.setVisibility(View.VISIBLE);
        handler.post(countDown);
    }

    public void cancel() {
        handler.removeCallbacks(countDown);
        textView.clearAnimation();
    }

    /**
     * Each number plays the animation for the second that it shows.
     */
    public void setAnimation(Animation animation) {
        this.animation = animation;
        animation.setDuration(1000);
    }

    public void setStartCount(int startCount) {
        this.startCount = startCount;
    }

    public void setCountDownListener(CountDownListener listener) {
        this.listener = listener;
    }

    public interface CountDownListener {
        void onCountDownEnd(CountDownAnimation animation);
    }
}
