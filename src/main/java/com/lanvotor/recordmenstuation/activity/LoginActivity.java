/*
 * Login screen. It posts the typed account and password to the server's /login path. On success it
 * puts the returned user and records into RecordFragment's static fields, writes both to storage,
 * and restarts the main screen through WaitActivity. The OkHttp callback runs off the main thread,
 * so every UI step is posted to the main looper. The floating button opens FindPasswordActivity
 * with a scene transition.
 */
package com.lanvotor.recordmenstuation.activity;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lanvotor.recordmenstuation.Fragment.RecordFragment;
import com.lanvotor.recordmenstuation.R;
import com.lanvotor.recordmenstuation.model.SaveObject;
import com.lanvotor.recordmenstuation.model.User;
import com.lanvotor.recordmenstuation.util.PeriodDrawUtil;
import com.lanvotor.recordmenstuation.util.ToastUtil;
import com.lanvotor.recordmenstuation.util.UpdateUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LoginActivity extends AppCompatActivity {
    private EditText mEt_account;
    private EditText mEt_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mEt_account = findViewById(R.id.et_account);
        mEt_password = findViewById(R.id.et_password);
        findViewById(R.id.bt_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        // The anonymous listener reads fab, so it is final. The button and its transition name
        // become the shared element, which makes the start carry an options bundle.
        final FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, FindPasswordActivity.class),
                        ActivityOptions.makeSceneTransitionAnimation(LoginActivity.this, fab, fab.getTransitionName()).toBundle());
            }
        });
    }

    /**
     * 服务器返回该用户，或 false
     * 成功后用户及其经期数据保存在本地，经 WaitActivity 回到主页
     */
    private void login() {
        FormBody body = new FormBody.Builder()
                .add("account", mEt_account.getText().toString())
                .add("password", mEt_password.getText().toString())
                .build();
        // A new OkHttpClient is made per login. The base address comes from
        // UpdateUtils.getServerUrl, so a system property can redirect it.
        Request request = new Request.Builder().url(UpdateUtils.getServerUrl() + "/login").post(body).build();
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's callback thread because reading it is blocking I/O.
                // Only the finished string is handed to the main thread.
                final String result = response.body().string();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The server answers with the literal text false for a wrong account or
                        // password. Any other reply is parsed as a User JSON object.
                        if (result.equals("false")) {
                            ToastUtil.showTextToas(LoginActivity.this, "账号或密码错误！");
                            return;
                        }
                        User user = JSON.parseObject(result, User.class);
                        // Kept in the static field so that other screens, such as
                        // PersonalActivity, read the logged-in user from there.
                        RecordFragment.user = user;
                        //云端没有数据时保留本地数据
                        if (!TextUtils.isEmpty(user.getSaveObjectJson())) {
                            RecordFragment.saveObject = JSON.parseObject(user.getSaveObjectJson(), SaveObject.class);
                        }
                        // Both files are written before WaitActivity starts, because WaitActivity
                        // reads them back from storage to build the new MainActivity.
                        PeriodDrawUtil.writeObjectToFile(RecordFragment.saveObject);
                        PeriodDrawUtil.writeUserObjectToFile(user);
                        ToastUtil.showTextToas(LoginActivity.this, "登录成功！");
                        // WaitActivity clears the task when it starts MainActivity, so the old
                        // main screen is replaced by one built from the files just written.
                        // finish() removes this login screen.
                        startActivity(new Intent(LoginActivity.this, WaitActivity.class));
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // A connection failure only shows a toast. The typed fields stay as they were for
                // another try.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showTextToas(LoginActivity.this, "网络连接失败！");
                    }
                });
            }
        });
    }
}
