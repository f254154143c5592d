/*
 * Answers the analytics-enabled check by delegating to U() on the singleton's fileStore field.
 */
package analytics.flurry;

public final class AnalyticsGate {
    public static boolean isEnabled() {
        com.flurry.sdk.o_2 fileStore = CoreComponents.getInstance().fileStore;
        return fileStore.U();
    }
}
