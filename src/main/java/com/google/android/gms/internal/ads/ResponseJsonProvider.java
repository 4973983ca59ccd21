/*
 * Supplies the server response body parsed as a JSONObject, taking the response from the source
 * given at construction.
 */
package com.google.android.gms.internal.ads;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseJsonProvider implements Provider {
    private final ResponseSource source;

    @Override
    public final Object get() {
        // The source must be a ServerResponseSource, or this cast throws ClassCastException.
        ServerResponse response = ((ServerResponseSource) source).getResponse();
        JSONObject json = null;
        try {
            json = new JSONObject(response.body);
        } catch (JSONException e) {
            // invalid JSON yields null
        }
        return json;
    }

    public ResponseJsonProvider(ResponseSource source) {
        this.source = source;
    }
}
