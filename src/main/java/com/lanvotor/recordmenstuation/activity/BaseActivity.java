/*
 * Base activity that inflates activity_base as its content. Subclasses call super.onCreate first
 * and then set their own layout.
 */
package com.lanvotor.recordmenstuation.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvotor.recordmenstuation.R;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

    }
}
