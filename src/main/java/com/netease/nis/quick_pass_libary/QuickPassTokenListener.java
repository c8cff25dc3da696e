/*
 * Callback for getToken, which calls exactly one of its two methods per request.
 */
package com.netease.nis.quick_pass_libary;

/**
 * Receives the outcome of {@link QuickPass#getToken}: the encrypted token, or an error code with
 * its message.
 */
public interface QuickPassTokenListener {
    /**
     * The token is still encrypted and has to be opened before its contents can be read.
     */
    void onSuccess(String token);

    void onError(int code, String message);
}
