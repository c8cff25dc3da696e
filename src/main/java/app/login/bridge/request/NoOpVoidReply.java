/*
 * A callback for Void results that does nothing, given to logout requests, which have no caller
 * reply.
 */
package app.login.bridge.request;

import sns.auth.plugin.ErrorMaps;

public final class NoOpVoidReply<T> implements ErrorMaps.Callback<Void> {
    public static final NoOpVoidReply INSTANCE = new NoOpVoidReply();

    public NoOpVoidReply() {
    }

    @Override
    public final void success(Void result) {
    }
}
