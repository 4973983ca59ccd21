package com.google.android.gms.internal.ads;

import org.json.JSONException;
import org.json.JSONObject;

public final class l11 implements m04 {
    private final a14 a;

    /**
     * Parses the text field of the response from the source; returns null rather than throwing
     * when that text is not valid JSON.
     */
    @Override
    public final Object a() {
        uq2 response = ((o51) a).b();
        JSONObject json = null;
        try {
            json = new JSONObject(response.A);
        } catch (JSONException e) {
            // invalid JSON yields null
        }
        return json;
    }

    public l11(a14 source) {
        this.a = source;
    }
}
