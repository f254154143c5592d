/*
 * Process-wide singleton TaskManager whose work queue is a PriorityBlockingQueue ordered by
 * PriorityComparator, so the lowest priority number is taken first.
 */
package analytics.flurry;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class HttpRequestQueue extends TaskManager<com.flurry.sdk.x_2> {
    private static HttpRequestQueue instance;

    protected HttpRequestQueue() {
        // 11 is only the queue's initial capacity; a PriorityBlockingQueue grows as needed.
        super("HttpRequestManager", TimeUnit.MILLISECONDS, new PriorityBlockingQueue<Runnable>(11, new PriorityComparator()));

    }

    public static synchronized HttpRequestQueue getInstance() {
        if (null == instance) {
            instance = new HttpRequestQueue();
        }
        return instance;
    }

}
