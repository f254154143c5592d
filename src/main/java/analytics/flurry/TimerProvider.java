/*
 * Component whose only own work is passing the name "TimerProvider" to its superclass.
 */
package analytics.flurry;

public final class TimerProvider extends com.flurry.sdk.a2_2<Object> {

    public TimerProvider(com.flurry.sdk.b2_2 appStateProvider) {
        super("TimerProvider");
    }
}
