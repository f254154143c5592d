/*
 * Static helpers that read and write one private SharedPreferences file, adding the same fixed
 * prefix to every key so callers pass short names. Every method catches any Throwable: a writer
 * then does nothing, and a reader returns its default (false for getBoolean). A missing context or
 * a value stored under another type therefore never reaches the caller as an exception. Writes use
 * apply, which updates the in-memory copy at once and saves to disk in the background.
 */
package analytics.flurry;

import android.content.Context;
import android.content.SharedPreferences;

public final class SharedPrefs {

    public static void putInt(String key, int value) {
        try {
            // A null context makes the next line throw, and the catch turns that into a no-op.
            Context context = ContextHolder.getContext();
            SharedPreferences.Editor edit = context.getSharedPreferences("FLURRY_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit();
            edit.putInt("com.flurry.sdk." + key, value);
            // apply, unlike commit, returns nothing and does not block for the disk write.
            edit.apply();
        } catch (Throwable t) {
        }
    }

    public static void putLong(String key, long value) {
        try {
            Context context = ContextHolder.getContext();
            SharedPreferences.Editor edit = context.getSharedPreferences("FLURRY_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit();
            edit.putLong("com.flurry.sdk." + key, value);
            edit.apply();
        } catch (Throwable t) {
        }
    }

    public static void putString(String key, String value) {
        try {
            Context context = ContextHolder.getContext();
            SharedPreferences.Editor edit = context.getSharedPreferences("FLURRY_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit();
            edit.putString("com.flurry.sdk." + key, value);
            edit.apply();
        } catch (Throwable t) {
        }
    }

    public static boolean getBoolean(String key) {
        try {
            Context context = ContextHolder.getContext();
            SharedPreferences sharedPreferences = context.getSharedPreferences("FLURRY_SHARED_PREFERENCES", Context.MODE_PRIVATE);
            // A key stored with a non-boolean type throws ClassCastException, which the catch
            // turns into false.
            return sharedPreferences.getBoolean("com.flurry.sdk." + key, false);
        } catch (Throwable p) {
            return false;
        }
    }

    /**
     * For example, getInt("x", 5) returns 5 both when the key is absent and when the read fails.
     */
    public static int getInt(String key, int defValue) {
        try {
            Context context = ContextHolder.getContext();
            SharedPreferences sharedPreferences = context.getSharedPreferences("FLURRY_SHARED_PREFERENCES", Context.MODE_PRIVATE);
            return sharedPreferences.getInt("com.flurry.sdk." + key, defValue);
        } catch (Throwable p) {
            return defValue;
        }
    }

    public static long getLong(String key, long defValue) {
        try {
            Context context = ContextHolder.getContext();
            SharedPreferences sharedPreferences = context.getSharedPreferences("FLURRY_SHARED_PREFERENCES", Context.MODE_PRIVATE);
            return sharedPreferences.getLong("com.flurry.sdk." + key, defValue);
        } catch (Throwable p) {
            return defValue;
        }
    }

    public static String getString(String key, String defValue) {
        try {
            Context context = ContextHolder.getContext();
            SharedPreferences sharedPreferences = context.getSharedPreferences("FLURRY_SHARED_PREFERENCES", Context.MODE_PRIVATE);
            return sharedPreferences.getString("com.flurry.sdk." + key, defValue);
        } catch (Throwable p) {
            return defValue;
        }
    }

    /**
     * Removing an absent key does nothing; failures are swallowed as in the writers.
     */
    public static void remove(String key) {
        try {
            Context context = ContextHolder.getContext();
            SharedPreferences sharedPreferences = context.getSharedPreferences("FLURRY_SHARED_PREFERENCES", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.remove("com.flurry.sdk." + key);
            edit.apply();
        } catch (Throwable t) {
        }
    }

}
