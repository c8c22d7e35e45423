/*
 * Lists the eighteen services the graph exposes, each returned by a no-argument method; c_2.c_3
 * serves them from its providers.
 */
package t7;

import android.app.Application;

import java.util.concurrent.Executor;

import s7.i3_2;
import s7.k3_2;
import s7.k_2;
import s7.n2_2;
import s7.o_2;
import s7.r2_2;
import s7.s0_2;

import w7.m_2;

public interface d_2
{

    public abstract o_2 a();

    public abstract Application b();

    public abstract s0_2 c();

    public abstract n2_2 d();

    public abstract k3_2 e();

    public abstract k_2 f();

    public abstract Executor g();

    public abstract Executor h();

    public abstract r2_2 i();

    public abstract m_2 j();

    public abstract i3_2 k();

    /**
     * l() and o() share the return type qd.a_2 but come from different providers.
     */
    public abstract qd.a_2 l();

    public abstract s7.c_2 m();

    public abstract v7.a_2 n();

    public abstract qd.a_2 o();

    public abstract f7.d_2 p();

    public abstract cd.d_2 q();

    public abstract u6.a_2 r();
}
