/*
 * Builds and holds a graph of providers that hands out the services listed by d_2. Callers get a
 * b_2 from the static a(), set the five externally supplied modules, then call d(). d() fills the
 * other modules with default instances and constructs c_3. c_3's constructor runs s(), which wires
 * each Provider from its module factory and from providers set earlier in s(). Each d_2 accessor
 * then reads one provider, except j() and n(), which build their result from a stored module on
 * every call.
 */
package t7;

import android.app.Application;

import java.util.concurrent.Executor;

import javax.inject.Provider;

import s7.i3_2;
import s7.j3_2;
import s7.k3_2;
import s7.l3_2;
import s7.n2_2;
import s7.r2_2;
import s7.s2_2;
import s7.t0_2;

import u7.e0_2;
import u7.f0_2;
import u7.g0_2;
import u7.h0_2;
import u7.i0_2;
import u7.j0_2;
import u7.k0_2;
import u7.k_2;
import u7.l0_2;
import u7.l_2;
import u7.m0_2;
import u7.m_2;
import u7.n0_2;
import u7.n_2;
import u7.o0_2;
import u7.o_2;
import u7.p0_2;
import u7.p_2;
import u7.q0_2;
import u7.q_2;
import u7.r0_2;
import u7.r_2;
import u7.s0_2;
import u7.s_2;
import u7.t_2;
import u7.u_2;
import u7.v_2;
import u7.w_2;
import u7.x_2;
import u7.y_2;

public abstract class c_2
{

    /**
     * This is the only way to obtain a builder, since b_2's constructor is private.
     */
    public static b_2 a()
    {
        return new b_2();
    }

    /**
     * Implements every d_2 accessor by casting the result of one Provider field; the casts rely on
     * s() having wired each field with a factory for that type.
     */
    private static final class c_3
        implements d_2
    {

        @Override
        public s7.o_2 a()
        {
            return (s7.o_2)B.get();
        }

        @Override
        public Application b()
        {
            return (Application)d.get();
        }

        @Override
        public s7.s0_2 c()
        {
            return (s7.s0_2)w.get();
        }

        @Override
        public n2_2 d()
        {
            return (n2_2)n.get();
        }

        @Override
        public k3_2 e()
        {
            return (k3_2)k.get();
        }

        @Override
        public s7.k_2 f()
        {
            return (s7.k_2)u.get();
        }

        @Override
        public Executor g()
        {
            return (Executor)C.get();
        }

        @Override
        public Executor h()
        {
            return (Executor)D.get();
        }

        @Override
        public r2_2 i()
        {
            return (r2_2)e.get();
        }

        /**
         * Unlike the provider-backed accessors, this calls m0_2.a on the stored data collector
         * module on each call, and nothing here caches the result. n() does the same with s0_2.c
         * and the session store module.
         */
        @Override
        public w7.m_2 j()
        {
            return m0_2.a(b);
        }

        @Override
        public i3_2 k()
        {
            return (i3_2)z.get();
        }

        @Override
        public qd.a_2 l()
        {
            return (qd.a_2)l.get();
        }

        @Override
        public s7.c_2 m()
        {
            return (s7.c_2)p.get();
        }

        @Override
        public v7.a_2 n()
        {
            return s0_2.c(a);
        }

        @Override
        public qd.a_2 o()
        {
            return (qd.a_2)m.get();
        }

        @Override
        public f7.d_2 p()
        {
            return (f7.d_2)r.get();
        }

        @Override
        public cd.d_2 q()
        {
            return (cd.d_2)g.get();
        }

        @Override
        public u6.a_2 r()
        {
            return (u6.a_2)o.get();
        }

        /**
         * Order matters: each assignment reads providers set on earlier lines. For example, d is
         * set inside the first line and then passed to l, s, u, v and y, so moving a line above
         * the one that sets its input would pass null. In nested assignments such as d inside e,
         * or f inside g, the inner provider is set before the outer factory receives it.
         */
        private void s(w_2 applicationmodule, n0_2 datamodule, n_2 networkmodule, u_2 storagemodule, e0_2 storagedependency, u7.a_2 applicationdependency, h0_2 coremodule, r0_2 sessionstoremodule, l0_2 datacollectormodule, k_2 datadependency, q_2 sessionmodule)
        {
            e = k7.a_2.a(s2_2.a(d = k7.a_2.a(p_2.a(networkmodule))));
            g = k7.a_2.a(x_2.a(applicationmodule, f = k7.a_2.a(y_2.a(applicationmodule))));
            h = k7.a_2.a(p0_2.a(datamodule));
            i = k7.a_2.a(o0_2.a(datamodule));
            j = k7.a_2.a(q0_2.a(datamodule));
            k = k7.a_2.a(l3_2.a(h, i, j));
            l = k7.a_2.a(v_2.a(storagemodule, d));
            m = k7.a_2.a(f0_2.a(storagedependency));
            n = k7.a_2.a(g0_2.a(storagedependency));
            q = k7.a_2.a(u7.b_2.a(applicationdependency, p = k7.a_2.a(u7.c_2.a(applicationdependency, o = k7.a_2.a(l_2.a(datadependency))))));
            r = k7.a_2.a(m_2.a(datadependency));
            s = k7.a_2.a(i0_2.a(coremodule, d));
            // t is the only provider not passed through k7.a_2.a. It is cast to s0_2 when handed
            // to s7.l_2.a below, so it must stay the object s0_2.a returned.
            t = s0_2.a(sessionstoremodule);
            u = k7.a_2.a(s7.l_2.a(s, d, (s0_2)t));
            w = k7.a_2.a(t0_2.a(v = k7.a_2.a(j0_2.a(coremodule, d))));
            x = k7.a_2.a(w7.l_2.a());
            // y is created here, and z is built from y and from t, which u also uses.
            z = k7.a_2.a(j3_2.a(y = k7.a_2.a(k0_2.a(coremodule, d)), t));
            B = k7.a_2.a(o_2.a(networkmodule, A = k7.a_2.a(r_2.a(sessionmodule))));
            C = k7.a_2.a(t_2.a(sessionmodule));
            D = k7.a_2.a(s_2.a(sessionmodule));
        }

        /**
         * These two modules are kept after construction and used directly by n() and j().
         */
        private final r0_2 a;
        private final l0_2 b;
        private Provider A;
        private Provider B;
        private Provider C;
        private Provider D;
        private Provider d;
        private Provider e;
        private Provider f;
        private Provider g;
        private Provider h;
        private Provider i;
        private Provider j;
        private Provider k;
        private Provider l;
        private Provider m;
        private Provider n;
        private Provider o;
        private Provider p;
        private Provider q;
        private Provider r;
        private Provider s;
        private Provider t;
        private Provider u;
        private Provider v;
        private Provider w;
        private Provider x;
        private Provider y;
        private Provider z;
        private final c_3 c = this;

        /**
         * Private, so instances come only from b_2.d(). The two modules are stored before s()
         * runs.
         */
        private c_3(w_2 applicationmodule, n0_2 datamodule, n_2 networkmodule, u_2 storagemodule, e0_2 storagedependency, u7.a_2 applicationdependency, h0_2 coremodule, r0_2 sessionstoremodule, l0_2 datacollectormodule, k_2 datadependency, q_2 sessionmodule)
        {
            a = sessionstoremodule;
            b = datacollectormodule;
            s(applicationmodule, datamodule, networkmodule, storagemodule, storagedependency, applicationdependency, coremodule, sessionstoremodule, datacollectormodule, datadependency, sessionmodule);
        }

    }


