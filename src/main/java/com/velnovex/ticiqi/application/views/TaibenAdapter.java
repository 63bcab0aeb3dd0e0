package com.velnovex.ticiqi.application.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velnovex.ticiqi.application.bean.Taiben;

import java.util.List;

/**
 * Shows each script's title, in list order, with an item layout whose root is a TextView.
 */
public class TaibenAdapter extends ArrayAdapter<Taiben> {

    public TaibenAdapter(Context context, int resource, List<Taiben> taibens) {
        super(context, resource, taibens);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).title);
        return view;
    }
}
