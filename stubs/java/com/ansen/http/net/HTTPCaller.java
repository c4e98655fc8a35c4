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
import okhttp3.ResponseBody;

/** Small HTTP helper on top of OkHttp: JSON GETs and file downloads, answers on the main thread. */
public class HTTPCaller {
    private static final String TAG = "HTTPCaller";
    // Minimum time between two progress reports while downloading.
    private static final long PROGRESS_INTERVAL_MS = 100;

    // Used when the caller passes no listener.
    private static final ProgressUIListener NO_PROGRESS = new ProgressUIListener() {
        @Override
        public void onUIProgressStart(long totalBytes) {
        }

        @Override
        public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
        }

        @Override
        public void onUIProgressFinish() {
        }
    };

    private static HTTPCaller instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Map<String, String> commonFields = new HashMap<>();

    private HTTPCaller() {
    }

    public static synchronized HTTPCaller getInstance() {
        if (instance == null) {
            instance = new HTTPCaller();
        }
        return instance;
    }

    /** Keeps a copy of the fields that are added as query parameters to every get. */
    public void setCommonField(Map<String, String> fields) {
        commonFields = fields == null ? new HashMap<String, String>() : new HashMap<>(fields);
    }

    /** Asynchronous GET; the JSON body is parsed into clazz, or null is passed on any failure. */
    public <T> void get(final Class<T> clazz, String url, Map<String, String> header,
                        final RequestDataCallback<T> callback) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            Log.e(TAG, "bad url: " + url);
            deliver(callback, null);
            return;
        }
        HttpUrl.Builder urlBuilder = parsed.newBuilder();
        for (Map.Entry<String, String> e : commonFields.entrySet()) {
            urlBuilder.addQueryParameter(e.getKey(), e.getValue());
        }
        Request request = buildRequest(urlBuilder.build(), header);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "get failed: " + call.request().url(), e);
                deliver(callback, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                T result = null;
                try (ResponseBody body = response.body()) {
                    if (response.isSuccessful() && body != null) {
                        result = JSON.parseObject(body.string(), clazz);
                    } else {
                        Log.e(TAG, "get failed with HTTP " + response.code());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "get reply unreadable", e);
                    result = null;
                }
                deliver(callback, result);
            }
        });
    }

    /** Asynchronous download to savePath, with progress reported on the main thread. */
    public void downloadFile(String url, final String savePath, Map<String, String> header,
                             ProgressUIListener progressListener) {
        final ProgressUIListener listener = progressListener != null ? progressListener : NO_PROGRESS;
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            Log.e(TAG, "bad url: " + url);
            return;
        }
        client.newCall(buildRequest(parsed, header)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "download failed: " + call.request().url(), e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(savePath);
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        Log.e(TAG, "download failed with HTTP " + response.code());
                        return;
                    }
                    writeBody(body, file, listener);
                } catch (IOException e) {
                    Log.e(TAG, "download failed: " + savePath, e);
                    // Leave no half-written file behind.
                    file.delete();
                }
            }
        });
    }

    // Copies the body into the file, reporting progress now and then and once at the end.
    private void writeBody(ResponseBody body, File file, final ProgressUIListener listener)
            throws IOException {
        final long total = body.contentLength();
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create folder " + parent);
        }
        post(() -> listener.onUIProgressStart(total));
        long start = nowMs();
        long lastReport = start;
        long done = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                long now = nowMs();
                if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                    lastReport = now;
                    reportProgress(listener, done, total, now - start);
                }
            }
        }
        reportProgress(listener, done, total, nowMs() - start);
        post(listener::onUIProgressFinish);
    }

    // Real wall time; Robolectric's SystemClock does not move on worker threads.
    private static long nowMs() {
        return System.nanoTime() / 1000000L;
    }

    private void reportProgress(final ProgressUIListener listener, final long done,
                                final long total, long elapsedMs) {
        final float percent = total > 0 ? Math.min(1f, (float) done / total) : 0f;
        final float speed = elapsedMs > 0 ? done * 1000f / elapsedMs : done;
        post(() -> listener.onUIProgressChanged(done, total, percent, speed));
    }

    private Request buildRequest(HttpUrl url, Map<String, String> header) {
        Request.Builder builder = new Request.Builder().url(url).get();
        if (header != null) {
            for (Map.Entry<String, String> e : header.entrySet()) {
                builder.addHeader(e.getKey(), e.getValue());
            }
        }
        return builder.build();
    }

    private <T> void deliver(final RequestDataCallback<T> callback, final T result) {
        if (callback != null) {
            post(() -> callback.dataCallback(result));
        }
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }
}
