/*
 * Builds a settings panel from an inflated rotatable layout and loads the saved text size,
 * transparency and scroll speed from app-private shared preferences. It then wires the widgets so
 * that each change is applied at once and written back to the same preferences. Color and size
 * changes go straight to MainView's static text view. Scroll speed is not applied to any view here
 * but converted into the static SCROLL_SPEED_Interval, which other code can read. All setup
 * happens in the constructor, so getView returns a fully wired layout for the caller to attach.
 */
package com.velnovex.ticiqi.application.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.github.rongi.rotate_layout.layout.RotateLayout;
import com.velnovex.ticiqi.R;
import com.velnovex.ticiqi.application.custom.ColorPickerView;
import com.velnovex.ticiqi.application.utils.SharedPreferencesKeys;

public class SettingView {
    
    private static String TAG = "SettingView";
    
    private boolean isShowing = false;

    Context mApplication;
    RotateLayout toucherLayout;
    WindowManager windowManager;

    // WindowManager.LayoutParams
    WindowManager.LayoutParams params;

    //Button-close
    public Button ibt_close;

    // Color Picker
    public ColorPickerView colorPickerView;

    // Font Size
    public TextView text_fontSize;
    public SeekBar seekBar_fontSize;

    // Transparency
    public TextView text_transparency;
    public SeekBar seekBar_transparency;

    // Scroll Speed
    public static int SCROLL_SPEED = 1;
    /**
     * Derived from the speed as 50 - (speed - 1) * 5, so speed 1 gives 50 and speed 5 gives 30;
     * the initial 50 matches the default speed of 1.
     */
    public static int SCROLL_SPEED_Interval = 50;
    public TextView text_scrollSpeed;
    public SeekBar seekBar_scrollSpeed;

    // 初始化视图
    public SettingView(Context context) {
        mApplication = context;
        initFloatingWindow();
    }

    private void initFloatingWindow() {
        // 变量实例化
        toucherLayout = (RotateLayout) LayoutInflater.from(mApplication).inflate(R.layout.setting_window_layout, null);

        // Opened once and captured as final so every listener below reads and writes the same
        // preferences file; each write uses apply(), which commits asynchronously.
        final SharedPreferences sharedPreferences = mApplication.getSharedPreferences(
                SharedPreferencesKeys.PreferencesName,
                Context.MODE_PRIVATE
        );

        sharedPreferences.getInt(SharedPreferencesKeys.TextColor, Color.TRANSPARENT);
        // These defaults of 16, 50 and 1 are used only when a key has never been saved.
        final int textSize = sharedPreferences.getInt(SharedPreferencesKeys.TextSize, 16);
        final int transparency = sharedPreferences.getInt(SharedPreferencesKeys.Transparency, 50);
        int scrollSpeed = sharedPreferences.getInt(SharedPreferencesKeys.ScrollSpeed, 1);
        // Recomputed here so the static interval matches the saved speed as soon as the panel is
        // built; a saved speed of 3 gives 50 - 2 * 5 = 40.
        SCROLL_SPEED_Interval = 50 - (scrollSpeed - 1) * 5;

        ibt_close = toucherLayout.findViewById(R.id.ibt_close);

        // Color Picker
        colorPickerView = toucherLayout.findViewById(R.id.colorPicker);

        // Font Size
        text_fontSize = toucherLayout.findViewById(R.id.fontSize_text);
        seekBar_fontSize = toucherLayout.findViewById(R.id.fontSize_seekBar);

        // Transparency
        text_transparency = toucherLayout.findViewById(R.id.transparency_text);
        seekBar_transparency = toucherLayout.findViewById(R.id.transparency_seekBar);

        // Scroll Speed
        text_scrollSpeed = toucherLayout.findViewById(R.id.scrollSpeed_text);
        seekBar_scrollSpeed = toucherLayout.findViewById(R.id.scrollSpeed_seekBar);

        // 逻辑代码 - ColorPicker
        colorPickerView.setIndicatorColor(Color.GREEN);
        colorPickerView.setColors(
                Color.BLACK,
                Color.BLUE,
                Color.CYAN,
                Color.DKGRAY,
                Color.GRAY,
                Color.GREEN,
                Color.MAGENTA,
                Color.WHITE
        );
        colorPickerView.setOnColorPickerChangeListener(new ColorPickerView.OnColorPickerChangeListener() {
            @Override
            public void onColorChanged(ColorPickerView picker, int color) {
                // MainView.show_text is static and must already exist before the user picks a
                // color, or this call fails.
                MainView.show_text.setTextColor(color);
                sharedPreferences.edit().putInt(SharedPreferencesKeys.TextColor, color).apply();
            }

            @Override
            public void onStartTrackingTouch(ColorPickerView picker) {

            }

            @Override
            public void onStopTrackingTouch(ColorPickerView picker) {

            }
        });

        // 逻辑代码 - FontSize
        text_fontSize.setText(textSize + "");
        // The progress is set before the listener is attached, so restoring the saved size neither
        // re-applies nor re-saves it.
        seekBar_fontSize.setProgress(textSize);
        seekBar_fontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text_fontSize.setText(progress + "");
                // With no unit given, setTextSize treats the value as scaled pixels (sp).
                MainView.show_text.setTextSize(progress);
                // Each progress step is saved, including the intermediate steps of a drag.
                sharedPreferences.edit().putInt(SharedPreferencesKeys.TextSize, progress).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // 逻辑代码 - Transparency
        text_transparency.setText(transparency + "");
        seekBar_transparency.setProgress(transparency);

        // 逻辑代码 - Scroll Speed
        text_scrollSpeed.setText(scrollSpeed + "");
        seekBar_scrollSpeed.setProgress(scrollSpeed);
        seekBar_scrollSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                text_scrollSpeed.setText(progress + "");
                // This is the same formula as disposeScroll, so progress 10 gives 50 - 9 * 5 = 5.
                SCROLL_SPEED_Interval = 50 - (progress - 1) * 5;
                sharedPreferences.edit().putInt(SharedPreferencesKeys.ScrollSpeed, progress).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    // 返回视图
    public RotateLayout getView(){
        // The layout was inflated with no parent, so the caller must add it to a window itself.
        return toucherLayout;
    }

    // Scroll Speed 反向转换
    // 参数是正常的速度值，转换结果存入 SCROLL_SPEED_Interval
    public static void disposeScroll(int speed){
        // Higher speeds give smaller intervals, for example speed 1 gives 50 and speed 4 gives 35.
        SCROLL_SPEED_Interval = 50 - (speed - 1) * 5;
    }
}
