/*
 * Gives Java code static access to the context returned by App.Companion.getContext().
 */
package analytics.flurry;

import android.content.Context;

import com.foodsoul.domain.App;

public final class ContextHolder {

    public static Context getContext() {
        return App.Companion.getContext();
    }
}
