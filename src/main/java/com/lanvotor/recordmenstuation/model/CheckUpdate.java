package com.lanvotor.recordmenstuation.model;

/**
 * The server's answer to an update check: errorCode 0 offers the package at url, with the notes
 * in errorReason; any other code gives the reason there is none.
 */
public class CheckUpdate {
    private int errorCode;
    private String errorReason;
    private String url;

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorReason() {
        return errorReason;
    }

    public void setErrorReason(String errorReason) {
        this.errorReason = errorReason;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
