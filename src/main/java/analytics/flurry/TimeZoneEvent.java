/*
 * Frame data carrying a timezone string, added to the parent's JSON only when it is not empty.
 */
package analytics.flurry;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class TimeZoneEvent extends BaseFrameData {
    public final String timezone;

    public TimeZoneEvent(String timezone) {
        // Null becomes "", so the field is never null and toJsonObject leaves the value out.
        this.timezone = (null == timezone) ? "" : timezone;
    }

    @Override
    public final JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = super.toJsonObject();

        if (!TextUtils.isEmpty(timezone)) {
            jsonObject.put("fl.timezone.value", timezone);
        }

        return jsonObject;
    }
}
