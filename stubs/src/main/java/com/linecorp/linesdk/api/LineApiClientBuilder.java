// Stand-in for the LINE SDK's LineApiClientBuilder: logout drops the token the last login left.
package com.linecorp.linesdk.api;

import android.content.Context;
import android.util.Log;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponse;
import com.linecorp.linesdk.LineApiResponseCode;

public class LineApiClientBuilder {
    private final String channelId;

    public LineApiClientBuilder(Context context, String channelId) {
        this.channelId = channelId;
    }

    public LineApiClient build() {
        return () -> {
            synchronized (LineAccessToken.class) {
                if (LineAccessToken.getCurrent() == null) {
                    return new LineApiResponse(LineApiResponseCode.INTERNAL_ERROR);
                }
                LineAccessToken.setCurrent(null);
            }
            Log.i("LineApiClient", "logout channel " + channelId);
            return new LineApiResponse(LineApiResponseCode.SUCCESS);
        };
    }
}
