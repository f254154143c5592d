package analytics.flurry;

public abstract class SafeRunnable implements Runnable {

    public abstract void safeRun();

    @Override
    public final void run() {
        try {
            safeRun();
        } catch (Throwable t) {
            SdkLog.log(6, "SafeRunnable", "Task failed: " + t);
        }
    }
}
