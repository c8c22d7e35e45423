package net.welmetro;

import cd.g1_2;
import cd.o0_2;

/** An implementation of {@link o0_2} that passes through all requests to the
 * delegate {@link o0_2} with the possibility to modify results before returning
 * them back to the upstream.
 */
public abstract class DelegatingLoadBalancer extends o0_2 {
    /**
     * Called again on every forwarded call, so subclasses may switch delegates; it must not return
     * null.
     */
    protected abstract o0_2 delegate();

    @Override
    public boolean b() {
        return delegate().b();
    }

    @Override
    public void c(g1_2 status) {
        delegate().c(status);
    }

    @Override
    public void d(o0_2.g_2 update) {
        delegate().d(update);
    }

    @Override
    public String toString() {
        return l6.g_2.b(this)
                .d("delegate", delegate())
                .toString();
    }
}
