/*
 * Component whose only own work is passing the name "QueueProvider" to its superclass.
 */
package analytics.flurry;

public final class QueueProvider extends com.flurry.sdk.a2_2<Object> {

    public QueueProvider() {
        super("QueueProvider");
    }
}
