package com.velnovex.ticiqi.application.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws its text as a board of LEDs: the text at the LED text size is sampled on a grid whose
 * pitch is an LED's diameter plus the space between LEDs, and each lit cell is a dot of the LED
 * colour. The view is as wide as its text, so a HorizontalScrollView around it can scroll it.
 */
public class EZLedView extends View {

    private String text = "";
    private int ledTextSize = 50;
    private int ledColor = Color.WHITE;
    private int ledRadius = 5;
    private int ledSpace = 3;
    // Lit cells, by row and then column.
    private boolean[][] leds = new boolean[0][0];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EZLedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        this.text = text;
        updateLeds();
    }

    public void setLedTextSize(int ledTextSize) {
        this.ledTextSize = ledTextSize;
        updateLeds();
    }

    public void setLedColor(int ledColor) {
        this.ledColor = ledColor;
        invalidate();
    }

    public int getLedRadius() {
        return ledRadius;
    }

    public void setLedRadius(int ledRadius) {
        this.ledRadius = ledRadius;
        updateLeds();
    }

    public int getLedSpace() {
        return ledSpace;
    }

    public void setLedSpace(int ledSpace) {
        this.ledSpace = ledSpace;
        updateLeds();
    }

    private int getPitch() {
        return ledRadius * 2 + ledSpace;
    }

    private void updateLeds() {
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(ledTextSize);
        Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
        int width = (int) Math.ceil(textPaint.measureText(text));
        int height = metrics.descent - metrics.ascent;
        int pitch = getPitch();
        leds = new boolean[height / pitch][width / pitch];
        if (width > 0 && height > 0) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawText(text, 0, -metrics.ascent, textPaint);
            for (int row = 0; row < leds.length; row++) {
                for (int column = 0; column < leds[row].length; column++) {
                    int pixel = bitmap.getPixel(column * pitch + pitch / 2, row * pitch + pitch / 2);
                    leds[row][column] = Color.alpha(pixel) > 127;
                }
            }
            bitmap.recycle();
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int columns = leds.length > 0 ? leds[0].length : 0;
        setMeasuredDimension(resolveSize(columns * getPitch(), widthMeasureSpec),
                resolveSize(leds.length * getPitch(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int pitch = getPitch();
        paint.setColor(ledColor);
        for (int row = 0; row < leds.length; row++) {
            for (int column = 0; column < leds[row].length; column++) {
                if (leds[row][column]) {
                    canvas.drawCircle(column * pitch + pitch / 2f, row * pitch + pitch / 2f, ledRadius, paint);
                }
            }
        }
    }
}
