// Stand-in for the Facebook SDK (a sign-in and sharing service, not rebuilt here): the Graph API answers from
// the local account of the LoginManager stand-in: "me" gives its profile, other paths (such as friend
// lists) an empty "data" list. Replies arrive on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken token;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters;

    /**
     * The HTTP method is ignored in this stub.
     */
    public GraphRequest(AccessToken token, String graphPath, Bundle parameters, HttpMethod method, Callback callback) {
        this.token = token;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.json, response);
            }
        });
    }

    /**
     * Stored but never read in this stub, so the fields asked for change nothing; the library
     * sends them with the request.
     */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns no task, unlike the library; the reply is built at once on the calling thread.
     */
    public void executeAsync() {
        final GraphResponse response = new GraphResponse(answer());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    private JSONObject answer() {
        try {
            if (token == null) {
                return new JSONObject().put("error", new JSONObject().put("message", "no access token"));
            }
            if ("me".equals(graphPath)) {
                String id = token.getUserId();
                return new JSONObject().put("id", id).put("name", LoginManager.getUserName())
                        .put("email", "fb" + id + "@example.com")
                        .put("picture", new JSONObject().put("data", new JSONObject().put("url", "")));
            }
            return new JSONObject().put("data", new JSONArray());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
