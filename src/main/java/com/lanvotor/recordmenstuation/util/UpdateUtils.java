/*
 * Server and update helpers. It builds the server base URL from a system property and uploads a
 * user's records asynchronously with a shared client. It also builds the password-change request,
 * passes common fields to the update check's HTTP caller, reads package information and opens a
 * market page. Asynchronous results arrive on OkHttp's threads, so anything touching the UI is
 * posted to the main looper.
 */
package com.lanvotor.recordmenstuation.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ansen.http.net.HTTPCaller;
import com.lanvotor.recordmenstuation.model.User;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Talks to the app's server (its address is the system property "recordmenstuation.server"),
 * and helps the update check and the market link.
 */
public class UpdateUtils {
    /**
     * A single client is shared by every pushServer call, so OkHttp reuses its connection pool and
     * threads. LoginActivity builds its own client instead.
     */
    private static final OkHttpClient httpClient = new OkHttpClient();

    public static String getServerUrl() {
        // The fallback address is used only when the property is unset. Callers append paths such
        // as /login, /push and /password.
        return System.getProperty("recordmenstuation.server", "http://203.0.113.10:9090");
    }

    //上传用户的经期数据，showResult 为 true 时提示结果
    public static void pushServer(User user, final Context context, final boolean showResult) {
        // A null saveObjectJson is sent as an empty string. A null iconJson is left out of the
        // form entirely.
        FormBody.Builder body = new FormBody.Builder()
                .add("name", user.getName())
                .add("password", user.getPassword())
                .add("saveObjectJson", user.getSaveObjectJson() == null ? "" : user.getSaveObjectJson());
        if (user.getIconJson() != null) {
            body.add("iconJson", user.getIconJson());
        }
        Request request = new Request.Builder().url(getServerUrl() + "/push").post(body.build()).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only the exact body true counts as success. Any other text, such as an error
                // page, is reported as a failure.
                show(response.body().string().equals("true") ? "同步成功" : "同步失败");
            }

            @Override
            public void onFailure(Call call, IOException e) {
                show("同步失败");
            }

            // Both outcomes go through here. When showResult is false the result is dropped.
            // Otherwise the toast is posted, because the callback runs off the main thread.
            private void show(final String text) {
                if (showResult) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showTextToas(context, text);
                        }
                    });
                }
            }
        });
    }

    /**
     * Only builds the request. The caller decides how to send it and reads the reply.
     */
    public static Request pushPassword(String account, String password) {
        FormBody body = new FormBody.Builder().add("account", account).add("password", password).build();
        return new Request.Builder().url(getServerUrl() + "/password").post(body).build();
    }

    //更新检查的公共参数
    public static void request(Map<String, String> map) {
        HTTPCaller.getInstance().setCommonField(map);
    }

    public static String getVersionName(Context context) {
        try {
            // Returns an empty string instead of throwing when the package cannot be found.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    //是否安装了该应用
    public static boolean isAvilible(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, so
        // reaching the return means it is installed.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //打开应用市场的详情页
    public static void launchAppDetail(Context context, String appPkg, String marketPkg) {
        // Without a market package, any app that handles the market URI may open it. A set package
        // restricts the intent to that store. NEW_TASK lets a context that is not an activity
        // start it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
        if (!TextUtils.isEmpty(marketPkg)) {
            intent.setPackage(marketPkg);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String getSaveFilePath(String url) {
        // Keeps only the text after the last slash, so a URL ending in /app.apk saves as app.apk
        // in the app's folder. With no slash, lastIndexOf gives -1 and the whole string is kept.
        return PeriodDrawUtil.file(url.substring(url.lastIndexOf('/') + 1)).getPath();
    }

    public static Bitmap BytesToBimap(byte[] b) {
        // Null or empty input returns null before decoding. decodeByteArray itself returns null
        // for bytes it cannot decode.
        if (b == null || b.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }
}
