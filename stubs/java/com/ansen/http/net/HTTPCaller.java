// Stand-in for the ansen http library's HTTPCaller, written for this app.
package com.ansen.http.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import io.github.lizhangqu.coreprogress.ProgressUIListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** JSON GETs and file downloads on okhttp, answered on the main thread. */
public class HTTPCaller {
    private static final String TAG = "HTTPCaller";
    private static HTTPCaller instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Map<String, String> commonFields = new HashMap<>();

    public static synchronized HTTPCaller getInstance() {
        if (instance == null) {
            instance = new HTTPCaller();
        }
        return instance;
    }

    /** Fields added as query parameters to every later get. */
    public void setCommonField(Map<String, String> fields) {
        commonFields = new HashMap<>(fields);
    }

    /** The JSON body read into clazz, or null on any failure. */
    public <T> void get(final Class<T> clazz, String url, Map<String, String> header, final RequestDataCallback<T> callback) {
        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        for (Map.Entry<String, String> field : commonFields.entrySet()) {
            urlBuilder.addQueryParameter(field.getKey(), field.getValue());
        }
        client.newCall(request(urlBuilder.build(), header)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "get failed", e);
                mainHandler.post(() -> callback.dataCallback(null));
            }

            @Override
            public void onResponse(Call call, Response response) {
                T result = null;
                try {
                    if (response.isSuccessful()) {
                        result = JSON.parseObject(response.body().string(), clazz);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "unreadable reply", e);
                }
                final T data = result;
                mainHandler.post(() -> callback.dataCallback(data));
            }
        });
    }

    /** Writes the body to savePath, reporting the progress on the main thread. */
    public void downloadFile(String url, final String savePath, Map<String, String> header, final ProgressUIListener listener) {
        client.newCall(request(HttpUrl.parse(url), header)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "download failed", e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                final long total = response.body().contentLength();
                File file = new File(savePath);
                file.getParentFile().mkdirs();
                mainHandler.post(() -> listener.onUIProgressStart(total));
                long start = System.nanoTime();
                long done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        final long bytes = done;
                        final float speed = bytes * 1e9f / Math.max(1, System.nanoTime() - start);
                        mainHandler.post(() -> listener.onUIProgressChanged(bytes, total, total > 0 ? (float) bytes / total : 0, speed));
                    }
                } catch (IOException e) {
                    Log.e(TAG, "download failed", e);
                    file.delete();
                    return;
                }
                mainHandler.post(listener::onUIProgressFinish);
            }
        });
    }

    private static Request request(HttpUrl url, Map<String, String> header) {
        Request.Builder builder = new Request.Builder().url(url);
        if (header != null) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return builder.build();
    }
}
