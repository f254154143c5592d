/*
 * Orders queued Runnables by integer priority, smallest first, reading it from a PriorityRunnable
 * directly or from one wrapped in a PriorityFutureTask.
 */
package analytics.flurry;

import android.util.Log;

import java.util.Comparator;

public final class PriorityComparator implements Comparator {
    @Override
    public final int compare(Object obj1, Object obj2) {
        Runnable runnable1 = (Runnable) obj1;
        Runnable runnable2 = (Runnable) obj2;

        int pr1 = getPriority(runnable1);
        int pr2 = getPriority(runnable2);

        // Three-way result; for example, priorities 3 and 7 give -1, so the task with 3 comes
        // first.
        if (pr1 < pr2) {
            return -1;
        } else if (pr1 > pr2) {
            return 1;
        } else {
            return 0;
        }
    }

    private static int getPriority(Runnable runnable) {
        // Runnables without a known priority sort last
        int priority = Integer.MAX_VALUE;

        // A null runnable, an unknown class, or a future whose weakly held runnable is gone keeps
        // MAX_VALUE and sorts last; an unknown class is also logged.
        if (runnable != null) {
            if (runnable instanceof PriorityFutureTask) {
                // The wrapped runnable must be a PriorityRunnable; any other type fails this cast
                // with ClassCastException.
                PriorityRunnable r = (PriorityRunnable) ((PriorityFutureTask) runnable).getRunnable();
                if (r != null) {
                    priority = r.priority;
                }
            } else if (runnable instanceof PriorityRunnable) {
                priority = ((PriorityRunnable) runnable).priority;
            } else {
                SdkLog.log(Log.ERROR, "PriorityComparator", "Unknown runnable class: " + runnable.getClass().getName());
            }
        }
        return priority;
    }
}
