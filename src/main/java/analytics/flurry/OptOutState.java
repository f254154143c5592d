/*
 * Holds a process-wide opt-out flag; volatile, so a value set on one thread is seen by others.
 */
package analytics.flurry;

public final class OptOutState {
    private static volatile boolean optedOut;

    public static void setOptedOut(boolean value) {
        optedOut = value;
    }
}
