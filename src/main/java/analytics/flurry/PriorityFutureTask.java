/*
 * FutureTask that also keeps a weak reference to the Runnable it wraps, so PriorityComparator can
 * read that Runnable's priority.
 */
package analytics.flurry;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public final class PriorityFutureTask<V> extends FutureTask<V> {
    private final WeakReference<Callable<V>> callableRef = new WeakReference<>(null);
    private final WeakReference<Runnable> runnableRef;

    public PriorityFutureTask(Runnable runnable, V result) {
        super(runnable, result);
        runnableRef = new WeakReference<>(runnable);
    }

    /**
     * Returns null if the referent has been collected; PriorityComparator checks for that.
     */
    public final Runnable getRunnable() {
        return runnableRef.get();
    }
}
