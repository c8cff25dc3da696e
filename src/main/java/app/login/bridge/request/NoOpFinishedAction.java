package app.login.bridge.request;

import f.l;
import f.n.c.h_2;

/**
 * Replaces onFinished after completion, so sessionReset runs at most once per request.
 */
public final class NoOpFinishedAction extends h_2 implements f.n.b.a_2<l> {
    public static final NoOpFinishedAction INSTANCE = new NoOpFinishedAction();

    public NoOpFinishedAction() {
        super(0);
    }

    @Override
    public l a() {
        noOp();
        return l.a;
    }

    public final void noOp() {
    }
}