    public static final class b_2
    {

        /**
         * Each setter passes its argument through k7.d_2.b before storing it and returns this for
         * chaining; calling a setter twice keeps the last value.
         */
        public b_2 a(u7.a_2 applicationdependency)
        {
            f = (u7.a_2)k7.d_2.b(applicationdependency);
            return this;
        }

        public b_2 b(k_2 datadependency)
        {
            j = (k_2)k7.d_2.b(datadependency);
            return this;
        }

        public b_2 c(n_2 networkmodule)
        {
            c = (n_2)k7.d_2.b(networkmodule);
            return this;
        }

        /**
         * Worked case: with c, e, j and k set through their setters, d() creates w_2, n0_2, u_2,
         * u7.a_2, h0_2, r0_2 and l0_2 defaults for the others. c, e, j and k get no default and
         * are passed to k7.d_2.a with their class instead. a, b, d, g, h and i have no setter, so
         * they are always new defaults.
         */
        public d_2 d()
        {
            if(a == null)
                a = new w_2();
            if(b == null)
                b = new n0_2();
            k7.d_2.a(c, n_2.class);
            if(d == null)
                d = new u_2();
            k7.d_2.a(e, e0_2.class);
            if(f == null)
                f = new u7.a_2();
            if(g == null)
                g = new h0_2();
            if(h == null)
                h = new r0_2();
            if(i == null)
                i = new l0_2();
            k7.d_2.a(j, k_2.class);
            k7.d_2.a(k, q_2.class);
            return new c_3(a, b, c, d, e, f, g, h, i, j, k);
        }

        public b_2 e(q_2 sessionmodule)
        {
            k = (q_2)k7.d_2.b(sessionmodule);
            return this;
        }

        public b_2 f(e0_2 storagedependency)
        {
            e = (e0_2)k7.d_2.b(storagedependency);
            return this;
        }

        private w_2 a;
        private n0_2 b;
        private n_2 c;
        private u_2 d;
        private e0_2 e;
        private u7.a_2 f;
        private h0_2 g;
        private r0_2 h;
        private l0_2 i;
        private k_2 j;
        private q_2 k;

        private b_2()
        {
        }

    }

}
