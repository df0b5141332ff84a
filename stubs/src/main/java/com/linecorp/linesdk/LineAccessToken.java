// Stand-in for the LINE SDK's LineAccessToken; the SDK keeps the token of the last login until logout.
package com.linecorp.linesdk;

public class LineAccessToken {
    private static LineAccessToken current;

    private final String tokenString;

    public LineAccessToken(String tokenString) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }

    public static synchronized LineAccessToken getCurrent() {
        return current;
    }

    public static synchronized void setCurrent(LineAccessToken token) {
        current = token;
    }
}
