/*
 * Shows a countdown starting at 3 inside an inflated rotatable layout, and removes that layout
 * from the given WindowManager when the countdown ends. The constructor inflates the layout and
 * creates a CountDownAnimation on its text view, with this object registered as the listener.
 * startCountDownAnimation supplies a shrink-and-fade animation and starts the count. The caller
 * must add getView() to the same WindowManager before the end callback runs.
 */
package com.velnovex.ticiqi.application.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;

import com.github.rongi.rotate_layout.layout.RotateLayout;
import com.velnovex.ticiqi.R;

public class ShowCountDownView implements CountDownAnimation.CountDownListener {

    private static String TAG = "ShowCountDownView";
    Context mApplication;
    RotateLayout rotateLayout;

    public TextView countDownView;
    WindowManager wm;
    private CountDownAnimation countDownAnimation;

    public ShowCountDownView(Context context, WindowManager wm) {
        mApplication = context;
        this.wm = wm;
        initFloatingWindow();
    }

    private void initFloatingWindow() {
        rotateLayout = (RotateLayout) LayoutInflater.from(mApplication).inflate(R.layout.countdown_layout, null);
        countDownView = rotateLayout.findViewById(R.id.countdown_text);
        initCountDownAnimation();
    }

    private void initCountDownAnimation() {

        countDownAnimation = new CountDownAnimation(countDownView,3);
        countDownAnimation.setCountDownListener(this);
    }

    public void startCountDownAnimation() {

        // The view scales from full size to zero around its centre, with both pivots at 0.5 of its
        // own size. At the same time the alpha animation fades it out; passing false to
        // AnimationSet lets each child keep its own interpolator.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.0f,1.0f,0.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);

        countDownAnimation.setAnimation(animationSet);
        // The start count is set again on every call, in addition to the value given at
        // construction.
        countDownAnimation.setStartCount(3);
        countDownAnimation.start();
    }

    public void cancelCountDownAnimation() {
        countDownAnimation.cancel();
    }

    public RotateLayout getView(){
        return rotateLayout;
    }

    /**
     * CountDownAnimation calls this through the listener registered above.
     * WindowManager.removeView throws if rotateLayout is not currently attached to wm.
     */
    @Override
    public void onCountDownEnd(CountDownAnimation animation) {
        //释放资源
        wm.removeView(rotateLayout);
    }

}
