/*
 * Component whose only own work is passing the name "StatusProvider" to its superclass.
 */
package analytics.flurry;

public final class StatusProvider extends com.flurry.sdk.a2_2<Object> {

    public StatusProvider() {
        super("StatusProvider");
    }
}
