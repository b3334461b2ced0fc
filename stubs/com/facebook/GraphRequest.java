// Stand-in for the Facebook SDK, which can't reach Facebook from here: answers "/me" and "/me/friends" from backend/data.json, on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.facebook.internal.StubAccount;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final String graphPath;
    private final Callback callback;

    private GraphRequest(String graphPath, Callback callback) {
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest("/me", response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public static GraphRequest newGraphPathRequest(AccessToken token, String graphPath, Callback callback) {
        return new GraphRequest(graphPath, callback);
    }

    /**
     * Ignores the parameters, so every answer carries id, name and picture whatever fields were
     * asked for, unlike the real SDK, which sends them with the request.
     */
    public void setParameters(Bundle parameters) {}

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(new GraphResponse(answer())));
    }

    private JSONObject answer() {
        try {
            if ("/me".equals(graphPath)) return user(StubAccount.account());
            // Any other path gives a null object here, where the real SDK queries the Graph API.
            if (!"/me/friends".equals(graphPath)) return null;
            JSONArray data = new JSONArray();
            for (JSONObject friend : StubAccount.friends()) data.put(user(friend));
            return new JSONObject().put("data", data);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject user(JSONObject u) throws JSONException {
        JSONObject picture = new JSONObject().put("data", new JSONObject().put("url", u.optString("picture")));
        return new JSONObject().put("id", u.optString("id")).put("name", u.optString("name")).put("picture", picture);
    }
}
