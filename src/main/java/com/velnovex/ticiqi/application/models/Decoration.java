/*
 * Holds fill and border settings. The constructor converts loosely typed arguments once: colors go
 * through NumberUtils, and border sizes also pass through Commons.getPixelsFromDp. The getters
 * then only read the stored results.
 */
package com.velnovex.ticiqi.application.models;

import android.content.Context;

import com.velnovex.ticiqi.application.utils.Commons;
import com.velnovex.ticiqi.application.utils.NumberUtils;

public class Decoration {
    private int startColor;
    private int endColor;
    private int borderWidth;
    private float borderRadius;
    private int borderColor;
    private boolean isGradient;

    public int getStartColor() {
        return startColor;
    }

    public int getEndColor() {
        return endColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public float getBorderRadius() {
        return borderRadius;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public Decoration(Object startColor, Object endColor,
                      Object borderWidth, Object borderRadius,
                      Object borderColor, Context context) {
        this.startColor = NumberUtils.getInt(startColor);
        // A null endColor means a plain fill: isGradient is false and endColor keeps its default
        // 0. Any non-null endColor turns the gradient on.
        if(endColor !=null) {
            this.endColor = NumberUtils.getInt(endColor);
            this.isGradient = true;
        }else{
            this.isGradient = false;
        }

        // Width and radius are taken as dp and stored as pixels for the given context, so the
        // getters return pixel values.
        this.borderWidth = Commons.getPixelsFromDp(context, NumberUtils.getInt(borderWidth));
        this.borderRadius = Commons.getPixelsFromDp(context, NumberUtils.getFloat(borderRadius));

        this.borderColor = NumberUtils.getInt(borderColor);
    }

    public boolean isGradient() {
        return isGradient;
    }
}
