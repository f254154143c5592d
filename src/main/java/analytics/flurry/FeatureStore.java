/*
 * Component whose only own work is passing the name "FeatureStore" to its superclass.
 */
package analytics.flurry;

public final class FeatureStore extends com.flurry.sdk.a2_2<Object> {

    public FeatureStore(com.flurry.sdk.b2_2 appStateProvider) {
        super("FeatureStore");
    }
}
