/*
 * Component whose only own work is passing the name "SdkConfig" to its superclass.
 */
package analytics.flurry;

public final class SdkConfig extends com.flurry.sdk.a2_2<Object> {

    public SdkConfig() {
        super("SdkConfig");
    }
}
