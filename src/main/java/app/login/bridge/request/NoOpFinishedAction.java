/*
 * A finish action that does nothing. complete installs it after the first delivery so that later
 * calls don't run the bridge's reset again.
 */
package app.login.bridge.request;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

public final class NoOpFinishedAction extends Lambda<Unit> implements kotlin.jvm.functions.Function0<Unit> {
    public static final NoOpFinishedAction INSTANCE = new NoOpFinishedAction();

    public NoOpFinishedAction() {
        super(0);
    }

    @Override
    public Unit invoke() {
        noOp();
        return Unit.INSTANCE;
    }

    public final void noOp() {
    }
}
