/*
 * Shows the activity_bubble layout and has no behavior of its own beyond that.
 */
package com.velnovex.ticiqi.application;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.velnovex.ticiqi.R;

public class BubbleActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bubble);
    }
}
