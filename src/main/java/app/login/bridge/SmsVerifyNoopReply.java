/*
 * Supplies one shared callback that ignores SMS-verify results, for callers that pass no callback
 * of their own.
 */
package app.login.bridge;

import sns.auth.plugin.ErrorMaps;

public final class SmsVerifyNoopReply<T> implements ErrorMaps.Callback<ErrorMaps.VerifySmsCodeResult> {
    public static final SmsVerifyNoopReply INSTANCE = new SmsVerifyNoopReply();

    public SmsVerifyNoopReply() {
    }

    @Override
    public final void success(ErrorMaps.VerifySmsCodeResult verifySmsCodeResult) {
    }
}
