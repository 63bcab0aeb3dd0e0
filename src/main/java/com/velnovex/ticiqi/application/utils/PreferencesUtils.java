/*
 * Holds only the preferences file name "setting", as a private field.
 */
package com.velnovex.ticiqi.application.utils;

public class PreferencesUtils {

    private static String PreferencesName = "setting";

}
