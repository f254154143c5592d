/*
 * Component whose only own work is passing the name "CacheProvider" to its superclass.
 */
package analytics.flurry;

public final class CacheProvider extends com.flurry.sdk.a2_2<Object> {

    public CacheProvider() {
        super("CacheProvider");
    }
}
