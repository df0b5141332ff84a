// Stand-in for the LINE SDK's LineApiClient.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.LineApiResponse;

public interface LineApiClient {
    LineApiResponse logout();
}
