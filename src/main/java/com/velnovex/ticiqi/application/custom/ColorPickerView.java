/*
 * Draws a bar split into equal cells, one per colour, and turns touches into colour picks. Each
 * touch sequence reports a start, then a colour for the down and for every move, then a stop on up
 * or cancel. pick clamps the finger's x into the view, keeps it for onDraw's ring, and maps it to
 * a cell.
 */
package com.velnovex.ticiqi.application.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of colours side by side; a touch or a drag picks the colour under the finger, and the
 * indicator marks the picked place.
 */
public class ColorPickerView extends View {

    private int[] colors = {Color.BLACK, Color.WHITE};
    private int indicatorColor = Color.WHITE;
    /**
     * A value of -1 means nothing has been picked yet, so onDraw draws no ring until the first
     * touch.
     */
    private float indicatorX = -1;
    private OnColorPickerChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setColors(int... colors) {
        this.colors = colors;
        invalidate();
    }

    public void setOnColorPickerChangeListener(OnColorPickerChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = (float) getWidth() / colors.length;
        // The ring leaves the shared paint in STROKE style, so fill has to be set again on every
        // draw.
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(i * cellWidth, 0, (i + 1) * cellWidth, getHeight(), paint);
        }
        if (indicatorX >= 0) {
            paint.setColor(indicatorColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(getHeight() / 8f);
            canvas.drawCircle(indicatorX, getHeight() / 2f, getHeight() / 3f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    // Start is reported before the first pick, so the listener sees it ahead of
                    // the first colour change.
                    listener.onStartTrackingTouch(this);
                }
                pick(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                pick(event.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
        }
        // Returning true for every event keeps this view the target of the moves and the up that
        // follow a down.
        return true;
    }

    private void pick(float x) {
        // The clamp to width minus one keeps the index below colors.length. With 8 colours on an
        // 800 px bar, x = 900 becomes 799, and 799 × 8 / 800 = 7.99 cuts to cell 7. x = 150 gives
        // 1.5, which is cell 1.
        indicatorX = Math.max(0, Math.min(x, getWidth() - 1));
        int index = (int) (indicatorX * colors.length / getWidth());
        invalidate();
        if (listener != null) {
            listener.onColorChanged(this, colors[index]);
        }
    }

    public interface OnColorPickerChangeListener {
        void onColorChanged(ColorPickerView picker, int color);

        void onStartTrackingTouch(ColorPickerView picker);

        void onStopTrackingTouch(ColorPickerView picker);
    }
}
