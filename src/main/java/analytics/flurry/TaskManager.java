/*
 * Runs tasks on a single thread that carries the given name. A core and maximum size of 1 means
 * queued tasks run one at a time in queue order.
 */
package analytics.flurry;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskManager<T> {
    protected final ThreadPoolExecutor executor;

    protected TaskManager(String name, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        executor = new ThreadPoolExecutor(1, 1, 0, unit, workQueue, runnable -> new Thread(runnable, name));
    }
}
