/*
 * Inflates a floating logo layout and exposes its button, so a caller can attach click handling
 * and add getView() to a window.
 */
package com.velnovex.ticiqi.application.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.velnovex.ticiqi.R;

public class LogoView {

    private static String TAG = "LogoView";

    RelativeLayout relativeLayout;

    public ImageButton logoBtn;

    Context mApplication;

    public LogoView(final Context context) {
        this.mApplication = context;
        initFloatingWindow();
    }

    private void initFloatingWindow() {
        // A null parent means the root's own XML layout_ attributes are not applied to it.
        relativeLayout = (RelativeLayout) LayoutInflater.from(mApplication).inflate(R.layout.logo_layout, null);
        logoBtn = relativeLayout.findViewById(R.id.logo_btn);

    }

    public RelativeLayout getView() {
        return this.relativeLayout;
    }
}
