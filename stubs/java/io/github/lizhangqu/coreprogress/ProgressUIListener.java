// Stand-in for the coreprogress library's ProgressUIListener, written for this app.
package io.github.lizhangqu.coreprogress;

/** Download progress, reported on the main thread. */
public interface ProgressUIListener {
    // totalBytes is the Content-Length, or -1 when the server did not say.
    void onUIProgressStart(long totalBytes);

    // percent is 0..1, speed is bytes per second.
    void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed);

    void onUIProgressFinish();
}
