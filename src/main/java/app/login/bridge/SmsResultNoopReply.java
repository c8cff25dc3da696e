/*
 * Supplies one shared callback that ignores SMS-code results, for callers that pass no callback of
 * their own.
 */
package app.login.bridge;

import sns.auth.plugin.ErrorMaps;

public final class SmsResultNoopReply<T> implements ErrorMaps.Callback<ErrorMaps.AcquireSmsCodeResult> {
    public static final SmsResultNoopReply INSTANCE = new SmsResultNoopReply();

    public SmsResultNoopReply() {
    }

    @Override
    public final void success(ErrorMaps.AcquireSmsCodeResult acquireSmsCodeResult) {
    }
}
