/*
 * Extracts the attachment id from a server upload answer with Gson, turning the parse failures it
 * catches into an empty result.
 */
package app.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

/**
 * Reads the server's JSON answers.
 */
public final class JsonParser {

    private static final String TAG = "JsonParser";

    private JsonParser() {
    }

    /**
     * The attachId of an upload answer {"code":"200","result":{"attachId":...}}, or "" when the
     * answer is not a success or has none.
     */
    public static String parseAttachIdLogged(String json) {
        String attachId = "";
        try {
            JsonObject root = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
            JsonElement code = root.get("code");
            JsonElement result = root.get("result");
            // The code is compared as text, so a numeric 200 matches as well; a result that is not
            // an object is skipped.
            if (code != null && "200".equals(code.getAsString()) && result != null && result.isJsonObject()) {
                JsonElement id = result.getAsJsonObject().get("attachId");
                if (id != null && !id.isJsonNull()) {
                    attachId = id.getAsString();
                }
            }
        } catch (JsonParseException | IllegalStateException | NullPointerException | UnsupportedOperationException e) {
            Logger.logException(TAG, "parseAttachId " + json, e);
        }
        // Logged on every path, so an empty value in the log marks a failed or absent id.
        Logger.logDebug(TAG, "attachId:" + attachId);
        return attachId;
    }
}
