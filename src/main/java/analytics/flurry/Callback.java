/*
 * Generic one-method listener; LocationProvider, for example, passes LocationData snapshots
 * through onResult.
 */
package analytics.flurry;

public interface Callback<T> {

    void onResult(T data);
}
