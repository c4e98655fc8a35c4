/*
 * Launch step that loads the saved records and user from storage, starts MainActivity with them as
 * extras, and finishes at once.
 */
package com.lanvotor.recordmenstuation.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvotor.recordmenstuation.model.SaveObject;
import com.lanvotor.recordmenstuation.util.PeriodDrawUtil;

/**
 * The launcher: reads the saved records and user and hands them to a fresh MainActivity.
 */
public class WaitActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SaveObject saveObject = PeriodDrawUtil.readObjectFromFile();
        // A missing file or a failed read gives an empty SaveObject, so MainActivity always gets
        // records. The user extra is null when nobody has logged in.
        if (saveObject == null) {
            saveObject = new SaveObject();
        }
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes every existing activity in the task, so arriving here
        // after login leaves only the fresh MainActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("user", PeriodDrawUtil.readUserObjectFromFile());
        intent.putExtra("saveObject", saveObject);
        startActivity(intent);
        finish();
    }
}
