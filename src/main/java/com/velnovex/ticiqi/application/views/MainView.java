/*
 * Builds the main floating window: a rotatable layout with a text area and control buttons.
 * Construction inflates the layout, reads text color, size, transparency and scroll speed from the
 * "setting" preferences, and applies them. It also wires a tap on the text to show or hide both
 * button bars. The buttons are public so a caller can attach their actions and add getView() to a
 * window.
 */
package com.velnovex.ticiqi.application.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.rongi.rotate_layout.layout.RotateLayout;
import com.velnovex.ticiqi.R;
import com.velnovex.ticiqi.application.utils.SharedPreferencesKeys;

public class MainView {

    private static String TAG = "MainView";

    RotateLayout rotateLayout;

    /**
     * Static, so every instance shares it and the most recently constructed MainView replaces it.
     */
    public static TextView show_text;

    public ImageButton close_btn, home_btn, orientation_btn, dismiss_btn, setting_btn, playing_btn, list_btn, move_btn;

    public LinearLayout top_layout;

    public LinearLayout bottom_layout;

    public boolean isPlaying = false;

    Context mApplication;

    public MainView(final Context contextApplication) {

        this.mApplication = contextApplication;

        initFloatingWindow();

    }


    private void initFloatingWindow() {
        rotateLayout = (RotateLayout) LayoutInflater.from(mApplication).inflate(R.layout.main_window_layout, null);
        isPlaying = false;
        SharedPreferences prefs = mApplication.getSharedPreferences(SharedPreferencesKeys.PreferencesName, Context.MODE_PRIVATE);

        // Defaults when a key was never saved: black text, size 16, background alpha 50, scroll
        // speed 1.
        int textColor = prefs.getInt(SharedPreferencesKeys.TextColor, Color.BLACK);
        int textSize = prefs.getInt(SharedPreferencesKeys.TextSize, 16);
        int transparency = prefs.getInt(SharedPreferencesKeys.Transparency, 50);
        int scrollSpeed = prefs.getInt(SharedPreferencesKeys.ScrollSpeed, 1);

        SettingView.disposeScroll(scrollSpeed);
        home_btn = rotateLayout.findViewById(R.id.home_btn);
        orientation_btn = rotateLayout.findViewById(R.id.orientation_btn);
        dismiss_btn = rotateLayout.findViewById(R.id.dismiss_btn);
        close_btn = rotateLayout.findViewById(R.id.close_btn);
        setting_btn = rotateLayout.findViewById(R.id.setting_btn);
        playing_btn = rotateLayout.findViewById(R.id.playing_btn);
        list_btn = rotateLayout.findViewById(R.id.list_btn);
        move_btn = rotateLayout.findViewById(R.id.move_btn);
        show_text = rotateLayout.findViewById(R.id.show_text);
        top_layout = rotateLayout.findViewById(R.id.top_layout);
        bottom_layout = rotateLayout.findViewById(R.id.bottom_layout);

        show_text.setMovementMethod(new ScrollingMovementMethod());
        // The int widens to the float overload, which treats the value as scaled pixels (sp).
        show_text.setTextSize(textSize);
        show_text.setTextColor(textColor);

        show_text.setOnClickListener(v -> {
            // The bottom bar's state decides both bars: anything but INVISIBLE, including GONE,
            // turns both INVISIBLE.
            if(bottom_layout.getVisibility() == View.INVISIBLE) {
                bottom_layout.setVisibility(View.VISIBLE);
                top_layout.setVisibility(View.VISIBLE);
            } else {
                bottom_layout.setVisibility(View.INVISIBLE);
                top_layout.setVisibility(View.INVISIBLE);
            }
        });

        // Drawable alpha runs from 0 to 255, so the default of 50 leaves the background about 20%
        // opaque.
        rotateLayout.getBackground().setAlpha(transparency);
    }

    public RotateLayout getView() {
        return this.rotateLayout;
    }

}
