/*
 * Frame data for one launch option: a key and its list of string values, added to the parent's
 * JSON.
 */
package analytics.flurry;

import androidx.annotation.NonNull;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LaunchOptionsEvent extends BaseFrameData {

    public final String key;

    public final List<String> values;

    public LaunchOptionsEvent(@NonNull String key, List<String> values) {
        this.key = key;
        this.values = values;
    }

    /**
     * Adds the key and a JSONArray of the values in list order; for example, key "k" with
     * ["a","b"] gives fl.launch.options.values ["a","b"]. A null values list throws
     * NullPointerException in the loop.
     */
    @Override
    public final JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = super.toJsonObject();

        JSONArray valueArray = new JSONArray();
        for (String value : values) {
            valueArray.put(value);
        }

        jsonObject.put("fl.launch.options.key", key);
        jsonObject.put("fl.launch.options.values", valueArray);

        return jsonObject;
    }

}
