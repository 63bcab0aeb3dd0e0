// Stand-in for the rotate-layout library's RotateLayout, which no registry reachable here serves:
// holds one child and turns it, drawing and touch, by 0, 90, 180 or 270 degrees.
package com.github.rongi.rotate_layout.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RotateLayout extends ViewGroup {

    private int angle;

    public RotateLayout(Context context) {
        this(context, null);
    }

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAngle(int angle) {
        this.angle = (angle % 360 + 360) % 360;
        requestLayout();
        invalidate();
    }

    private boolean isSideways() {
        return angle == 90 || angle == 270;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = getChildAt(0);
        if (child == null) {
            setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
            return;
        }
        // Sideways, the child gets the height to fill as its width, and the width as its height.
        if (isSideways()) {
            measureChild(child, heightMeasureSpec, widthMeasureSpec);
        } else {
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
        int width = isSideways() ? child.getMeasuredHeight() : child.getMeasuredWidth();
        int height = isSideways() ? child.getMeasuredWidth() : child.getMeasuredHeight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child = getChildAt(0);
        if (child == null) {
            return;
        }
        // The child is centred and turned about its centre, so that turned it covers this layout.
        int width = child.getMeasuredWidth();
        int height = child.getMeasuredHeight();
        int left = (r - l - width) / 2;
        int top = (b - t - height) / 2;
        child.layout(left, top, left + width, top + height);
        child.setPivotX(width / 2f);
        child.setPivotY(height / 2f);
        child.setRotation(angle);
    }
}
