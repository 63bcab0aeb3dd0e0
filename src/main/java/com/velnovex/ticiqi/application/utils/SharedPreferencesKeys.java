/*
 * Key names for the "setting" preferences file, read by MainView for text color, text size, scroll
 * speed and transparency.
 */
package com.velnovex.ticiqi.application.utils;

public class SharedPreferencesKeys {

    public static String PreferencesName = "setting";

    public static String TextColor = "textColor";

    public static String TextSize = "textSize";

    public static String ScrollSpeed = "ScrollSpeed";

    public static String Transparency = "transparency";
}
