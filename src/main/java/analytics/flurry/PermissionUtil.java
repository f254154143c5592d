/*
 * Checks, through the shared context, whether the app or its caller holds a named permission.
 */
package analytics.flurry;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public final class PermissionUtil {

    public static boolean hasPermission(String permission) {
        Context context = ContextHolder.getContext();
        // Without a context, it logs an error and reports the permission as not granted.
        if (null != context) {
            return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            SdkLog.log(Log.ERROR, "PermissionUtil", "Context is null when checking permission.");
        }
        return false;
    }
}
