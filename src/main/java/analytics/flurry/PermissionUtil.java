package analytics.flurry;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionUtil {

    public static boolean hasPermission(String permission) {
        Context context = ContextHolder.getContext();
        if (null != context) {
            return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        } else {
            SdkLog.log(6, "PermissionUtil", "Context is null when checking permission.");
        }
        return false;
    }
}
