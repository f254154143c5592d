/*
 * Component whose only own work is passing the name "AnalyticsProvider" to its superclass
 * constructor.
 */
package analytics.flurry;

public final class AnalyticsProvider extends com.flurry.sdk.a2_2<Object> {

    public AnalyticsProvider(FeatureStore featureStore, com.flurry.sdk.k_2 sessionStore) {
        super("AnalyticsProvider");
    }
}
