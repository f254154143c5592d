package app.core2;

import org.json.JSONException;
import org.json.JSONObject;

public interface FrameData {

    JSONObject toJsonObject() throws JSONException;
}
