/*
 * Timer whose background thread is named ZYTimer and runs as a daemon, so it does not keep the
 * process from exiting.
 */
package com.telnodex.zyadaggregate;

import java.util.Timer;

public class ZYTimer extends Timer {
    public ZYTimer() {
        super("ZYTimer", true);
    }
}
