// Stand-in for the Facebook SDK's FacebookRequestError: why a Graph request failed.
package com.facebook;

public class FacebookRequestError {
    private final int errorCode;
    private final String errorMessage;

    public FacebookRequestError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        // Only code and message; the SDK's string also has HTTP status, subcode and type.
        return "{FacebookRequestError: errorCode: " + errorCode + ", errorMessage: " + errorMessage + "}";
    }
}
