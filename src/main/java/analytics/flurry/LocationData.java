package analytics.flurry;

import android.location.Location;

/**
 * Snapshot passed to location listeners: the reporting flag, whether a permission-backed lookup
 * was attempted, and the last known location.
 */
public final class LocationData {

    public final Location location;
    /**
     * Always -1, because no constructor sets it.
     */
    public final int providerId = -1;
    public boolean reportingEnabled;
    public boolean usedPermission;

    public LocationData(boolean reportingEnabled, boolean usedPermission, Location location) {
        this.reportingEnabled = reportingEnabled;
        this.usedPermission = usedPermission;
        this.location = location;
    }

}
