/*
 * Logging sink with separate calls for plain messages and for errors.
 */
package com.telnodex.zyadaggregate;

public interface ZYAGLogger {
    void log(String message);

    void error(String message);
}
