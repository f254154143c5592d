/*
 * Immutable pair of the previous and current AppState for one transition.
 */
package analytics.flurry;

public final class StateChange {
    public final AppState previous;
    public final AppState current;

    public StateChange(AppState previous, AppState current) {
        this.previous = previous;
        this.current = current;
    }

    @Override
    public final String toString() {
        // A null state throws NullPointerException here; UNKNOWN to FOREGROUND prints
        // PreviousUNKNOWNCurrentFOREGROUND.
        return "Previous" + this.previous.toString() + "Current" + this.current.toString();
    }

}
