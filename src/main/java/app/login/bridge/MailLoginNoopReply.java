/*
 * Supplies one shared callback that ignores mail-login results, for callers that pass no callback
 * of their own.
 */
package app.login.bridge;

import sns.auth.plugin.ErrorMaps;

public final class MailLoginNoopReply<T> implements ErrorMaps.Callback<ErrorMaps.MailLoginResult> {
    public static final MailLoginNoopReply INSTANCE = new MailLoginNoopReply();

    public MailLoginNoopReply() {
    }

    @Override
    public final void success(ErrorMaps.MailLoginResult mailLoginResult) {
    }
}
