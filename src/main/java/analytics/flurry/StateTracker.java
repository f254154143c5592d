/*
 * Component whose only own work is passing the name "StateTracker" to its superclass.
 */
package analytics.flurry;

public final class StateTracker extends com.flurry.sdk.a2_2<Object> {

    public StateTracker() {
        super("StateTracker");
    }
}
