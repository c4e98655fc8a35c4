// Stand-in for the ansen http library's RequestDataCallback, written for this app.
package com.ansen.http.net;

/** Receives the parsed reply of HTTPCaller.get, or null on any failure. */
public interface RequestDataCallback<T> {
    void dataCallback(T obj);
}
