/*
 * Parses a JSON object string and never throws, so callers cannot tell a bad document from an
 * empty one.
 */
package util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    /**
     * Bad or null input gives an empty object.
     */
    public static JSONObject parse(String json) {
        if (json == null) {
            return new JSONObject();
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
