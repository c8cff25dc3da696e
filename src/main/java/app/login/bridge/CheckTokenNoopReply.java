/*
 * Supplies one shared callback that ignores token-check results, for callers that pass no callback
 * of their own.
 */
package app.login.bridge;

import sns.auth.plugin.ErrorMaps;

public final class CheckTokenNoopReply<T> implements ErrorMaps.Callback<ErrorMaps.CheckTokenResult> {
    public static final CheckTokenNoopReply INSTANCE = new CheckTokenNoopReply();

    public CheckTokenNoopReply() {
    }

    @Override
    public final void success(ErrorMaps.CheckTokenResult checkTokenResult) {
    }
}
