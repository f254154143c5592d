/*
 * Frame data with no fields of its own; it serializes to an empty JSON object.
 */
package analytics.flurry;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFrameData implements FrameData {

    @Override
    public JSONObject toJsonObject() throws JSONException {
        return new JSONObject();
    }
}
