// Stand-in for the LINE SDK's LineApiClientBuilder: logout drops the token the last login left.
package com.linecorp.linesdk.api;

import android.content.Context;
import android.util.Log;

import com.linecorp.linesdk.LineAccessToken;

public class LineApiClientBuilder {
    private final String channelId;

    public LineApiClientBuilder(Context context, String channelId) {
        this.channelId = channelId;
    }

    public LineApiClient build() {
        return () -> {
            LineAccessToken token = LineAccessToken.getCurrent();
            LineAccessToken.setCurrent(null);
            Log.i("LineApiClient", "logout channel " + channelId + (token == null ? ": no token held" : ""));
        };
    }
}
