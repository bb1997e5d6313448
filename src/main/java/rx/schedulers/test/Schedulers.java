/*
 * Holds one shared instance whose three final fields are chosen when the class loads, and exposes
 * them through static getters. Static methods also return fields of rx.internal.schedulers
 * classes, wrap an Executor and create a TestScheduler. start2 and shutdown2 visit the same six
 * objects in the same order, each under the INSTANCE lock.
 */
package rx.schedulers.test;

import java.util.concurrent.Executor;

import rx.internal.schedulers.SchedulerLifecycle;
import rx.internal.util.j_2;

public final class Schedulers {

    public final static Schedulers INSTANCE = new Schedulers();

    public final f5.f_2 computationScheduler;
    public final f5.f_2 ioScheduler;
    public final f5.f_2 newThreadScheduler;

    public Schedulers() {
        // For each field, the object from m5.d_2.b().e() is asked first through g(), i() and j();
        // a null answer falls back to m5.e.a(), c() or e() respectively. The fields are final, so
        // the choice is fixed once INSTANCE is built.
        m5.e hooks = m5.d_2.b().e();
        f5.f_2 c = hooks.g();
        if (c != null) {
            computationScheduler = c;
        } else {
            computationScheduler = m5.e.a();
        }
        f5.f_2 io = hooks.i();
        if (io != null) {
            ioScheduler = io;
        } else {
            ioScheduler = m5.e.c();
        }

        f5.f_2 nt = hooks.j();
        if (nt != null) {
            newThreadScheduler = nt;
        } else {
            newThreadScheduler = m5.e.e();
        }
    }

    public static f5.f_2 getComputationScheduler() {
        return INSTANCE.computationScheduler;
    }

    public static f5.f_2 createExecutorScheduler(Executor executor) {
        return new rx.internal.schedulers.ExecutorScheduler(executor);
    }

    public static f5.f_2 getImmediateScheduler() {
        return rx.internal.schedulers.e.b;
    }

    public static f5.f_2 getTrampolineScheduler() {
        return rx.internal.schedulers.j_2.b;
    }

    public static f5.f_2 getIoScheduler() {
        return INSTANCE.ioScheduler;
    }

    public static f5.f_2 getNewThreadScheduler() {
        return INSTANCE.newThreadScheduler;
    }

    public static void shutdown2() {
        // Only fields that implement SchedulerLifecycle are shut down; the three static members
        // after them are shut down without a check. Holding the INSTANCE lock keeps this from
        // interleaving with start2.
        synchronized (INSTANCE) {
            if (INSTANCE.computationScheduler instanceof SchedulerLifecycle) {
                ((SchedulerLifecycle) INSTANCE.computationScheduler).shutdown();
            }
            if (INSTANCE.ioScheduler instanceof SchedulerLifecycle) {
                ((SchedulerLifecycle) INSTANCE.ioScheduler).shutdown();
            }
            if (INSTANCE.newThreadScheduler instanceof SchedulerLifecycle) {
                ((SchedulerLifecycle) INSTANCE.newThreadScheduler).shutdown();
            }

            rx.internal.schedulers.d_2.f.shutdown();
            j_2.h.shutdown();
            j_2.i.shutdown();
        }
    }

    public static void start2() {
        synchronized (INSTANCE) {
            if (INSTANCE.computationScheduler instanceof SchedulerLifecycle) {
                ((SchedulerLifecycle) INSTANCE.computationScheduler).start();
            }
            if (INSTANCE.ioScheduler instanceof SchedulerLifecycle) {
                ((SchedulerLifecycle) INSTANCE.ioScheduler).start();
            }
            if (INSTANCE.newThreadScheduler instanceof SchedulerLifecycle) {
                ((SchedulerLifecycle) INSTANCE.newThreadScheduler).start();
            }

            rx.internal.schedulers.d_2.f.start();
            j_2.h.start();
            j_2.i.start();
        }
    }

    public static TestScheduler createTestScheduler() {
        return new TestScheduler();
    }
}
