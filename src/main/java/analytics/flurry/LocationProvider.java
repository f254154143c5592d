/*
 * Supplies location snapshots to listeners, reading the device's last known location only while
 * the app is in the foreground and reporting is enabled. The constructor registers a callback on
 * the app-state provider that tracks foreground state, and a switch to FOREGROUND triggers
 * reportLocation. A read replaces lastLocation only when it returns a fix, so a snapshot keeps the
 * previous location if a lookup yields nothing. A new listener gets one snapshot from a
 * SafeRunnable handed to f, and setReportLocation schedules a report the same way.
 */
package analytics.flurry;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public final class LocationProvider extends com.flurry.sdk.a2_2<LocationData> {
    public boolean locationEnabled = true;
    private com.flurry.sdk.b2_2 appStateProvider;
    /**
     * Set true when a permitted lookup is attempted and false when neither location permission is
     * held; it is left as is when fetchLocation exits early because reporting is disabled or the
     * app is in the background.
     */
    private boolean locationRequested;
    private boolean inForeground;
    private Location lastLocation;

    protected Callback<StateChange> appStateCallback = new Callback<StateChange>() {
        @Override
        public final void onResult(StateChange stateChangeEvent) {
            // Any state other than FOREGROUND, UNKNOWN included, counts as background.
            inForeground = (stateChangeEvent.current == AppState.FOREGROUND);

            if (inForeground) {
                reportLocation();
            }
        }
    };

    {
        // The instance initializer runs before the constructor body, so both flags are false
        // before the callback is registered.
        locationRequested = false;
        inForeground = false;
    }

    public LocationProvider(com.flurry.sdk.b2_2 appStateProvider) {
        super("LocationProvider");

        this.appStateProvider = appStateProvider;
        appStateProvider.o(appStateCallback);
    }

    @SuppressLint("MissingPermission")
    private Location fetchLocation() {
        // When disabled or in the background, it returns null without changing locationRequested.
        if (this.locationEnabled && inForeground) {

            if ((!PermissionUtil.hasPermission("android.permission.ACCESS_FINE_LOCATION"))
                    && (!PermissionUtil.hasPermission("android.permission.ACCESS_COARSE_LOCATION"))) {
                locationRequested = false;
                return null;
            }

            String providerName;
            // Fine permission uses the passive provider; coarse permission alone falls back to the
            // network provider.
            if (PermissionUtil.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
                providerName = "passive";
            } else {
                providerName = "network";
            }

            locationRequested = true;
            LocationManager locationManager = ((LocationManager) ContextHolder.getContext().getSystemService(Context.LOCATION_SERVICE));
            // If getSystemService returns null, the method returns null with locationRequested
            // already true.
            if (null != locationManager) {
                return locationManager.getLastKnownLocation(providerName);
            }
        }
        return null;
    }

    /**
     * Adds a callback to be notified about changes in this data source.
     *
     * @param callback The callback to add.
     */
    @Override
    public final void o(Callback<LocationData> callback) {
        // Registers with the base class, then queues a task that gives only this new callback a
        // current snapshot instead of sending one through m.
        super.o(callback);
        f(new SafeRunnable() {
            @Override
            public final void safeRun() {
                Location location = fetchLocation();
                if (location != null) {
                    lastLocation = location;
                }
                callback.onResult(new LocationData(locationEnabled, locationRequested, lastLocation));
            }
        });
    }

    /**
     * The flag changes at once, but the report runs in a task; turning reporting off still sends a
     * snapshot, carrying the previous lastLocation.
     */
    public final void setReportLocation(boolean value) {
        locationEnabled = value;
        if (!locationEnabled) {
            SdkLog.warn("LocationProvider", "Location analytics report is disabled, please enable it to improve your Flurry analytics metrics.");
        }
        f(new SafeRunnable() {
            @Override
            public final void safeRun() {
                reportLocation();
            }
        });
    }

    /**
     * Also called directly, not through f, from the foreground callback.
     */
    public final void reportLocation() {
        Location location = fetchLocation();
        if (location != null) {
            lastLocation = location;
        }
        m(new LocationData(locationEnabled, locationRequested, lastLocation));
    }
}
