/*
 * Data a frame carries; each implementation turns it into a JSON object.
 */
package analytics.flurry;

import org.json.JSONException;
import org.json.JSONObject;

public interface FrameData {

    JSONObject toJsonObject() throws JSONException;
}
