package com.velnovex.ticiqi.application.utils;

import android.content.Context;
import android.util.TypedValue;

public class Commons {

    /**
     * Whole pixels for a size in dp, at the context's screen density.
     */
    public static int getPixelsFromDp(Context context, int dp) {
        return (int) getPixelsFromDp(context, (float) dp);
    }

    public static float getPixelsFromDp(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
