package net.welmetro;

import cd.k1_2;
import cd.o0_2;

import java.util.concurrent.ScheduledExecutorService;

/** An implementation of {@link o0_2.d_2} that passes through all requests to the delegate
 * {@link o0_2.d_2} with the possibility to modify results before returning
 * them back to the upstream.
 */
public abstract class DelegatingHelper extends o0_2.d_2 {
    /**
     * Called again on every forwarded call, so subclasses may switch delegates; it must not return
     * null.
     */
    protected abstract o0_2.d_2 delegate();

    /**
     * Subclasses override single methods to change results; all others keep forwarding unchanged.
     */
    @Override
    public o0_2.h_2 a(o0_2.b_2 args) {
        return delegate().a(args);
    }

    @Override
    public cd.f_2 b() {
        return delegate().b();
    }

    @Override
    public ScheduledExecutorService c() {
        return delegate().c();
    }

    @Override
    public k1_2 d() {
        return delegate().d();
    }

    @Override
    public void e() {
        delegate().e();
    }

    @Override
    public String toString() {
        return l6.g_2.b(this)
                .d("delegate", delegate())
                .toString();
    }
}
