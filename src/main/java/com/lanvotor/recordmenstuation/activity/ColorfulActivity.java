/*
 * Activity built on BaseActivity that replaces the base layout with activity_colorful right after
 * the base onCreate runs.
 */
package com.lanvotor.recordmenstuation.activity;

import android.os.Bundle;

import com.lanvotor.recordmenstuation.R;

public class ColorfulActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colorful);
    }
}
