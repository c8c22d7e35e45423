package net.welmetro;

import cd.o0_2;

import java.util.List;

/**
 * A {@link o0_2.h_2} that passes through all requests to the delegate
 * {@link o0_2.h_2} with the possibility to modify results
 * on their way back to the upstream caller.
 */
public abstract class DelegatingSubchannel extends o0_2.h_2 {

    /**
     * Called again on every forwarded call, so it must not return null.
     */
    protected abstract o0_2.h_2 delegate();

    @Override
    public List b() {
        return delegate().b();
    }

    @Override
    public Object d() {
        return delegate().d();
    }

    @Override
    public void e() {
        delegate().e();
    }

    @Override
    public void f() {
        delegate().f();
    }

    /**
     * The listener reaches the delegate unwrapped, so its callbacks bypass this class.
     */
    @Override
    public void g(o0_2.j_2 listener) {
        delegate().g(listener);
    }

    @Override
    public String toString() {
        return l6.g_2.b(this).d("delegate", delegate()).toString();
    }
}
