// Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): a Graph reply's text.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    final JSONObject json;

    GraphResponse(JSONObject json) {
        this.json = json;
    }

    public String getRawResponse() {
        return json.toString();
    }
}
