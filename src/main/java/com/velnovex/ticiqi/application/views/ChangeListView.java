/*
 * Builds a floating, rotatable list of saved taibens for choosing the text shown in a given
 * TextView. The constructor loads the rows from SQLiteDB once, inflates the list layout and binds
 * an adapter. Tapping a row copies its content into the TextView and removes this list from the
 * WindowManager.
 */
package com.velnovex.ticiqi.application.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.github.rongi.rotate_layout.layout.RotateLayout;
import com.velnovex.ticiqi.R;
import com.velnovex.ticiqi.application.bean.Taiben;
import com.velnovex.ticiqi.application.utils.SQLiteDB;

import java.util.ArrayList;
import java.util.List;

public class ChangeListView {

    private static String TAG = "ChangeListView";

    RotateLayout rotateLayout;

    public ListView list_view;

    TextView show_text;

    Context mApplication;

    /**
     * Reassigned in initFloatingWindow; the same list backs the adapter, so a clicked position
     * indexes it directly.
     */
    List<Taiben> taibenList = new ArrayList<>();

    WindowManager windowManager;

    public ChangeListView(final Context context, TextView show_text, WindowManager windowManager) {
        this.mApplication = context;
        this.show_text = show_text;
        this.windowManager = windowManager;
        initFloatingWindow();
    }

    private void initFloatingWindow() {
        taibenList = SQLiteDB.getInstance(mApplication).getTaibens();
        rotateLayout = (RotateLayout) LayoutInflater.from(mApplication).inflate(R.layout.list_window_layout, null);
        list_view = rotateLayout.findViewById(R.id.list_view);
        TaibenAdapter adapter = new TaibenAdapter(mApplication, R.layout.list_window_item, taibenList);
        list_view.setAdapter(adapter);
        list_view.setOnItemClickListener((parent, view, position, id) -> {
            show_text.setText(taibenList.get(position).content);
            // Assumes the caller added getView() to this same WindowManager; removeView fails for
            // a view that is not attached to it.
            windowManager.removeView(rotateLayout);
        });
    }

    public RotateLayout getView() {
        return this.rotateLayout;
    }
}
