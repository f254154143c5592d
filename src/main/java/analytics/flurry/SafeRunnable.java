/*
 * run calls safeRun and logs any Throwable at error level under the tag "SafeRunnable", so a
 * failing task does not throw out of run.
 */
package analytics.flurry;

import android.util.Log;

public abstract class SafeRunnable implements Runnable {

    public abstract void safeRun();

    @Override
    public final void run() {
        try {
            safeRun();
        } catch (Throwable t) {
            SdkLog.log(Log.ERROR, "SafeRunnable", "Task failed: " + t);
        }
    }
}
