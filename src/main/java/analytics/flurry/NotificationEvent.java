/*
 * Frame data for a notification setting: an optional key and an enabled flag, written into the
 * parent's JSON.
 */
package analytics.flurry;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationEvent extends BaseFrameData {

    public final String key;

    public final boolean enabled;

    public NotificationEvent(@NonNull String key, boolean enabled) {
        this.key = key;
        this.enabled = enabled;
    }

    /**
     * A null or empty key is left out, but the flag is always written; key "" with false gives
     * only fl.notification.enabled false.
     */
    @Override
    public final JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = super.toJsonObject();

        if (!TextUtils.isEmpty(key)) {
            jsonObject.put("fl.notification.key", key);
        }

        jsonObject.put("fl.notification.enabled", enabled);

        return jsonObject;
    }

}
