// Stand-in for the LINE SDK's LineApiResponse: the outcome of a LINE API call.
package com.linecorp.linesdk;

public class LineApiResponse {
    private final LineApiResponseCode responseCode;

    public LineApiResponse(LineApiResponseCode responseCode) {
        this.responseCode = responseCode;
    }

    public LineApiResponseCode getResponseCode() {
        return responseCode;
    }

    public boolean isSuccess() {
        return responseCode == LineApiResponseCode.SUCCESS;
    }
}
