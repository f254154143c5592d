/*
 * SafeRunnable carrying a mutable priority, where lower values run first and an unset instance has
 * 0.
 */
package analytics.flurry;

public abstract class PriorityRunnable extends SafeRunnable {
    public int priority;
}
