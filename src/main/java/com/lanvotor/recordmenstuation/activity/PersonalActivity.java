/*
 * Shows the user held in RecordFragment.user: the avatar decoded from the byte array in iconJson,
 * or the round launcher icon when iconJson is null, and the name. A user must be set before this
 * screen opens, since it is read without a null check.
 */
package com.lanvotor.recordmenstuation.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSONArray;
import com.lanvotor.recordmenstuation.Fragment.RecordFragment;
import com.lanvotor.recordmenstuation.R;
import com.lanvotor.recordmenstuation.model.User;
import com.lanvotor.recordmenstuation.util.UpdateUtils;

/**
 * The logged-in user's avatar and name.
 */
public class PersonalActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        User user = RecordFragment.user;
        ImageView imageView = findViewById(R.id.iv_icon);
        if (user.getIconJson() != null) {
            // iconJson holds a JSON array of the image bytes, which is parsed back to a byte[] for
            // BitmapFactory. An empty array makes BytesToBimap return null.
            byte[] icon = JSONArray.parseObject(user.getIconJson(), byte[].class);
            imageView.setImageBitmap(UpdateUtils.BytesToBimap(icon));
        } else {
            imageView.setImageResource(R.mipmap.ic_launcher_round);
        }
        ((TextView) findViewById(R.id.tv_name)).setText(user.getName());
    }
}
