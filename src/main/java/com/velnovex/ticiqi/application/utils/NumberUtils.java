/*
 * Converts an object to int or float by casting it to Number, with zero as the fallback.
 */
package com.velnovex.ticiqi.application.utils;

import android.util.Log;

public class NumberUtils {

    private static final String TAG = "NumberUtils";

    public static int getInt(Object param) {
        return getNumber(param).intValue();
    }

    public static float getFloat(Object param) {
        return getNumber(param).floatValue();
    }

    /**
     * Null gives 0. A non-Number, such as the String "5", fails the cast, is logged, and also
     * gives 0.
     */
    private static Number getNumber(Object param) {
        Number number = 0;
        try {
            if (param != null) {
                number = (Number) param;
            }
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return number;
    }

}
