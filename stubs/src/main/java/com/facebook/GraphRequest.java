// Stand-in for the Facebook SDK's GraphRequest: the "me" request answers the asked fields from the logged-in identity.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (accessToken == null) {
                callback.onCompleted(null, new GraphResponse(null, new FacebookRequestError(2500,
                        "An active access token must be used to query information about the current user.")));
                return;
            }
            try {
                String raw = me().toString();
                callback.onCompleted(new JSONObject(raw), new GraphResponse(raw, null));
            } catch (JSONException e) {
                callback.onCompleted(null, new GraphResponse(null, new FacebookRequestError(-1, e.getMessage())));
            }
        });
    }

    /**
     * Builds the reply from the profile kept in the token, with no network call, where the
     * Facebook SDK queries the Graph API.
     */
    private JSONObject me() throws JSONException {
        String fields = parameters.getString("fields", "id,name");
        JSONObject profile = accessToken.getProfile() != null ? accessToken.getProfile() : new JSONObject();
        JSONObject me = new JSONObject();
        for (String field : fields.split(",")) {
            field = field.trim();
            if (field.equals("id")) {
                me.put("id", accessToken.getUserId());
            } else if (field.equals("picture")) {
                // Only data.url is set here; the Graph API's picture data also carries height,
                // width and is_silhouette.
                String url = profile.optString("picture",
                        "https://graph.facebook.com/" + accessToken.getUserId() + "/picture");
                me.put("picture", new JSONObject().put("data", new JSONObject().put("url", url)));
            } else if (profile.has(field)) {
                me.put(field, profile.get(field));
            }
        }
        return me;
    }
}
