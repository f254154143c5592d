package app.core2;

public abstract class PriorityRunnable extends SafeRunnable {
    public int priority;
}
