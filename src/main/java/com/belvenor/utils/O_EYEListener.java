/*
 * Receives O_EYE transitions, called from the lifecycle callback that changed the count.
 */
package com.belvenor.utils;

public interface O_EYEListener {
    void switchToForeground();

    void switchToBackground();
}
