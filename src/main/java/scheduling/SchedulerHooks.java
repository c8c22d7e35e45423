/*
 * Provides static hooks that let an optional handler decide which scheduler is used.
 * initMainScheduler builds a scheduler from a Callable, passing the Callable to onInitHandler when
 * one is set and otherwise calling it directly. wrapScheduler passes an existing scheduler through
 * onSchedulerHandler when one is set, and otherwise returns it unchanged.
 */
package scheduling;

import java.util.concurrent.Callable;

import ld.t_2;

import pd.b_2;

import rd.e_2;

public abstract class SchedulerHooks {

    private static volatile e_2 onInitHandler;

    private static volatile e_2 onSchedulerHandler;

    /**
     * Any Throwable from the handler is passed to b_2.a, and whatever that returns is thrown.
     */
    static Object applyHandler(e_2 handler, Object value) {
        try {
            return handler.apply(value);
        } catch (Throwable ex) {
            throw b_2.a(ex);
        }
    }

    /**
     * A handler that returns null is rejected with NullPointerException instead of handing back a
     * missing scheduler.
     */
    static t_2 applyCallableHandler(e_2 f, Callable c) {
        t_2 scheduler = (t_2) applyHandler(f, c);
        if (scheduler == null) {
            throw new NullPointerException("Scheduler Callable returned null");
        }
        return scheduler;
    }

    /**
     * The NullPointerException for a null result is thrown inside the try, so it also goes through
     * b_2.a.
     */
    static t_2 invokeCallable(Callable callable) {
        try {
            t_2 scheduler = (t_2) callable.call();
            if (scheduler != null) {
                return scheduler;
            }
            throw new NullPointerException("Scheduler Callable returned null");
        } catch (Throwable ex) {
            throw b_2.a(ex);
        }
    }

    public static t_2 initMainScheduler(Callable callable) {
        e_2 f;
        if (callable == null) {
            throw new NullPointerException("scheduler == null");
        }
        // The volatile field is read once into a local, so the null check and the call use the
        // same handler.
        f = onInitHandler;
        if (f == null) {
            return invokeCallable(callable);
        }
        return applyCallableHandler(f, callable);
    }

    public static t_2 wrapScheduler(t_2 scheduler) {
        e_2 f;
        if (scheduler == null) {
            throw new NullPointerException("scheduler == null");
        }
        f = onSchedulerHandler;
        if (f == null) {
            return scheduler;
        }
        return (t_2) applyHandler(f, scheduler);
    }
}
