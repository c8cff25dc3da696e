/*
 * A raw callback that ignores any result. complete swaps it in after the first reply, so later
 * results are dropped.
 */
package app.login.bridge.request;

import sns.auth.plugin.ErrorMaps;

public final class NoOpObjectReply<T> implements ErrorMaps.Callback {
    public static final NoOpObjectReply INSTANCE = new NoOpObjectReply();

    public NoOpObjectReply() {
    }

    @Override
    public final void success(Object result) {
    }
}
